package com.facebook;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Facebook SDK 3 Session. Facebook's login screen can't be had here: sign-in and
 * permission requests go out with startActivityForResult and are answered through
 * onActivityResult, where RESULT_OK opens the session or grants the permissions, and anything else
 * closes it with CLOSED_LOGIN_FAILED. Each session holds the in-memory graph that its requests
 * read and write.
 */
public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class NewPermissionsRequest {
		final Activity activity;
		final List<String> permissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.activity = activity;
			this.permissions = permissions;
		}
	}

	public static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 0xface;

	private static Session activeSession = null;

	private final StatusCallback callback;
	private SessionState state = SessionState.OPENING;
	private final List<String> permissions = new ArrayList<String>();
	// Asked for on the login screen and not answered yet
	private List<String> pendingPermissions = null;
	private String accessToken = null;
	private final Map<String, List<JSONObject>> graph = new HashMap<String, List<JSONObject>>();
	private int lastGraphId = 0;

	private Session(StatusCallback callback) {
		this.callback = callback;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	/** Without the login UI there is no way to open a session here, so none is returned. */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		if (!allowLoginUI) {
			return null;
		}
		activeSession = new Session(callback);
		activeSession.authorize(activity, new ArrayList<String>());
		return activeSession;
	}

	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		authorize(request.activity, request.permissions);
	}

	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (requestCode != DEFAULT_AUTHORIZE_ACTIVITY_CODE || pendingPermissions == null) {
			return false;
		}
		List<String> requested = pendingPermissions;
		pendingPermissions = null;
		if (resultCode == Activity.RESULT_OK) {
			permissions.addAll(requested);
			state = state.isOpened() ? SessionState.OPENED_TOKEN_UPDATED : SessionState.OPENED;
			accessToken = UUID.randomUUID().toString();
			callback.call(this, state, null);
		} else {
			state = SessionState.CLOSED_LOGIN_FAILED;
			callback.call(this, state, new Exception("Log in attempt aborted."));
		}
		return true;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public List<String> getPermissions() {
		return new ArrayList<String>(permissions);
	}

	public String getAccessToken() {
		return accessToken;
	}

	synchronized List<JSONObject> graphObjects(String graphPath) {
		if (!graph.containsKey(graphPath)) {
			graph.put(graphPath, new ArrayList<JSONObject>());
		}
		return graph.get(graphPath);
	}

	synchronized String newGraphId() {
		return String.valueOf(++lastGraphId);
	}

	private void authorize(Activity activity, List<String> requested) {
		pendingPermissions = requested;
		activity.startActivityForResult(new Intent("com.facebook.LOGIN")
				.putStringArrayListExtra("permissions", new ArrayList<String>(requested)), DEFAULT_AUTHORIZE_ACTIVITY_CODE);
	}
}
