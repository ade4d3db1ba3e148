package com.renroto.greedygrub;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game as the launcher would, on the device that GameHost sets up, prints the app's
 * log and what the screen shows, then closes the app. Run it with: mvn -q test -Dtest=Launch
 */
public class Launch extends GameHost {

	@Test
	public void launch() {
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			System.out.println("log " + item.tag + ": " + item.msg);
		}
		System.out.println("screen: " + activity.getClass().getSimpleName() + " in front, keep screen on "
				+ activity.getWindow().getDecorView().getKeepScreenOn());
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("screen: dialog " + ((TextView) dialog.findViewById(android.R.id.message)).getText());
		}
		controller.pause().stop().destroy();
		System.out.println("closed: " + activity.isDestroyed());
	}
}
