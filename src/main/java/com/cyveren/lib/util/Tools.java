/*
 * String helpers: a blank check and an MD5 hex digest, used for cache file names and cache keys.
 */
package com.cyveren.lib.util;

import java.security.MessageDigest;

public class Tools {

	/**
	 * True for null, "" and text of spaces only.
	 */
	public static boolean isEmptyString(String s) {
		return s == null || s.trim().length() == 0;
	}

	/**
	 * MD5 of the UTF-8 bytes as 32 lower-case hex digits.
	 */
	public static String MD5encode(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("utf-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest)
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			// Any failure, including a null s, comes out as an unchecked RuntimeException.
			throw new RuntimeException(e);
		}
	}
}
