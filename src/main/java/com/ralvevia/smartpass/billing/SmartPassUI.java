package com.ralvevia.smartpass.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.kddi.market.alml.lib.ALMLClient;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Runs one au Smart Pass request for IAP: FUNCTION "INIT" binds the ALML client and asks for the
 * licence, "PURCHASE" buys ITEM_ID. It shows a loading message while it waits, then finishes with
 * IAP.REQUEST_RESULT_SUCCEED or IAP.REQUEST_RESULT_FAILED.
 */
public class SmartPassUI extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TextView loading = new TextView(this);
		loading.setText(R.string.loading___);
		setContentView(loading);

		if (IAP.mAlmlClient == null) {
			IAP.mAlmlClient = new ALMLClient(getApplicationContext());
		}
		if (!IAP.mBind) {
			IAP.mAlmlClient.bind();
			IAP.mBind = true;
		}

		if ("PURCHASE".equals(getIntent().getStringExtra("FUNCTION"))) {
			purchase(getIntent().getStringExtra("ITEM_ID"));
		} else {
			authenticate();
		}
	}

	private void authenticate() {
		IAP.mAlmlClient.authorizeLicense(new ALMLClient.ResultListener() {
			@Override
			public void onResult(int resultCode) {
				IAP.setAuthenticate(resultCode == ALMLClient.RESULT_OK);
				if (resultCode == ALMLClient.RESULT_OK) {
					done(IAP.REQUEST_RESULT_SUCCEED);
				} else {
					error(R.string.alml_err_auth_auth);
				}
			}
		});
	}

	/**
	 * A bought item is stored under the config name as its 13-character id, a separator and the
	 * pay date (yyyyMMddHHmmss), the form IAP.needItemRefund reads.
	 */
	private void purchase(final String itemID) {
		IAP.setPurchaseStatus(IAP.REQUEST_RESULT_PROCESSING);
		IAP.mAlmlClient.purchaseItem(itemID, new ALMLClient.ResultListener() {
			@Override
			public void onResult(int resultCode) {
				if (resultCode == ALMLClient.RESULT_OK) {
					String payDate = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
					getSharedPreferences(IAP.getConfigName(), Context.MODE_PRIVATE).edit()
							.putString(UUID.randomUUID().toString(), itemID + "," + payDate).commit();
					IAP.setPurchaseStatus(IAP.REQUEST_RESULT_SUCCEED);
					done(IAP.REQUEST_RESULT_SUCCEED);
				} else {
					IAP.setPurchaseStatus(IAP.REQUEST_RESULT_FAILED);
					error(R.string.alml_err_item_buy_cancel_issue);
				}
			}
		});
	}

	private void error(int messageId) {
		Log.e("KDDI", getString(messageId));
		Toast.makeText(this, getString(R.string.alml_error) + ": " + getString(messageId), Toast.LENGTH_LONG).show();
		done(IAP.REQUEST_RESULT_FAILED);
	}

	private void done(int result) {
		setResult(result);
		finish();
	}
}
