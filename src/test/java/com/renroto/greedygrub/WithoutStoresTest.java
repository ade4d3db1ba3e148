/*
 * Runs the game on the manifest's GameApplication, so no billing service is bound and Play
 * services is not installed. The tests check that billing reports itself unavailable and fails
 * purchases, and that sign-in fails.
 */
package com.renroto.greedygrub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.renroto.tools.IABInterface;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** A device without the Play Store and Play services: the manifest's GameApplication alone. */
@Config(application = GameApplication.class)
public class WithoutStoresTest extends GameHost {

	@Test
	public void billingStaysUnavailable() {
		assertFalse(IABInterface.isInAppInterfaceReady());
		assertEquals(0, IABInterface.retreivedProductsDetails(new String[] { TestGameApplication.PREFIX + "ia.002" }).length);

		IABInterface.purchase(TestGameApplication.PREFIX + "ia.002");
		controller.pause().resume();
		assertTrue(calls.contains("[purchaseFailed]"));
	}

	@Test
	public void signInFailsAndPlayServicesErrorShows() {
		// The exact native calls, in order, made while GameHost started the game: two failed
		// sign-ins, then the class loader.
		assertEquals(Arrays.asList("[signInFailed]", "[signInFailed]", "[classLoader, true]"), calls);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
	}
}
