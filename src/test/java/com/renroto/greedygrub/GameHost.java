package com.renroto.greedygrub;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renroto.tools.IABInterface;
import com.twitter.api.TwitterApiServer;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game on the device that TestGameApplication sets up: it starts the stand-in for
 * Twitter's API, then launches MainActivity through create, start and resume.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { NativeCallbacks.IAB.class, NativeCallbacks.Native.class, NativeCallbacks.Facebook.class,
		NativeCallbacks.Twitter.class, NativeCallbacks.Main.class })
public abstract class GameHost {
	final List<String> calls = NativeCallbacks.calls;
	TwitterApiServer twitterApi;
	ActivityController<MainActivity> controller;
	MainActivity activity;

	@Before
	public void startGame() throws Exception {
		NativeCallbacks.calls.clear();
		// Static state that a new app process starts without
		IABInterface.inapp_interface_ready = false;
		// One port for the whole run, as twitter4j keeps the first URLs it reads
		twitterApi = new TwitterApiServer(Integer.getInteger("twitterApi.port", 0));
		System.setProperty("twitterApi.port", String.valueOf(twitterApi.getPort()));
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	@After
	public void stopTwitterApi() {
		twitterApi.stop();
	}

	static boolean logged(String tag, String message) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.equals(message)) {
				return true;
			}
		}
		return false;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the UI thread's queued work until done holds, while other threads do theirs. */
	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); ++i) {
			Thread.sleep(10);
			idle();
		}
		assertTrue(done.getAsBoolean());
	}
}
