/*
 * Exercises GameHandler's sign-in, achievements and lifecycle handling through the sandbox
 * activity. Sign-in and achievement loading complete through main-looper tasks, so state is read
 * only after idle. An explicit signOut is remembered: unlocks made while signed out are dropped
 * and restarting the activity no longer signs back in, while a plain stop and restart reconnects.
 */
package org.cocos2dx.sandbox.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.cocos2dx.sandbox.sandbox;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

	private ActivityController<sandbox> controller;
	private GameHandler game;

	@Before
	public void start() {
		controller = Robolectric.buildActivity(sandbox.class).setup();
		game = (GameHandler) engine.Engine.registeredObject("GameHandler");
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void signOut() {
		game.signOut();
		idle();
	}

	@Test
	public void signInLoadsAchievementsAndSignOutSignsOut() {
		// An unlock made before signing out survives: after signing in again the reloaded
		// achievements report it.
		game.unlockAchievement("a");
		signOut();
		assertFalse(game.isGooglePlusSignedIn());
		game.signIn();
		idle();
		assertTrue(game.isGooglePlusSignedIn());
		assertTrue(game.isAchievementUnlocked("a"));
	}

	@Test
	public void unlockedAchievementLoadsUnlocked() {
		game.unlockAchievement("a");
		game.loadAchievements();
		idle();
		assertTrue(game.isAchievementUnlocked("a"));
		assertFalse(game.isAchievementUnlocked("b"));
	}

	@Test
	public void unlockSignedOutIsSkipped() {
		// An unlock while signed out is dropped rather than kept for the next sign-in.
		signOut();
		game.unlockAchievement("a");
		game.signIn();
		idle();
		assertFalse(game.isAchievementUnlocked("a"));
	}

	@Test
	public void achievementsScreenStartsWithRequestCode1() {
		game.displayGPAchievements();
		assertEquals(1, shadowOf(controller.get()).getNextStartedActivityForResult().requestCode);
	}

	@Test
	public void achievementsScreenNotStartedSignedOut() {
		// Signed out, the achievements screen is not started at all.
		signOut();
		game.displayGPAchievements();
		assertNull(shadowOf(controller.get()).getNextStartedActivityForResult());
	}

	@Test
	public void stopDisconnectsAndStartSignsInUnlessSignedOut() {
		// Stopping disconnects and restarting signs in again; after an explicit sign-out the same
		// stop and restart leave the player signed out.
		controller.pause().stop();
		assertFalse(game.isGooglePlusSignedIn());
		controller.restart().resume();
		idle();
		assertTrue(game.isGooglePlusSignedIn());
		signOut();
		controller.pause().stop().restart().resume();
		idle();
		assertFalse(game.isGooglePlusSignedIn());
	}
}
