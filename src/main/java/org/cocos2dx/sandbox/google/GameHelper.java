package org.cocos2dx.sandbox.google;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

/**
 * Keeps the game signed in to Google Play games services. It builds the API client for the
 * clients asked for, connects it on start (unless the player signed out) and when the player
 * asks to sign in, disconnects it on stop, and tells its listener whether sign-in worked. A
 * failed sign-in the player asked for is resolved in an activity started for RC_RESOLVE; its
 * result must be passed to onActivityResult.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	public static final int CLIENT_GAMES = 1;

	private static final String tag = "GameHelper";
	// Not 1, which GameManager uses for the achievements screen.
	private static final int RC_RESOLVE = 9001;

	public interface GameHelperListener {
		void onSignInFailed();
		void onSignInSucceeded();
	}

	private Activity activity;
	private int clientsToUse;
	private GoogleApiClient apiClient = null;
	private GameHelperListener listener = null;
	// Cleared when the player signs out or turns sign-in down, so onStart leaves them signed out.
	private boolean connectOnStart = true;
	// Only a sign-in the player asked for may show the resolution activity, and only once.
	private boolean userInitiated = false;

	public GameHelper(Activity activity, int clientsToUse) {
		this.activity = activity;
		this.clientsToUse = clientsToUse;
	}

	public void setup(GameHelperListener listener) {
		this.listener = listener;
		GoogleApiClient.Builder builder = new GoogleApiClient.Builder(activity, this, this);
		if ((clientsToUse & CLIENT_GAMES) != 0)
			builder.addApi(Games.API).addScope(Games.SCOPE_GAMES);
		apiClient = builder.build();
	}

	public boolean isSignedIn() {
		return apiClient != null && apiClient.isConnected();
	}

	public GoogleApiClient getApiClient() {
		return apiClient;
	}

	public void reconnectClient() {
		Log.d(tag, "reconnecting");
		apiClient.disconnect();
		apiClient.connect();
	}

	public void onStart(Activity act) {
		activity = act;
		if (connectOnStart)
			apiClient.connect();
	}

	public void onStop() {
		apiClient.disconnect();
	}

	public void beginUserInitiatedSignIn() {
		connectOnStart = true;
		if (apiClient.isConnected()) {
			listener.onSignInSucceeded();
			return;
		}
		userInitiated = true;
		apiClient.connect();
	}

	public void signOut() {
		Log.d(tag, "signing out");
		connectOnStart = false;
		apiClient.disconnect();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != RC_RESOLVE)
			return;
		if (resultCode == Activity.RESULT_OK) {
			apiClient.connect();
		} else {
			Log.d(tag, "sign-in resolution ended with result " + resultCode);
			connectOnStart = false;
			listener.onSignInFailed();
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		userInitiated = false;
		listener.onSignInSucceeded();
	}

	@Override
	public void onConnectionSuspended(int cause) {
		Log.d(tag, "connection suspended, cause " + cause);
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		if (userInitiated && result.hasResolution()) {
			userInitiated = false;
			try {
				result.startResolutionForResult(activity, RC_RESOLVE);
				return;
			} catch (IntentSender.SendIntentException e) {
				Log.d(tag, "sign-in resolution could not start");
			}
		}
		userInitiated = false;
		listener.onSignInFailed();
	}
}
