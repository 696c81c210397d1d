package com.meltatia.sdk.util;

public class StringUtility {

	/**
	 * The first length bytes as hex, e.g. "1D 6B 49".
	 */
	public static String ByteArrayToString(byte[] data, int length) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			if (i > 0) sb.append(' ');
			sb.append(String.format("%02X", data[i] & 0xFF));
		}
		return sb.toString();
	}
}
