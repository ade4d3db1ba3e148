/*
 * Forwards analytics calls to the Apsalar SDK through static methods. init opens a session for an
 * Activity. Each event overload passes an event name plus up to six key/value pairs unchanged to
 * the Apsalar.event overload with the same parameter types. Only the type combinations declared
 * here can be sent, so a new combination of value types needs a new overload.
 * MainActivity.onCreate calls init, so the session is opened when that activity is created.
 */
package com.renroto.greedygrub;

import android.app.Activity;

import com.apsalar.sdk.Apsalar;

public class ApsalarInterface {

	/**
	 * Starts the session with the fixed key and secret literals; it needs a live Activity, which
	 * is why MainActivity.onCreate passes itself in.
	 */
	public static void init(Activity activity) {
		Apsalar.startSession(activity, "YOUR_APSALAR_API_KEY", "YOUR_APSALAR_SECRET");
	}


	/**
	 * Records a bare event with no attributes.
	 */
	public static void event(String event) {
		Apsalar.event(event);
	}


	/**
	 * Single-attribute forms take one key with a String, int or float value; the value keeps its
	 * Java type when forwarded, so 3 and "3" resolve to different SDK overloads.
	 */
	public static void event(String event, String k, String v) {
		Apsalar.event(event, k, v);
	}


	public static void event(String event, String k, int v) {
		Apsalar.event(event, k, v);
	}


	public static void event(String event, String k, float v) {
		Apsalar.event(event, k, v);
	}


	/**
	 * Two-attribute forms: each key comes straight before its value, and the pairs reach the SDK
	 * in the order given.
	 */
	public static void event(String event, String k0, String v0, String k1, String v1) {
		Apsalar.event(event, k0, v0, k1, v1);
	}


	public static void event(String event, String k0, String v0, String k1, int v1) {
		Apsalar.event(event, k0, v0, k1, v1);
	}


	public static void event(String event, String k0, String v0, String k1, float v1) {
		Apsalar.event(event, k0, v0, k1, v1);
	}


	public static void event(String event, String k0, int v0, String k1, String v1) {
		Apsalar.event(event, k0, v0, k1, v1);
	}


	public static void event(String event, String k0, int v0, String k1, int v1) {
		Apsalar.event(event, k0, v0, k1, v1);
	}


	/**
	 * Three-attribute forms cover only the String/int/float patterns listed here; any other mix
	 * will not compile.
	 */
	public static void event(String event, String k0, String v0, String k1, String v1, String k2, String v2) {
		Apsalar.event(event, k0, v0, k1, v1, k2, v2);
	}


	public static void event(String event, String k0, String v0, String k1, String v1, String k2, int v2) {
		Apsalar.event(event, k0, v0, k1, v1, k2, v2);
	}


	public static void event(String event, String k0, int v0, String k1, String v1, String k2, String v2) {
		Apsalar.event(event, k0, v0, k1, v1, k2, v2);
	}


	public static void event(String event, String k0, String v0, String k1, int v1, String k2, String v2) {
		Apsalar.event(event, k0, v0, k1, v1, k2, v2);
	}


	public static void event(String event, String k0, String v0, String k1, int v1, String k2, int v2) {
		Apsalar.event(event, k0, v0, k1, v1, k2, v2);
	}


	public static void event(String event, String k0, String v0, String k1, int v1, String k2, float v2) {
		Apsalar.event(event, k0, v0, k1, v1, k2, v2);
	}


	public static void event(String event, String k0, String v0, String k1, String v1, String k2, String v2, String k3, String v3) {
		Apsalar.event(event, k0, v0, k1, v1, k2, v2, k3, v3);
	}


	public static void event(String event, String k0, String v0, String k1, String v1, String k2, int v2, String k3, String v3) {
		Apsalar.event(event, k0, v0, k1, v1, k2, v2, k3, v3);
	}


	public static void event(String event, String k0, String v0, String k1, String v1, String k2, int v2, String k3, int v3) {
		Apsalar.event(event, k0, v0, k1, v1, k2, v2, k3, v3);
	}


	/**
	 * Five-attribute forms; the only float variant has its float in the third pair.
	 */
	public static void event(String event, String k0, String v0, String k1, String v1, String k2, String v2, String k3, String v3, String k4, String v4) {
		Apsalar.event(event, k0, v0, k1, v1, k2, v2, k3, v3, k4, v4);
	}


	public static void event(String event, String k0, String v0, String k1, String v1, String k2, int v2, String k3, String v3, String k4, String v4) {
		Apsalar.event(event, k0, v0, k1, v1, k2, v2, k3, v3, k4, v4);
	}


	public static void event(String event, String k0, String v0, String k1, String v1, String k2, int v2, String k3, int v3, String k4, String v4) {
		Apsalar.event(event, k0, v0, k1, v1, k2, v2, k3, v3, k4, v4);
	}


	public static void event(String event, String k0, String v0, String k1, String v1, String k2, int v2, String k3, int v3, String k4, int v4) {
		Apsalar.event(event, k0, v0, k1, v1, k2, v2, k3, v3, k4, v4);
	}


	public static void event(String event, String k0, String v0, String k1, int v1, String k2, float v2, String k3, int v3, String k4, String v4) {
		Apsalar.event(event, k0, v0, k1, v1, k2, v2, k3, v3, k4, v4);
	}


	/**
	 * Six pairs is the largest form declared; the two variants differ in which pairs carry int
	 * values.
	 */
	public static void event(String event, String k0, String v0, String k1, String v1, String k2, String v2, String k3, int v3, String k4, int v4, String k5, String v5) {
		Apsalar.event(event, k0, v0, k1, v1, k2, v2, k3, v3, k4, v4, k5, v5);
	}


	public static void event(String event, String k0, String v0, String k1, String v1, String k2, int v2, String k3, String v3, String k4, String v4, String k5, String v5) {
		Apsalar.event(event, k0, v0, k1, v1, k2, v2, k3, v3, k4, v4, k5, v5);
	}

}
