package net.adways.appdriver.sdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the AppDriver ad tracking SDK: it logs what it is given under the tag
 * "AppDriverTracker".
 */
public class AppDriverTracker {

	public static void requestAppDriver(Context context, int mediaId, String siteKey, int mode) {
		Log.i("AppDriverTracker", "requestAppDriver " + mediaId + " " + siteKey + " " + mode);
	}

	public static void setDevMode(boolean devMode) {
		Log.i("AppDriverTracker", "setDevMode " + devMode);
	}
}
