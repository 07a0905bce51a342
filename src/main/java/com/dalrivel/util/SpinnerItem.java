/*
 * Pairs a key with display text for spinners. The adapter shows the text, and GetKey reads back
 * the key of the chosen entry.
 */
package com.dalrivel.util;

/**
 * A spinner entry: a key and the text shown for it (toString, used by ArrayAdapter).
 */
public class SpinnerItem {
	private String key;
	private String value;

	public SpinnerItem(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String GetKey() {
		return key;
	}

	@Override
	public String toString() {
		return value;
	}
}
