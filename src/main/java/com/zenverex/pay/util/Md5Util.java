/*
 * Hashes a string with MD5 and returns the 32-character hex text; any failure is rethrown
 * unchecked.
 */
package com.zenverex.pay.util;

import java.security.MessageDigest;

public class Md5Util {

	// lower-case hex md5 of the UTF-8 bytes
	public static String md5(String string) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// The mask makes a byte of -1 read as 255, printed as ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
