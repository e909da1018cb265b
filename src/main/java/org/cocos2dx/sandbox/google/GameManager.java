/*
 * Wraps a GameHelper for the games client and registers itself as its listener, so each successful
 * sign-in loads achievements and fills a set of unlocked ids that isAchievementUnlocked reads.
 * Sign-in and sign-out are posted to a Handler, while display and unlock act only when already
 * signed in. The hosting activity must forward onStart, onStop and onActivityResult so the helper
 * can track the connection. Nearly every method logs exceptions instead of throwing them.
 */
package org.cocos2dx.sandbox.google;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;

import java.util.HashSet;

public class GameManager implements GameHelper.GameHelperListener {

	public static final String tag = "Game services manager";

	private GameHelper gameHelper = null;
	private Handler handler = null;
	private boolean achievementsLoaded = false;
	private HashSet<String> unlockedAchievements = new HashSet<String>();
	Activity activity;
	/**
	 * setup(this) routes sign-in outcomes to onSignInSucceeded and onSignInFailed; the Handler
	 * binds to the looper of the thread running this constructor.
	 */
	public GameManager(Activity act){
		gameHelper = new GameHelper(act, GameHelper.CLIENT_GAMES);
		gameHelper.setup(this);
		handler = new Handler();
		this.activity = act;
	}

	public void displayGPAchievements()
	{
		try{	
			if(gameHelper != null){
				Log.d(tag,"displaying all achievements from Google Play");
				if(gameHelper.isSignedIn()){
					// When not signed in, nothing is shown and no further message is logged.
					activity.startActivityForResult(Games.Achievements.getAchievementsIntent(gameHelper.getApiClient())
							, 1);
				}
			}else{
				Log.d(tag,"gameHelper = NULL CANNOT display all achievements from Google Play");
			}
		}catch (Exception e){
			Log.d(tag,"gameHelper = Exception on display all achievements from Google Play");
			// A failure while building or launching the intent triggers one reconnect attempt; if
			// that also fails it is only logged.
			try{
				gameHelper.reconnectClient();
			}catch (Exception ee){
				Log.d(tag,"gameHelper = Exception on reconnectClient()");
			}
		}
	}

	public boolean isAchievementUnlocked(String achievementId){
		boolean unlocked = false;
		try{	
			Log.d(tag,"check achievement unlocked " + achievementId);
			// Reads only the cache from the last successful load, so it returns false before any
			// load has succeeded.
			unlocked = unlockedAchievements.contains(achievementId);
		}catch (Exception e){
			Log.d(tag,"gameManager = Exception on unlockAchievement");
		}
		return unlocked;	
	}

	public boolean isGameServicesAvailable(){
		boolean connected = false;
		try{
			connected = gameHelper.isSignedIn();
		}catch (Exception e){
			Log.d("Gamemanager isGameServicesAvailable","FAIL!!!");
		}
		return connected;
	}


	public void loadAchievements()
	{
		try{	
			if(gameHelper.isSignedIn()){
				// Passing false does not force a reload, so the service may answer from its own
				// cache; the result arrives later in AchievementsResultStartupCallback.
				Games.Achievements.load(gameHelper.getApiClient(), false).setResultCallback(new AchievementsResultStartupCallback());
			}
		}catch (Exception e){
			Log.d(tag,"gameManager = Exception on loadAchivements");
		}

	}

	public void onActivityResult(int requestCode, int responseCode, Intent data){
		try{
			gameHelper.onActivityResult(requestCode, responseCode, data);
		}catch (Exception e){
			Log.d("Gamemanager onActivityResult","FAIL!!!");
		}
	}

	@Override
	public void onSignInFailed() {
		Log.e("GameHelper", "sign in failed");
	}

	@Override
	public void onSignInSucceeded() {
		try{
			Log.d("GameHelper", "sign in successful");
			loadAchievements();
		}catch (Exception e){
			Log.d(tag,"gameManager = Exception on onSignInSucceeded");
		}	
	}

	public void onStart(Activity act){
		try{
			gameHelper.onStart(act);
		}catch (Exception e){
			Log.d("Gamehelper onStart","FAIL!!!");
		}
	}

	public void onStop(){
		try{
			gameHelper.onStop();
		}catch (Exception e){
			Log.d("Gamehelper onStop","FAIL!!!");
		}
	}

	public void signIn(){
		try{
			Log.d("Game manager","Sign in start");
			// Returns before sign-in starts; the outcome comes back through onSignInSucceeded or
			// onSignInFailed.
			handler.post(new Runnable() {
				@Override
				public void run() {
					gameHelper.beginUserInitiatedSignIn();
				}
			});
		}catch (Exception e){
			Log.d("Gamehelper signIn","FAIL!!!");
		}
	}

	public void signOut(){
		try{
			Log.d("Game manager","Sign out start");
			handler.post(new Runnable() {
				@Override
				public void run() {
					gameHelper.signOut();
					achievementsLoaded = false;
				}
			});
		}catch (Exception e){
			Log.d("Gamehelper signOut","FAIL!!!");
		}
	}

	public void unlockAchievement(String achievementId){
		try{	
			Log.d(tag,"unlocking achievement " + achievementId);
			if(gameHelper.isSignedIn()){
				// unlockedAchievements is not updated here, so isAchievementUnlocked returns false
				// for this id until the next successful load.
				Games.Achievements.unlock(gameHelper.getApiClient(), achievementId);
			}
		}catch (Exception e){
			Log.d(tag,"gameManager = Exception on unlockAchievement");
		}
	}

	private class AchievementsResultStartupCallback implements ResultCallback<Achievements.LoadAchievementsResult> {

		@Override
		public void onResult(Achievements.LoadAchievementsResult result) {
			Log.d(tag, "Google Play Services: Loaded achievements with status " + result.getStatus().toString());
			// A failed load, e.g. offline, keeps the set from the last load that succeeded.
			if (!result.getStatus().isSuccess()) {
				result.release();
				return;
			}

			String achievementString;
			AchievementBuffer achievements = result.getAchievements();

			// Rebuilt from scratch so the set mirrors only the latest successful load.
			unlockedAchievements.clear();


			// Only STATE_UNLOCKED adds an id; for example, three entries with one unlocked leave
			// exactly one id in the set.
			for(int i = 0; i < achievements.getCount(); i++){
				Achievement achievement =  achievements.get(i);
				achievementString = "Achievement with id " + achievement.getAchievementId() + " and name " + achievement.getName() + " has state ";

				switch (achievement.getState()){
				case Achievement.STATE_HIDDEN:
					achievementString = achievementString + "hidden";
					break;
				case Achievement.STATE_REVEALED: 
					achievementString = achievementString + "revealed";
					break;
				case Achievement.STATE_UNLOCKED:
					achievementString = achievementString + "unlocked";
					unlockedAchievements.add(achievement.getAchievementId());
					break;
				}

				Log.d(tag, achievementString);
			}

			achievementsLoaded = true;
			// Safe to release here because the set holds only copied id strings.
			achievements.close();
			result.release();
		}
	}
}
