package com.meltatia.sdk.util;

public class ByteConvert2 {

	/**
	 * The first length bytes of data.
	 */
	public static byte[] subByteArray(byte[] data, int length) {
		byte[] result = new byte[length];
		System.arraycopy(data, 0, result, 0, length);
		return result;
	}
}
