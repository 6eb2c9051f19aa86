/*
 * Stand-in for the Play Games sign-in helper: there is no Google account here, so a sign-in that the player begins
 * succeeds at once. It connects the client that Games takes and calls the listener back.
 */
package com.google.pgs;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public class GameHelper {
	public static final int CLIENT_GAMES = 0x01;

	public interface GameHelperListener {
		void onSignInFailed();

		void onSignInSucceeded();
	}

	private GoogleApiClient mGoogleApiClient;
	private GameHelperListener mListener;
	private boolean mSignedInBefore;
	private boolean mDebugLog;

	/**
	 * Both arguments are ignored, whereas the library's helper keeps the activity and the clients
	 * requested.
	 */
	public GameHelper(Activity activity, int clientsToUse) {
	}

	public void enableDebugLog(boolean enabled) {
		mDebugLog = enabled;
	}

	public void setup(GameHelperListener listener) {
		if (mGoogleApiClient != null) {
			throw new IllegalStateException("GameHelper: setup() called more than once");
		}
		mListener = listener;
		mGoogleApiClient = new GoogleApiClient();
	}

	public void onStart(Activity activity) {
		if (mSignedInBefore) {
			mGoogleApiClient.connect();
		}
	}

	public void onStop() {
		mGoogleApiClient.disconnect();
	}

	// The sign-in here shows no screen of its own, so no result is meant for the helper.
	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
	}

	public boolean isSignedIn() {
		return mGoogleApiClient.isConnected();
	}

	public GoogleApiClient getApiClient() {
		return mGoogleApiClient;
	}

	public void beginUserInitiatedSignIn() {
		if (mDebugLog) {
			Log.d("GameHelper", "beginUserInitiatedSignIn");
		}
		mGoogleApiClient.connect();
		mSignedInBefore = true;
		mListener.onSignInSucceeded();
	}
}
