/*
 * Tests TwitterTest's targets, TwitterInterface's OAuth sign-in, tweet and follow, against the
 * local API server that GameHost starts; received searches the requests that server recorded. Each
 * test starts signed out. authorized plays the browser sending the player back with a verifier,
 * which opens a new MainActivity on the callback URI.
 */
package com.renroto.greedygrub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.renroto.lib.android.twitter.TwitterInterface;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import twitter4j.auth.RequestToken;

public class TwitterTest extends GameHost {

	@Before
	public void signedOut() {
		// A new install has no stored token and no client
		TwitterInterface.preferences.edit().clear().commit();
		TwitterInterface.twitter = null;
	}

	/** The browser's redirect back to the game once the player has authorized it. */
	void authorized() {
		Robolectric.buildActivity(MainActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("oauth://t4jsample?oauth_verifier=4242"))).setup();
	}

	boolean received(String path, String parameter) {
		for (String request : twitterApi.received()) {
			// The space after path keeps a longer path that begins with it from matching.
			if (request.startsWith(path + " ") && request.contains(parameter)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void requestAccessRunsTheOAuthRoundTrip() {
		TwitterInterface.requestAccess();
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(System.getProperty("twitter4j.oauth.authenticationURL") + "?oauth_token=" + TwitterInterface.requestToken.getToken(),
				browser.getDataString());
		assertFalse(calls.contains("[twAccess]"));

		authorized();
		assertTrue(calls.contains("[twAccess]"));
		assertNotNull(TwitterInterface.preferences.getString(TwitterInterface.PREF_KEY_TOKEN, null));
		assertNotNull(TwitterInterface.preferences.getString(TwitterInterface.PREF_KEY_SECRET, null));

		// A token the server never issued makes the redirect's token exchange fail.
		TwitterInterface.requestToken = new RequestToken("never-issued", "secret");
		authorized();
		assertTrue(calls.contains("[twAccessFailed]"));
	}

	@Test
	public void storedTokenBuildsTheClientThatTweetsAndFollows() {
		TwitterInterface.requestAccess();
		authorized();
		// Clearing the client but keeping the stored token makes the next requestAccess answer at
		// once from storage, without a browser.
		TwitterInterface.twitter = null;
		calls.clear();
		TwitterInterface.requestAccess();
		assertEquals("[twAccess]", calls.get(0));

		TwitterInterface.tweet("Level 3 cleared!");
		assertTrue(received("/1.1/statuses/update.json", "status=Level 3 cleared!"));
		// The same status sent a second time is recorded as tweetFailed, at index 2 of calls.
		TwitterInterface.tweet("Level 3 cleared!");
		assertEquals("[tweet]", calls.get(1));
		assertEquals("[tweetFailed]", calls.get(2));

		// onResume rebuilds the client from the stored token
		TwitterInterface.twitter = null;
		controller.pause().resume();
		TwitterInterface.follow("greedygrub");
		assertTrue(received("/1.1/friendships/create.json", "screen_name=greedygrub"));
		// With the server stopped, the second follow fails.
		twitterApi.stop();
		TwitterInterface.follow("greedygrub");
		assertEquals("[follow]", calls.get(3));
		assertEquals("[followFailed]", calls.get(4));
	}
}
