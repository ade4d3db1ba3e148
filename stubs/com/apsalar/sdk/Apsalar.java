package com.apsalar.sdk;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

/**
 * Stand-in for the Apsalar analytics SDK: it logs the session and each event with its keys and
 * values under the tag "Apsalar".
 */
public class Apsalar {

	public static void startSession(Context context, String apiKey, String secret) {
		Log.i("Apsalar", "startSession " + apiKey);
	}

	/** args alternate key and value, as in event("level", "stage", 3). */
	public static void event(String event, Object... args) {
		Log.i("Apsalar", "event " + event + " " + Arrays.toString(args));
	}
}
