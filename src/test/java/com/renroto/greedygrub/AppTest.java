/*
 * Robolectric tests that drive the launched game activity through GameHost, reading its activity,
 * controller, calls list and logged helper. They cover the start-up log lines and sign-in on
 * launch and on restart, the app facts given to native code, and opening the store with its web
 * fallback. They also cover device queries and asset copying, scheduled notifications, and
 * analytics event logging.
 */
package com.renroto.greedygrub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import com.renroto.tools.Device;
import com.renroto.tools.NotificationInterface;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystem;

public class AppTest extends GameHost {

	@Test
	public void launchRunsTheLifeCycleAndSignsIn() {
		assertTrue(logged("Apsalar", "startSession YOUR_APSALAR_API_KEY"));
		assertTrue(logged("MobileAppTracker", "trackInstall YOUR_MAT_ADVERTISER_ID"));
		assertTrue(activity.getWindow().getDecorView().getKeepScreenOn());
		// Launch records one sign-in and then a class-loader call with true, in that order.
		assertEquals(Arrays.asList("[signedIn]", "[classLoader, true]"), calls);

		// Stopping must disconnect the games client; GameHelper writes this line only with its
		// debug logging on, so the assertion relies on that too.
		controller.pause().stop();
		assertTrue(logged("GameHelper", "onStop: disconnecting"));
		// Starting again reconnects, so the same pair is appended a second time.
		controller.start();
		assertEquals(Arrays.asList("[signedIn]", "[classLoader, true]", "[signedIn]", "[classLoader, true]"), calls);
	}

	@Test
	public void appInfoForNative() {
		assertEquals(1.0f, GameApplication.getAppVersion(), 0f);
		assertEquals(1f, GameApplication.getBuildVersion(), 0f);
		assertEquals("com.renroto.greedygrub", GameApplication.getBundleId());
		assertEquals(TimeZone.getDefault().getID(), GameApplication.getTimeZone());

		// With the market scheme handled, openPlayStore starts the market details URI for the
		// app's own package.
		GameApplication.openPlayStore();
		assertEquals("market://details?id=com.renroto.greedygrub", shadowOf(activity).getNextStartedActivity().getDataString());

		GameApplication.closeApp();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void openPlayStoreFallsBackToTheWebWhenNothingHandlesMarket() {
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.renroto.greedygrub"));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "com.android.browser";
		browser.activityInfo.name = "BrowserActivity";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
		// checkActivities(true) makes starting an intent that nothing resolves fail, so the market
		// URI fails and only the browser registered for the web URL can take the fallback.
		shadowOf(activity.getApplication()).checkActivities(true);

		GameApplication.openPlayStore();
		assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
	}

	@Test
	public void deviceQueriesAndAssetCopy() throws Exception {
		assertEquals(Locale.getDefault().getLanguage(), Device.getLanguage());
		assertEquals(activity.getExternalFilesDir("").toString(), Device.getStoragePath());
		assertEquals(Build.MODEL, Device.getDeviceModel());
		assertEquals("35", Device.getOperatingSystemVersion());
		assertEquals(activity.getResources().getDisplayMetrics().densityDpi, Device.getScreenDensity());

		File saves = new File(Device.getStoragePath(), "saves");
		assertTrue(saves.mkdirs());
		// Copies asset level.dat into saves/copy.dat under the storage path, which must already
		// exist; the bytes must match the asset exactly.
		Device.saveFileFromBundleAndRename("level.dat", "copy.dat", "saves");
		assertArrayEquals(activity.getAssets().open("level.dat").readAllBytes(), Files.readAllBytes(new File(saves, "copy.dat").toPath()));

		// A missing asset writes no file and is logged under the GreedyGrub tag instead of
		// throwing.
		Device.saveFileFromBundleAndRename("missing.dat", "none.dat", "saves");
		assertFalse(new File(saves, "none.dat").exists());
		assertTrue(logged("GreedyGrub", "Failed to copy asset file: missing.dat"));
	}

	@Test
	public void notificationAlarmShowsANotificationThatOpensTheGame() throws Exception {
		// Trigger times are checked against this clock: a delay of 60 seconds becomes now + 60000
		// ms.
		long now = ShadowSystem.currentTimeMillis();
		NotificationInterface.notification(60, "Greedy Grub", "Your grub is hungry!");
		NotificationInterface.notification(120, "Greedy Grub", "Come back!");
		// A new app process counts from 0 again while the alarms set before are still pending
		Field counter = NotificationInterface.class.getDeclaredField("notification_id");
		counter.setAccessible(true);
		// Back at 0, the third call counts from the same value as the first, yet three alarms must
		// still be scheduled, so the first is not overwritten.
		counter.setInt(null, 0);
		NotificationInterface.notification(180, "Greedy Grub", "Still hungry!");

		List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(activity.getSystemService(AlarmManager.class)).getScheduledAlarms();
		assertEquals(3, alarms.size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.get(0);
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(now + 60000, alarm.getTriggerAtMs());

		for (ShadowAlarmManager.ScheduledAlarm scheduled : alarms) {
			// Firing each alarm's PendingIntent and then idling delivers the broadcasts, which
			// must post one notification per alarm.
			scheduled.operation.send();
		}
		idle();
		List<Notification> shown = shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications();
		assertEquals(3, shown.size());
		Notification notification = shown.get(0);
		assertEquals("Greedy Grub", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Your grub is hungry!", notification.extras.getString(Notification.EXTRA_TEXT));
		// The small icon must be the ic_notification drawable, looked up by name; a zero id would
		// mean no such resource.
		int icon = activity.getResources().getIdentifier("ic_notification", "drawable", activity.getPackageName());
		assertTrue(icon != 0);
		assertEquals(icon, notification.getSmallIcon().getResId());
		// Tapping the notification must open MainActivity.
		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
	}

	@Test
	public void analyticsEventsReachTheStandIn() {
		// The event name is followed by alternating keys and values of mixed types; the log shows
		// them flattened in order, with 1200 and 42.5f printed as plain numbers.
		ApsalarInterface.event("level_end", "stage", "forest", "score", 1200, "time", 42.5f);
		assertTrue(logged("Apsalar", "event level_end [stage, forest, score, 1200, time, 42.5]"));
	}
}
