/*
 * Hosts the game. onCreate builds the advert, game and billing managers and registers a handler
 * for each with JavaCallManager under a fixed name, together with NativeFunctionsManager.
 * Lifecycle, back, activity-result and permission events are then passed on to the managers.
 */
package org.cocos2dx.sandbox;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.dralavio.JavaCallManager;

import org.cocos2dx.sandbox.google.GameHandler;
import org.cocos2dx.sandbox.google.GameManager;

/**
 * The game's activity. It loads the engine, creates the managers and registers their handlers
 * with JavaCallManager, so native code can call them; lifecycle events go on to the managers.
 */
public class sandbox extends FragmentActivity {

	static {
		// Loading the library in the static initializer makes it present before any native method
		// of this class or of the managers is called.
		System.loadLibrary("game");
	}

	public boolean shouldShowRequestPermission = false;
	public boolean firstShowPermissionsSettings = true;

	private AdvertManager advertManager;
	private GameManager gameManager;
	private BillingManager billingManager;

	public native void rateLeaved();
	public native void rewardFacebookLike();
	public native void facebookLikeFail();
	public native void facebookInviteCanceled();
	public native void facebookInviteSuccess(int invitedFriendsCount);
	public static native void onWriteExternalStorageAllowed();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Handler is created on the main thread in onCreate, so whatever
		// NativeFunctionsManager posts to it runs on the main thread.
		Handler handler = new Handler();
		advertManager = new AdvertManager(this);
		gameManager = new GameManager(this);
		// BillingManager starts connecting to Google Play billing here, so isBillingAvailable
		// reads false until setup answers OK.
		billingManager = new BillingManager(this);

		// Each handler wraps a manager made above, so the managers must be created before they are
		// registered.
		JavaCallManager callManager = JavaCallManager.getInstance();
		callManager.RegisterObject(new AdvertHandler(advertManager), "AdvertHandler");
		callManager.RegisterObject(new NativeFunctionsManager(handler, this), "NativeFunctionsManager");
		callManager.RegisterObject(new GameHandler(gameManager), "GameHandler");
		callManager.RegisterObject(new BillingHandler(billingManager), "BillingHandler");
	}

	@Override
	protected void onStart() {
		super.onStart();
		advertManager.onStart(this);
		gameManager.onStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		advertManager.onStop(this);
		gameManager.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		advertManager.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		advertManager.onResume(this);
	}

	@Override
	protected void onDestroy() {
		advertManager.onDestroy(this);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// When the advert manager handles the back press, the default action, which finishes the
		// activity, is skipped.
		if (!advertManager.onBackPressed())
			super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to the game manager, whatever its request code.
		gameManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Request code 1 is the one NativeFunctionsManager.requestWriteExternalStoragePermission uses.
		if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			onWriteExternalStorageAllowed();
	}
}
