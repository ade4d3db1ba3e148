/*
 * Tests the game's Play billing path, IABInterface, against the in-process store that
 * TestGameApplication binds, which starts unpaid. Tests that need owned purchases set the store
 * paid and call its getBuyIntent through buy to get the purchase data. They then drive
 * IABInterface and use await to wait for the recorded native callback or log line. The store gives
 * every purchase an empty signature, so a query of owned purchases ends in an error rather than a
 * callback.
 */
package com.renroto.greedygrub;

import static com.renroto.greedygrub.TestGameApplication.PREFIX;
import static com.renroto.greedygrub.TestGameApplication.playStore;
import static com.renroto.greedygrub.TestGameApplication.product;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;

import com.renroto.greedygrub.inapputils.Purchase;
import com.renroto.tools.IABInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;

public class PlayBillingTest extends GameHost {
	static final String SKU2 = PREFIX + "ia.002";
	static final String SKU3 = PREFIX + "ia.003";

	/**
	 * playStore is static, so resetting it keeps one test's paid setting from reaching the next.
	 */
	@After
	public void unpaid() {
		playStore.setPaid(false);
	}

	/** What the paid store's purchase screen hands back for sku. */
	Intent buy(String sku) {
		// Calling the store directly records the purchase under a new token, as a real buy would;
		// the store must be paid, or the bundle has no BUY_INTENT.
		PendingIntent screen = playStore.getBuyIntent(3, activity.getPackageName(), sku, "inapp", "").getParcelable("BUY_INTENT");
		return shadowOf(screen).getSavedIntent();
	}

	static Purchase purchase(Intent screenResult) throws Exception {
		return new Purchase(screenResult.getStringExtra("INAPP_PURCHASE_DATA"));
	}

	@Test
	public void setupAndProductDetailsInInputOrder() {
		assertTrue(IABInterface.isInAppInterfaceReady());
		// Asks for SKU3, an id the catalog lacks, then SKU2: the unknown id is dropped and the
		// rest come back in the order asked, not in catalog order.
		String[] details = IABInterface.retreivedProductsDetails(new String[] { SKU3, PREFIX + "ia.099", SKU2 });
		assertArrayEquals(new String[] { product("ia.003", "\u00A5850"), product("ia.002", "\u00A5450") }, details);
	}

	@Test
	public void pendingPurchasesWithNothingOwnedEndInTheEmptyCallback() throws Exception {
		IABInterface.checkPreviouslyBoughtProducts();
		await(() -> calls.contains("[empty]"));
	}

	@Test
	public void ownedPurchasesFailTheSignatureCheckAndStayOwned() throws Exception {
		playStore.setPaid(true);
		buy(SKU2);
		IABInterface.checkPreviouslyBoughtProducts();
		await(() -> logged("", "[java] IAB - ON QUERY INVENTORY FINISHED : ERROR"));
		assertFalse(calls.contains("[empty]"));
		// The failed query consumed nothing, so the one bought purchase is still listed.
		assertEquals(1, playStore.getPurchases(3, activity.getPackageName(), "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").size());
	}

	@Test
	public void consumingTellsNativeTheConsumedSkusOnly() throws Exception {
		playStore.setPaid(true);
		Purchase owned2 = purchase(buy(SKU2));
		Purchase owned3 = purchase(buy(SKU3));

		IABInterface.consumeSinglePurchase(owned2);
		await(() -> calls.contains("[single, " + SKU2 + "]"));
		// owned2 was consumed just above, so the store answers not owned for it and only SKU3
		// reaches the multiple callback.
		IABInterface.consumeMultiplePurchases(new ArrayList<Purchase>(Arrays.asList(owned2, owned3)));
		await(() -> calls.contains("[multiple, [" + SKU3 + "]]"));

		IABInterface.consumePurchaseForPurchaseAction(purchase(buy(SKU2)));
		await(() -> calls.contains("[purchaseSuccess, " + SKU2 + "]"));
		// owned3 went in the multiple call, so this consume fails; the failure is logged at once,
		// but native hears of it only on the next resume, and only once.
		IABInterface.consumePurchaseForPurchaseAction(owned3);
		await(() -> logged("", "[java] IAB consumePurchaseFailedCallback"));
		controller.pause().resume();
		assertEquals(Collections.frequency(calls, "[purchaseFailed]"), 1);
	}

	@Test
	public void failedPurchaseIsToldOnTheNextResumeOnce() throws Exception {
		// Unpaid, the store answers that the user cancelled.
		IABInterface.purchase(SKU2);
		assertFalse(calls.contains("[purchaseFailed]"));
		controller.pause().resume();
		controller.pause().resume();
		assertEquals(Collections.frequency(calls, "[purchaseFailed]"), 1);

		// Paid: the purchase screen's result comes back to MainActivity and the signature check refuses it
		playStore.setPaid(true);
		IABInterface.purchase(SKU2);
		// send() starts the saved purchase-screen intent, which the next line takes back as the
		// screen's result.
		shadowOf(activity).getLastIntentSenderRequest().send();
		Intent screenResult = shadowOf(activity.getApplication()).getNextStartedActivity();
		activity.onActivityResult(10001, Activity.RESULT_OK, screenResult);
		assertTrue(logged("IabHelper", "Purchase result: IabResult: Signature verification failed. (response: -1003)"));
		controller.pause().resume();
		assertEquals(Collections.frequency(calls, "[purchaseFailed]"), 2);
	}
}
