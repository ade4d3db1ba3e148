package com.kddi.market.alml.util;

/**
 * Stand-in for the au Market licensing library's Base64 helper; it hands on to Android's.
 */
public class Base64 {

	public static byte[] decode(String str, int flags) {
		return android.util.Base64.decode(str, flags);
	}
}
