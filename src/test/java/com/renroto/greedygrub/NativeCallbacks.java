/*
 * Robolectric shadows replace the app's native-side methods in the billing, device, Facebook and
 * Twitter classes, and MainActivity's two sign-in callbacks. The original bodies do not run; each
 * call adds one entry to the shared calls list instead. An entry is the call's name and arguments
 * as Arrays.deepToString prints them, and the tests compare against that text. GameHost clears the
 * list before each test, and its @Config installs these shadows.
 */
package com.renroto.greedygrub;

import com.renroto.lib.android.facebook.FacebookInterface;
import com.renroto.lib.android.twitter.TwitterInterface;
import com.renroto.tools.Device;
import com.renroto.tools.IABInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Test shadows that record each call the app makes to the native side, and MainActivity's
 * sign-in callbacks, in calls.
 */
public class NativeCallbacks {
	/**
	 * Wrapped in a synchronized list, so adds from other threads and the test thread's reads in
	 * await each lock the list.
	 */
	static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	/**
	 * deepToString nests arrays, so record("multiple", new String[] { "a", "b" }) gives
	 * "[multiple, [a, b]]" and record("classLoader", true) gives "[classLoader, true]".
	 */
	static void record(Object... call) {
		calls.add(Arrays.deepToString(call));
	}

	@Implements(IABInterface.class)
	public static class IAB {
		@Implementation public static void nativeConsumeEmptyCallback() { record("empty"); }
		@Implementation public static void nativeConsumeSingleCallback(String id) { record("single", id); }
		@Implementation public static void nativeConsumeMultipleCallback(String[] ids) { record("multiple", ids); }
		@Implementation public static void nativeConsumePurchaseSuccessCallback(String id) { record("purchaseSuccess", id); }
		@Implementation public static void nativeConsumePurchaseFailedCallback() { record("purchaseFailed"); }
	}

	@Implements(Device.class)
	public static class Native {
		/**
		 * Records only whether a loader was passed, as true or false, not the loader itself, so
		 * the entry compares as plain text.
		 */
		@Implementation public static void sendAppClassLoaderToC(ClassLoader cl) { record("classLoader", cl != null); }
	}

	@Implements(FacebookInterface.class)
	public static class Facebook {
		@Implementation public static void requestAccessCallbackFinished() { record("fbAccess"); }
		@Implementation public static void requestAccessCallbackFailed() { record("fbAccessFailed"); }
		@Implementation public static void postCallbackFinished() { record("post"); }
		@Implementation public static void postCallbackFailed() { record("postFailed"); }
		@Implementation public static void likeCallbackFound() { record("likeFound"); }
		@Implementation public static void likeCallbackNotFound() { record("likeNotFound"); }
		@Implementation public static void likeCallbackFailed() { record("likeFailed"); }
		@Implementation public static void didLike() { record("didLike"); }
		@Implementation public static void failedLike() { record("failedLike"); }
	}

	@Implements(TwitterInterface.class)
	public static class Twitter {
		@Implementation public static void followCallbackFinished() { record("follow"); }
		@Implementation public static void followCallbackFailed() { record("followFailed"); }
		@Implementation public static void tweetCallbackFinished() { record("tweet"); }
		@Implementation public static void tweetCallbackFailed() { record("tweetFailed"); }
		@Implementation public static void requestAccessCallbackFinished() { record("twAccess"); }
		@Implementation public static void requestAccessCallbackFailed() { record("twAccessFailed"); }
	}

	/**
	 * Extends ShadowActivity so the rest of MainActivity keeps Robolectric's usual activity
	 * shadow; only the two sign-in results become records.
	 */
	@Implements(MainActivity.class)
	public static class Main extends ShadowActivity {
		@Implementation public void onSignInSucceeded() { record("signedIn"); }
		@Implementation public void onSignInFailed() { record("signInFailed"); }
	}
}
