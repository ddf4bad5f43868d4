/*
 * Hashes a string's UTF-8 bytes with MessageDigest and returns the digest as lowercase hex; null
 * or blank input, or any failure during hashing, yields null.
 */
package com.dalvodor.lytoutstorelib;

import java.security.MessageDigest;

public class LYTEncryptUtils {

	private static String encrypt(String input, String algorithmType) {
		String data = null;
		if (input == null || input.trim().length() == 0) {
			return data;
		}
		// A blank algorithm name falls back to MD5; names are matched case-insensitively by the
		// MessageDigest lookup, so "md5" works too.
		if (algorithmType == null || algorithmType.trim().length() == 0) {
			algorithmType = "MD5";// default MD5
		}

		try {
			MessageDigest digest = MessageDigest.getInstance(algorithmType);
			digest.reset();
			digest.update(input.getBytes("UTF-8"));
			byte[] byteBuffer = digest.digest();
			data = hex(byteBuffer);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	private static String hex(byte buf[]) {
		StringBuilder strbuf = new StringBuilder();
		// Each byte adds exactly two characters, e.g. byte -1 masks to 0xff, OR 0x100 gives 0x1ff,
		// hex "1ff", kept "ff"; byte 0x0A gives "10a", kept "0a".
		for (int i = 0; i < buf.length; i++) {
			strbuf.append(Integer.toHexString((buf[i] & 0xff) | 0x100)// 每一个byte做& 0xff运算，
																			// 抹去高位的1，
					.substring(1, 3));// 和 0x100做 | 运算，保证每个byte输出两位十六进制
		}
		return strbuf.toString();
	}

	public static String md5(String input) {
		return encrypt(input, "md5");
	}

	public static String sha(String input) {

		return encrypt(input, "sha");
	}

}
