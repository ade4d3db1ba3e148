/*
 * Tests the SmartPass billing path through KDDIInterface. Each call that needs the store makes
 * MainActivity start a SmartPassUI for a result. runSmartPass builds that activity from the
 * started intent, lets it finish and hands its result code back to MainActivity, keeping the code
 * in resultCode for the test to check. While ALMLClient is unpaid, init and purchases are refused.
 */
package com.renroto.greedygrub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kddi.market.alml.lib.ALMLClient;
import com.ralvevia.smartpass.billing.IAP;
import com.ralvevia.smartpass.billing.R;
import com.ralvevia.smartpass.billing.SmartPassUI;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class SmartPassTest extends GameHost {
	int resultCode;

	/**
	 * ALMLClient's paid flag and IAP's authentication are static, so both are reset after each
	 * test.
	 */
	@After
	public void unpaid() {
		ALMLClient.setPaid(false);
		IAP.setAuthenticate(false);
	}

	/** Runs the SmartPassUI that MainActivity started for requestCode and hands its result back. */
	Intent runSmartPass(int requestCode) {
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(requestCode, started.requestCode);
		// Only create runs: the UI shows its loading text first and finishes once the main looper
		// is idled.
		ActivityController<SmartPassUI> ui = Robolectric.buildActivity(SmartPassUI.class, started.intent).create();
		ViewGroup content = ui.get().findViewById(android.R.id.content);
		assertEquals(activity.getString(R.string.loading___), ((TextView) content.getChildAt(0)).getText().toString());
		idle();
		assertTrue(ui.get().isFinishing());
		resultCode = shadowOf(ui.get()).getResultCode();
		// Data is null, so MainActivity gets only the result code.
		shadowOf(activity).receiveResult(started.intent, resultCode, null);
		// Returned so the caller can check the extras MainActivity sent, such as FUNCTION or
		// ITEM_ID.
		return started.intent;
	}

	@Test
	public void initIsRefusedTheLicence() {
		KDDIInterface.init();
		assertEquals("INIT", runSmartPass(IAP.REQUEST_INIT).getStringExtra("FUNCTION"));
		assertEquals(IAP.REQUEST_RESULT_FAILED, resultCode);
		assertEquals("au Smart Pass error: This app's licence could not be confirmed.", ShadowToast.getTextOfLatestToast());
		assertFalse(IAP.isAuthenticated());
		assertTrue(logged("KDDI", "IAP.REQUEST_INIT"));
	}

	@Test
	public void purchaseFailsUnpaidAndIsGrantedOnceWhenPaid() {
		KDDIInterface.init();
		// Init is refused here too, since ALMLClient is still unpaid, and the purchase goes ahead
		// anyway.
		runSmartPass(IAP.REQUEST_INIT);

		KDDIInterface.preparePurchase(KDDIInterface.ID_PREFIX + "ia.003");
		assertEquals("I193730000086", runSmartPass(IAP.REQUEST_PURCHASE).getStringExtra("ITEM_ID"));
		assertEquals(IAP.REQUEST_RESULT_FAILED, resultCode);
		assertEquals(IAP.REQUEST_RESULT_FAILED, IAP.getPurchaseStatus());
		// As with Play billing, the failure reaches native only on resume.
		controller.pause().resume();
		assertTrue(calls.contains("[purchaseFailed]"));

		ALMLClient.setPaid(true);
		KDDIInterface.preparePurchase(KDDIInterface.ID_PREFIX + "ia.003");
		runSmartPass(IAP.REQUEST_PURCHASE);
		assertEquals(IAP.REQUEST_RESULT_SUCCEED, resultCode);
		assertEquals(1, Collections.frequency(calls, "[purchaseSuccess, com.ralvevia.greedygrub.ia.003]"));
		// After the granted purchase, the level preferences hold exactly one value, "done".
		assertEquals(Collections.singletonList("done"),
				new java.util.ArrayList<Object>(activity.getSharedPreferences("level", Context.MODE_PRIVATE).getAll().values()));
	}

	@Test
	public void needItemRefundCountsStoredPurchasesOnce() {
		KDDIInterface.init();
		activity.getSharedPreferences("level", Context.MODE_PRIVATE).edit()
				.putString("a", "I193730000085,20261217120000").putString("b", "I193730000085,20261217120500")
				.putString("c", "done").putString("d", "I193730000085").putString("item_id", "I193730000085,20261217120000")
				.putString("e", "I193730000087,20261217120000").commit();
		// For the first item, the first ask counts 2 and a second ask counts 0, so entries already
		// counted are not counted again. The other item's single entry counts 1.
		assertEquals(2, KDDIInterface.needItemRefund("I193730000085"));
		assertEquals(0, KDDIInterface.needItemRefund("I193730000085"));
		assertEquals(1, KDDIInterface.needItemRefund("I193730000087"));
		assertEquals(0, KDDIInterface.needItemRefund(IAP.itemCount()));
	}

	@Test
	public void keyProductsAndDestroy() {
		assertTrue(KDDIInterface.prepareKey());
		assertArrayEquals(Base64.decode(IAP.getALMLPublicKey(), Base64.DEFAULT), KDDIInterface.getPublicKey().getEncoded());
		assertEquals(9, KDDIInterface.retreivedProductsDetails().length);

		KDDIInterface.init();
		runSmartPass(IAP.REQUEST_INIT);
		KDDIInterface.destroy();
		// After a refused init, destroy logs no unbind; once authenticated, it does.
		assertFalse(logged("ALMLClient", "unbind"));
		KDDIInterface.setAuthenticate(true);
		KDDIInterface.destroy();
		assertTrue(logged("ALMLClient", "unbind"));
	}
}
