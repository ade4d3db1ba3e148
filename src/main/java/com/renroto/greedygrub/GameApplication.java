/*
 * Application subclass that loads the native library named main when the class loads, stores the
 * application Context in a static field during onCreate and initialises in-app billing there. The
 * static helpers read that field, so they only work after onCreate has run. closeApp and
 * openPlayStore also need MainActivity.ACTIVITY_CONTEXT to be set.
 */
package com.renroto.greedygrub;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.renroto.tools.IABInterface;

import java.util.TimeZone;

public class GameApplication extends Application {

	public static final String GG_ANDROID_STORE = "GG_PLAYSTORE";

	static {
        System.loadLibrary("main");
    }

	public static Context APP_CONTEXT = null;
	/**
	 * Parses versionName as a float, so "1.5" gives 1.5f; returns 0 when the package info lookup
	 * fails.
	 */
	public static float getAppVersion() {
		float appVersion = 0;
		try {
		    String versionStr = APP_CONTEXT.getPackageManager().getPackageInfo(APP_CONTEXT.getPackageName(), 0).versionName;
		    appVersion = Float.valueOf(versionStr);
		} catch (PackageManager.NameNotFoundException e) {
		    e.printStackTrace();
		}
		return appVersion;
	}

	/**
	 * Returns versionCode widened to float, or 1 if the lookup fails.
	 */
	public static float getBuildVersion() {
		float versionCode = 1;
		try {
			versionCode = APP_CONTEXT.getPackageManager().getPackageInfo(APP_CONTEXT.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {}
		return versionCode;
	}

	public static String getBundleId() {
		return APP_CONTEXT.getPackageName();
	}

	public static String getTimeZone() {
        TimeZone tz = TimeZone.getDefault();
        return tz.getID();
    }

	public static void closeApp() {
		Log.e("", "[java] closeApp");
		// onBackPressed must run on the UI thread, so it is posted there instead of being called
		// on the caller's thread.
		MainActivity.ACTIVITY_CONTEXT.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				MainActivity.ACTIVITY_CONTEXT.onBackPressed();
			}
		});
	}

	public static void openPlayStore() {
		// Tries the market: URI first; if no app handles it, the same listing is opened over HTTP.
		try {
			MainActivity.ACTIVITY_CONTEXT.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.renroto.greedygrub")));
		} catch (ActivityNotFoundException anfe) {
			MainActivity.ACTIVITY_CONTEXT.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.renroto.greedygrub")));
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		APP_CONTEXT = this.getApplicationContext();

		IABInterface.init();
	}

}
