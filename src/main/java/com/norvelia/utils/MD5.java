/*
 * Hashes a string's UTF-8 bytes with MD5 and returns lowercase hex digits, or null when hashing
 * fails.
 */
package com.norvelia.utils;

import java.security.MessageDigest;

public class MD5 {

	/**
	 * 字符串(UTF-8)的 MD5，32位小写十六进制
	 */
	public static String MD5Encode(String origin) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(origin.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Each byte gives exactly two digits, keeping leading zeros, so 0x0f becomes "0f"
				// and the result has 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
