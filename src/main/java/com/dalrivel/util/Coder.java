/*
 * Builds random strings from a 62-character alphabet of letters and digits.
 */
package com.dalrivel.util;

import java.util.Random;

public class Coder {
	private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

	/** A random string of len letters and digits. */
	public static String createRandomCharData(int len) {
		Random random = new Random();
		StringBuilder sb = new StringBuilder(len);
		for (int i = 0; i < len; i++) {
			// Each character is drawn on its own. A len of 0 gives an empty string, and a negative
			// len makes the StringBuilder constructor throw.
			sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
		}
		return sb.toString();
	}
}
