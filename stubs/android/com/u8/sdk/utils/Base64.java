/*
 * Replacement for the U8 channel SDK's Base64 helper: standard Base64 without line breaks.
 */
package com.u8.sdk.utils;

public class Base64 {
	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}
}
