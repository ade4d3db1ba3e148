/*
 * Wraps a GamesClient for one activity. setup builds the client with this object as both
 * connection and failure callback. onStart, beginUserInitiatedSignIn and a RESULT_OK from the
 * resolution screen all go through connect, and onStop disconnects. Each outcome reaches the
 * single listener given to setup: onSignInSucceeded from onConnected, or onSignInFailed from a
 * failed connection or a non-OK resolution result. setup must run before any other call, since
 * mGamesClient and mListener stay null until then.
 */
package com.renroto.greedygrub;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.GamesClient;

/**
 * Signs the player in to Play Games for MainActivity and tells its listener the outcome.
 */
public class GameHelper implements GamesClient.ConnectionCallbacks, GamesClient.OnConnectionFailedListener {

	public interface GameHelperListener {
		void onSignInFailed();
		void onSignInSucceeded();
	}

	// Request code of the sign-in resolution screen; other results are not GameHelper's.
	static final int RC_RESOLVE = 9001;

	private Activity mActivity;
	private GameHelperListener mListener = null;
	private GamesClient mGamesClient = null;
	private boolean mDebugLog = false;
	private String mDebugTag = "GameHelper";

	public GameHelper(Activity activity) {
		mActivity = activity;
	}

	public void enableDebugLog(boolean enabled, String tag) {
		mDebugLog = enabled;
		mDebugTag = tag;
	}

	/**
	 * Only the listener is kept; clientsToUse and additionalScopes reach the debug log and nowhere
	 * else.
	 */
	public void setup(GameHelperListener listener, int clientsToUse, String... additionalScopes) {
		debugLog("setup: clients " + clientsToUse + ", additional scopes " + additionalScopes.length);
		mListener = listener;
		mGamesClient = new GamesClient(mActivity, this, this);
	}

	public void beginUserInitiatedSignIn() {
		debugLog("beginUserInitiatedSignIn");
		connect();
	}

	public void onStart(Activity activity) {
		mActivity = activity;
		connect();
	}

	public void onStop() {
		debugLog("onStop: disconnecting");
		mGamesClient.disconnect();
	}

	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
		if (requestCode != RC_RESOLVE) {
			return;
		}
		if (responseCode == Activity.RESULT_OK) {
			connect();
		} else {
			debugLog("onSignInFailed: resolution result " + responseCode);
			mListener.onSignInFailed();
		}
	}

	@Override
	public void onConnected() {
		debugLog("onSignInSucceeded");
		mListener.onSignInSucceeded();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		debugLog("onSignInFailed: error " + result.getErrorCode());
		mListener.onSignInFailed();
	}

	/**
	 * Skips the call when the client is already connected, so onStart after a user-started sign-in
	 * doesn't begin a second attempt.
	 */
	private void connect() {
		if (!mGamesClient.isConnected()) {
			debugLog("connecting");
			mGamesClient.connect();
		}
	}

	private void debugLog(String message) {
		if (mDebugLog) {
			Log.d(mDebugTag, message);
		}
	}
}
