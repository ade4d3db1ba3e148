/*
 * Main game activity built on Cocos2dxActivity. It publishes itself in the static ACTIVITY_CONTEXT
 * that the other interface classes use, and in onCreate it starts analytics, notifications,
 * Twitter callback handling and GameHelper sign-in. Tasks queued in the static runnables list run
 * on the GL thread at the next onResume. onActivityResult fans each result out to GameHelper, the
 * Facebook session, IABInterface and KDDIInterface, and each of them checks the request code.
 */
package com.renroto.greedygrub;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.widget.Toast;

import com.facebook.Session;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.mobileapptracker.MobileAppTracker;
import com.renroto.lib.android.twitter.TwitterInterface;
import com.renroto.tools.Device;
import com.renroto.tools.IABInterface;
import com.renroto.tools.NotificationInterface;

import java.util.ArrayList;

import net.adways.appdriver.sdk.AppDriverTracker;

import org.cocos2dx.lib.Cocos2dxActivity;

import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

public class MainActivity extends Cocos2dxActivity implements GameHelper.GameHelperListener {
	/**
	 * Assigned in onCreate, so it is null until the first onCreate; other classes launch
	 * activities and post work through it.
	 */
	public static Activity ACTIVITY_CONTEXT = null;

	/**
	 * Last request code seen in onActivityResult, reused as the request code of the Play services
	 * error dialog in onResume.
	 */
	public static int requestCode = 0;
	/**
	 * Work queued for the GL thread; the list is created in onCreate and drained in onResume.
	 */
	public static ArrayList<Runnable> runnables = null;
	private GameHelper mHelper;
	public MobileAppTracker mobileAppTracker = null;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		runnables = new ArrayList<Runnable>();
		ACTIVITY_CONTEXT = this;

		// --- Apsalar ---
		ApsalarInterface.init(this);
		// --- MobileAppTracker ---
		mobileAppTracker = new MobileAppTracker(this,
				"YOUR_MAT_ADVERTISER_ID",
				"YOUR_MAT_CONVERSION_KEY");
		mobileAppTracker.trackInstall();
		// --- MobileAppTracker ---

		// NotificationInterface
		NotificationInterface.init(this);

		getWindow().getDecorView().setKeepScreenOn(true);
		// A permit-all thread policy turns off the main-thread network check, so the token
		// exchange below can block on this thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		Uri uri  = getIntent().getData();
		// Runs only when the activity was opened through the Twitter callback URL. The verifier is
		// exchanged for an access token, which is saved to preferences; any failure is shown as a
		// toast and reported through requestAccessCallbackFailed.
		if(uri != null && uri.toString().startsWith(TwitterInterface.TWITTER_CALLBACK_URL)) {
			String verifier = uri.getQueryParameter(TwitterInterface.IEXTRA_OAUTH_VERIFIER);
			try{
				AccessToken accessToken = TwitterInterface.twitter.getOAuthAccessToken(TwitterInterface.requestToken, verifier);
				SharedPreferences.Editor e = TwitterInterface.preferences.edit();
				e.putString(TwitterInterface.PREF_KEY_TOKEN, accessToken.getToken());
				e.putString(TwitterInterface.PREF_KEY_SECRET, accessToken.getTokenSecret());
				e.commit();
				TwitterInterface.requestAccessCallbackFinished();
			}catch (Exception e) {
				Log.e("", String.valueOf(e.getMessage()));
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
				TwitterInterface.requestAccessCallbackFailed();
			}
		}

		// GG_ANDROID_STORE is GG_PLAYSTORE, so this block is skipped in this build.
		if (GameApplication.GG_ANDROID_STORE.equals("GG_PLAYSTORE_JA")) {
			AppDriverTracker
					.requestAppDriver(
							ACTIVITY_CONTEXT,
							0,
							"YOUR_APPDRIVER_SITE_KEY",
							4);
			AppDriverTracker.setDevMode(true);
		}
		mHelper = new GameHelper(this);
		mHelper.enableDebugLog(true, "GameHelper");

		String[] additionalScopes = new String[0];
		mHelper.setup(this, 1, additionalScopes);
		mHelper.beginUserInitiatedSignIn();
	}
	@Override
	protected void onStart() {
		mHelper.onStart(this);
		super.onStart();
		// Hands the app class loader to native code each time the activity starts.
		Device.sendAppClassLoaderToC(GameApplication.APP_CONTEXT.getClassLoader());

	}

	@Override
	protected void onStop() {
		mHelper.onStop();
		super.onStop();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Passes every queued task to the GL thread, then empties the list so no task runs twice.
		for(int i = 0; i < runnables.size(); i ++) {
			((Cocos2dxActivity)ACTIVITY_CONTEXT).runOnGLThread(runnables.get(i));
		}
		runnables.clear();

		int errorCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);
		// The error dialog is shown only for these three codes; any other result, success
		// included, shows nothing.
		if (errorCode == ConnectionResult.SERVICE_MISSING
				|| errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
				|| errorCode == ConnectionResult.SERVICE_DISABLED) {
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(errorCode,
					this, requestCode);
			dialog.show();
		}

		// Rebuilds the Twitter client from the stored token and secret on every resume; a missing
		// preference becomes an empty string.
		if (TwitterInterface.isConnected()) {
			String oauthAccessToken = TwitterInterface.preferences.getString(
					TwitterInterface.PREF_KEY_TOKEN, "");
			String oAuthAccessTokenSecret = TwitterInterface.preferences
					.getString(TwitterInterface.PREF_KEY_SECRET, "");

			ConfigurationBuilder cb = new ConfigurationBuilder();
			cb.setDebugEnabled(true)
					.setOAuthConsumerKey(TwitterInterface.TWITTER_CONSUMER_KEY)
					.setOAuthConsumerSecret(TwitterInterface.TWITTER_CONSUMER_SECRET)
					.setOAuthAccessToken(oauthAccessToken)
					.setOAuthAccessTokenSecret(oAuthAccessTokenSecret);

			TwitterFactory tf = new TwitterFactory(cb.build());
			TwitterInterface.twitter = tf.getInstance();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mHelper.onActivityResult(requestCode, resultCode, data);
		if (Session.getActiveSession() != null) {
			Session.getActiveSession().onActivityResult(this, requestCode,
					resultCode, data);
		}
		// Stored so that onResume can pass it to the Play services error dialog.
		MainActivity.requestCode = requestCode;
		IABInterface.mHelper.handleActivityResult(requestCode, resultCode,
				data);
		KDDIInterface.handleActivityResult(requestCode, resultCode, data);
        if (Session.getActiveSession() != null) {
			Session.getActiveSession().onActivityResult(this, requestCode,
					resultCode, data);
		}
	}

	@Override
	public void onSignInFailed() {
	}

	@Override
	public void onSignInSucceeded() {
	}
}
