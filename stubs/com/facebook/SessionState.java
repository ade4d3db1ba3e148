package com.facebook;

/**
 * Stand-in for the Facebook SDK 3 SessionState.
 */
public enum SessionState {
	OPENING, OPENED, OPENED_TOKEN_UPDATED, CLOSED_LOGIN_FAILED;

	public boolean isOpened() {
		return this == OPENED || this == OPENED_TOKEN_UPDATED;
	}
}
