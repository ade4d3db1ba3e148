package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Stand-in for the Play Games client: it connects when Google Play services are available on the
 * device, and reports their error code as a failed ConnectionResult when not.
 */
public class GamesClient {

	public interface ConnectionCallbacks {
		void onConnected();
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	private final Context context;
	private final ConnectionCallbacks callbacks;
	private final OnConnectionFailedListener failedListener;
	private boolean connected = false;

	public GamesClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
		this.context = context;
		this.callbacks = callbacks;
		this.failedListener = failedListener;
	}

	public void connect() {
		int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		connected = errorCode == ConnectionResult.SUCCESS;
		if (connected) {
			callbacks.onConnected();
		} else {
			failedListener.onConnectionFailed(new ConnectionResult(errorCode));
		}
	}

	public void disconnect() {
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}
}
