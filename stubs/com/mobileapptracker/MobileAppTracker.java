package com.mobileapptracker;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the MobileAppTracker install tracking SDK: it logs what it is given under the tag
 * "MobileAppTracker".
 */
public class MobileAppTracker {
	private final String advertiserId;

	public MobileAppTracker(Context context, String advertiserId, String conversionKey) {
		this.advertiserId = advertiserId;
	}

	public void trackInstall() {
		Log.i("MobileAppTracker", "trackInstall " + advertiserId);
	}
}
