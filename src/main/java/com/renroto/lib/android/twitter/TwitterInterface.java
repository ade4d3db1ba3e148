/*
 * Connects the native game code to Twitter through twitter4j, keeping all state in static fields.
 * requestAccess starts the OAuth browser flow on the UI thread when the private preferences hold
 * no token. Otherwise it builds a Twitter client from the stored token and secret and reports
 * success. tweet and follow use that shared client, so a client must already exist from
 * requestAccess or askOAuth, and each reports its outcome through a native callback.
 */
package com.renroto.lib.android.twitter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.renroto.greedygrub.GameApplication;
import com.renroto.greedygrub.MainActivity;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterInterface
{
	public static final String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	public static final String TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";

	public static final String PREFERENCE_NAME = "com_renroto_greedygrub_twitter_oauth";
	public static final String PREF_KEY_TOKEN = PREFERENCE_NAME + "_token";
	public static final String PREF_KEY_SECRET = PREFERENCE_NAME + "_token_secret";

	public static final String IEXTRA_AUTH_URL = "auth_url";
	public static final String IEXTRA_OAUTH_VERIFIER = "oauth_verifier";
	public static final String IEXTRA_OAUTH_TOKEN = "oauth_token";

	/**
	 * Opened when the class loads, so GameApplication.APP_CONTEXT must already be set before any
	 * member of this class is touched.
	 */
	public static SharedPreferences preferences = GameApplication.APP_CONTEXT.getSharedPreferences( PREFERENCE_NAME, Context.MODE_PRIVATE );

	public static final String TWITTER_CALLBACK_URL = "oauth://t4jsample";
	public static Twitter twitter = null;
	public static RequestToken requestToken = null;

	public static String token = null;
	public static String token_secret = null;

	static public void requestAccess()
	{
		// Connection is judged only by whether the token key exists in the preferences; the secret
		// is not checked.
		if ( !isConnected() )
		{
			final Runnable r = new Runnable()
			{
				public void run()
				{
					askOAuth();
				}
			};
			// askOAuth shows a Toast and starts an Activity, so it is posted to the UI thread.
			// This path calls no native callback itself; only askOAuth's failure branch reports
			// back.
			MainActivity.ACTIVITY_CONTEXT.runOnUiThread( r );
			return;
		}

		// The client is built once and then reused, so later calls go straight to the finished
		// callback. Missing preference values are read as "" here.
		if ( twitter == null )
		{
			String oauthAccessToken = preferences.getString( PREF_KEY_TOKEN, "" );
			String oAuthAccessTokenSecret = preferences.getString( PREF_KEY_SECRET, "" );

			ConfigurationBuilder cb = new ConfigurationBuilder();
			cb.setDebugEnabled( true ).setOAuthConsumerKey( TWITTER_CONSUMER_KEY ).setOAuthConsumerSecret( TWITTER_CONSUMER_SECRET )
					.setOAuthAccessToken( oauthAccessToken ).setOAuthAccessTokenSecret( oAuthAccessTokenSecret );

			TwitterFactory tf = new TwitterFactory( cb.build() );
			twitter = tf.getInstance();
		}

		requestAccessCallbackFinished();
	}

	static public void tweet( String message )
	{
		try
		{
			// A blocking network call made on the caller's thread; the native callback fires on
			// that same thread.
			twitter.updateStatus( message );
			tweetCallbackFinished();
		}
		catch (TwitterException e)
		{
			e.printStackTrace();
			tweetCallbackFailed();
		}
	}

	static public void follow( String account )
	{
		Log.e( "", "FOLLOW : -> " + account );
		try
		{
			// createFriendship takes a screen name here; any TwitterException is reported as a
			// failure.
			twitter.createFriendship( account );
			followCallbackFinished();
		}
		catch (TwitterException e)
		{
			e.printStackTrace();
			followCallbackFailed();
		}
	}

	static public boolean isConnected()
	{
		// Any stored string, even an empty one, counts as connected.
		return preferences.getString( PREF_KEY_TOKEN, null ) != null;
	}

	static private void askOAuth()
	{
		ConfigurationBuilder configurationBuilder = new ConfigurationBuilder();
		configurationBuilder.setOAuthConsumerKey( TWITTER_CONSUMER_KEY );
		configurationBuilder.setOAuthConsumerSecret( TWITTER_CONSUMER_SECRET );
		Configuration configuration = configurationBuilder.build();

		// Replaces any existing client with one that carries only consumer credentials and no
		// access token.
		twitter = new TwitterFactory( configuration ).getInstance();

		try
		{
			// The authorization page redirects to the callback URL. The request token is kept in
			// the static field so that it outlives this call.
			requestToken = twitter.getOAuthRequestToken( TWITTER_CALLBACK_URL );

			// Opens the authorization page in an external viewer
			Toast.makeText( MainActivity.ACTIVITY_CONTEXT, "Please authorize this app!", Toast.LENGTH_LONG ).show();
			MainActivity.ACTIVITY_CONTEXT.startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( requestToken.getAuthenticationURL() ) ) );
		}
		catch (TwitterException e)
		{
			// On failure nothing is opened and native hears of the failure.
			e.printStackTrace();
			requestAccessCallbackFailed();
		}
	}

	// -------------- CALLBACKS --------------------//

	static public native void followCallbackFinished();

	static public native void followCallbackFailed();

	static public native void tweetCallbackFinished();

	static public native void tweetCallbackFailed();

	static public native void requestAccessCallbackFinished();

	static public native void requestAccessCallbackFailed();
}
