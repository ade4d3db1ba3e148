/*
 * Robolectric tests of FacebookInterface against a Facebook session, each starting signed out.
 * Login and permission screens are answered by hand through answerLogin, and graph reads or writes
 * the Graph API directly to check what the app posted or liked. Outcomes show up as strings in
 * calls, which the tests wait for because the requests finish asynchronously.
 */
package com.renroto.greedygrub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.renroto.lib.android.facebook.FacebookInterface;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class FacebookTest extends GameHost {
	static final String LIKES = "me/likes/237026899746386";
	Response answer;

	@Before
	public void signedOut() throws Exception {
		// A new app process has no active session
		Field active = Session.class.getDeclaredField("activeSession");
		active.setAccessible(true);
		active.set(null, null);
	}

	/** Answers the login or permission screen that the app opened. */
	void answerLogin(int resultCode) {
		ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
		// Null data is passed, so only the result code decides whether the session opens.
		activity.onActivityResult(login.requestCode, resultCode, null);
	}

	void signIn(int resultCode) {
		FacebookInterface.requestAccess();
		answerLogin(resultCode);
	}

	JSONObject graph(String path, HttpMethod method, Bundle params) throws Exception {
		// Reset before each request so await waits for this response, not the previous one.
		answer = null;
		new RequestAsyncTask(new Request(Session.getActiveSession(), path, params, method, response -> answer = response)).execute();
		await(() -> answer != null);
		return answer.getGraphObject().getInnerJSONObject();
	}

	@Test
	public void requestAccessOpensTheSessionOrFails() {
		// A cancelled screen leaves the session closed; the second attempt then opens it.
		signIn(Activity.RESULT_CANCELED);
		assertFalse(Session.getActiveSession().isOpened());
		signIn(Activity.RESULT_OK);
		assertTrue(Session.getActiveSession().isOpened());
		assertEquals(Arrays.asList("[fbAccessFailed]", "[fbAccess]"), calls.subList(calls.size() - 2, calls.size()));
	}

	@Test
	public void postAsksForPublishPermissionFirst() throws Exception {
		FacebookInterface.post("Greedy Grub", "http://greedygrub.example", "Level 3", "Cleared!", "http://greedygrub.example/p.png");
		// Without an open session, post starts no login or permission screen.
		assertNull(shadowOf(activity).peekNextStartedActivityForResult());

		signIn(Activity.RESULT_OK);
		FacebookInterface.post("Greedy Grub", "http://greedygrub.example", "Level 3", "Cleared!", "http://greedygrub.example/p.png");
		// The first post after sign-in only asks for publish_actions; the feed is still empty
		// after the permission is granted, so that post is not sent.
		assertEquals(Arrays.asList("publish_actions"), shadowOf(activity).peekNextStartedActivityForResult().intent.getStringArrayListExtra("permissions"));
		answerLogin(Activity.RESULT_OK);
		assertEquals(0, graph("me/feed", HttpMethod.GET, null).getJSONArray("data").length());

		FacebookInterface.post("Greedy Grub", "http://greedygrub.example", "Level 3", "Cleared!", "http://greedygrub.example/p.png");
		// With the permission held, the third post goes out and reports [post]; its five fields
		// must come back in the order they were passed.
		await(() -> calls.contains("[post]"));
		JSONObject post = graph("me/feed", HttpMethod.GET, null).getJSONArray("data").getJSONObject(0);
		assertEquals("Greedy Grub|http://greedygrub.example|Level 3|Cleared!|http://greedygrub.example/p.png",
				post.get("name") + "|" + post.get("link") + "|" + post.get("caption") + "|" + post.get("description") + "|" + post.get("picture"));
	}

	@Test
	public void checkLikeFindsThePageByNameAndLikeTakesTwoPosts() throws Exception {
		signIn(Activity.RESULT_OK);
		FacebookInterface.checkLike();
		await(() -> calls.contains("[likeNotFound]"));

		FacebookInterface.like();
		await(() -> calls.contains("[didLike]"));
		Bundle page = new Bundle();
		page.putString("name", "Greedy Grub");
		// like has reported didLike, yet checkLike reports likeFound only after this post adds an
		// entry named Greedy Grub at LIKES.
		graph(LIKES, HttpMethod.POST, page);
		FacebookInterface.checkLike();
		await(() -> calls.contains("[likeFound]"));
	}

	@Test
	public void checkLikeAndLikeFailWithoutAnOpenSession() throws Exception {
		// A cancelled sign-in leaves no open session, so both calls must report their failure.
		signIn(Activity.RESULT_CANCELED);
		FacebookInterface.checkLike();
		await(() -> calls.contains("[likeFailed]"));
		FacebookInterface.like();
		await(() -> calls.contains("[failedLike]"));
	}
}
