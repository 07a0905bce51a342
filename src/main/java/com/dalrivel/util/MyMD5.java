/*
 * Hashes strings with MD5 and returns the digest as hex text.
 */
package com.dalrivel.util;

import java.security.MessageDigest;

public class MyMD5 {

	/** MD5 of the UTF-8 bytes of s, as 32 lower-case hex digits. */
	public String GetMD5Code(String s) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Padding keeps every byte at two digits, so the result is always 32 characters. A
				// null s throws inside the try and yields "".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
