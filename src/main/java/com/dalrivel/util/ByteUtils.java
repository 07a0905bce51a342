/*
 * Turns frame bytes into hex text for sending, comparing and logging. Every method uses the same
 * per-byte format and returns "" for a null array rather than throwing.
 */
package com.dalrivel.util;

/**
 * Hex helpers for the device frames: lower-case, two digits per byte, bytes in array order.
 */
public class ByteUtils {

	/** Contiguous hex, e.g. {0x68, 0x0a} gives "680a". */
	public static String buefferToStr(byte[] buffer) {
		if (buffer == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(buffer.length * 2);
		for (byte b : buffer) {
			// Masking widens the signed byte to 0-255, so 0xff prints as "ff". %02x pads 0x0a to
			// "0a", keeping two digits per byte.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	/** Contiguous hex of boxed bytes (null entries skipped). */
	public static String buefferToStr(Byte[] buffer) {
		if (buffer == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(buffer.length * 2);
		for (Byte b : buffer) {
			if (b != null) {
				// A null entry adds nothing, so the result can be shorter than twice the array
				// length.
				sb.append(String.format("%02x", b & 0xff));
			}
		}
		return sb.toString();
	}

	/** Space-separated hex, e.g. "68 0a", for logs. */
	public static String getKongGeBf(byte[] buffer) {
		if (buffer == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(buffer.length * 3);
		for (int i = 0; i < buffer.length; i++) {
			// The separator goes before every byte but the first, so there is no trailing space.
			if (i > 0) {
				sb.append(' ');
			}
			sb.append(String.format("%02x", buffer[i] & 0xff));
		}
		return sb.toString();
	}

	/** Contiguous hex, for logs. */
	public static String bytesToHex(byte[] bytes) {
		return buefferToStr(bytes);
	}
}
