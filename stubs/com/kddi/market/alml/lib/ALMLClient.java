package com.kddi.market.alml.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the au Market licensing library's client (ALML). The au Market app that it talks
 * to is not on this device: the licence request is always refused, and a purchase answers that
 * the user cancelled it, unless a test has set it to paid. Answers come back on the UI thread.
 */
public class ALMLClient {
	public static final int RESULT_OK = 0;
	public static final int ERROR_AUTH = 1;
	public static final int ERROR_ITEM_BUY_CANCEL = 2;

	public interface ResultListener {
		void onResult(int resultCode);
	}

	private static boolean paid = false;

	private final Handler handler = new Handler(Looper.getMainLooper());

	public ALMLClient(Context context) {
	}

	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public void bind() {
		Log.i("ALMLClient", "bind");
	}

	public void unbind() {
		Log.i("ALMLClient", "unbind");
	}

	public void authorizeLicense(ResultListener listener) {
		answer(listener, ERROR_AUTH);
	}

	public void purchaseItem(String itemId, ResultListener listener) {
		Log.i("ALMLClient", "purchaseItem " + itemId);
		answer(listener, paid ? RESULT_OK : ERROR_ITEM_BUY_CANCEL);
	}

	private void answer(final ResultListener listener, final int resultCode) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onResult(resultCode);
			}
		});
	}
}
