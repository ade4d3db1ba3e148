package com.renroto.greedygrub;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.android.vending.billing.PlayStoreBillingService;
import com.google.android.gms.common.GooglePlayServicesUtil;

import org.json.JSONException;

/**
 * The device that the tests and the start run on. Robolectric creates this class in place of the
 * manifest's GameApplication; it installs what a device with Google's apps has (the Play Store's
 * billing service, with two of the game's products, and Play services), then starts the game.
 * A test class that asks for GameApplication itself gets a device without them.
 */
public class TestGameApplication extends GameApplication {
	static final String PREFIX = "com.renroto.greedygrub.android.";
	static PlayStoreBillingService playStore;

	@Override
	public void onCreate() {
		try {
			playStore = new PlayStoreBillingService(this, product("ia.002", "\u00A5450"), product("ia.003", "\u00A5850"));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		Intent bind = new Intent(PlayStoreBillingService.BIND_ACTION).setPackage(PlayStoreBillingService.PACKAGE);
		shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(PlayStoreBillingService.PACKAGE, PlayStoreBillingService.class.getName()), playStore);
		PackageInfo playServices = new PackageInfo();
		playServices.packageName = GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_PACKAGE;
		shadowOf(getPackageManager()).installPackage(playServices);
		super.onCreate();
	}

	static String product(String id, String price) {
		return "{\"productId\":\"" + PREFIX + id + "\",\"type\":\"inapp\",\"price\":\"" + price + "\",\"title\":\"Pack " + id + "\"}";
	}
}
