// Stand-in for WizarPOS's native printer interface (JNI to the thermal printer): records the bytes it is asked to print.
package com.meltatia.jniinterface;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PrinterInterface {
	private static final String TAG = "PrinterInterface";
	/** Every write, in order, as the bytes received. */
	public static final List<byte[]> written = Collections.synchronizedList(new ArrayList<byte[]>());
	private static boolean opened = false;

	public static synchronized int open() {
		if (opened) return -1;
		opened = true;
		Log.d(TAG, "open");
		return 0;
	}

	public static synchronized int close() {
		if (!opened) return -1;
		opened = false;
		Log.d(TAG, "close");
		return 0;
	}

	public static synchronized int begin() {
		return opened ? 0 : -1;
	}

	public static synchronized int end() {
		return opened ? 0 : -1;
	}

	public static synchronized int write(byte[] data, int length) {
		if (!opened) return -1;
		byte[] bytes = new byte[length];
		System.arraycopy(data, 0, bytes, 0, length);
		written.add(bytes);
		Log.d(TAG, "write " + length + " bytes: " + readable(bytes));
		return length;
	}

	/** The stand-in printer has nothing to answer: no byte is read. */
	public static synchronized int read(byte[] buffer, int maxLength, int timeout) {
		return opened ? 0 : -1;
	}

	/** 1 while the printer is open and ready. */
	public static synchronized int queryStatus() {
		return opened ? 1 : -1;
	}

	/** The stand-in has no battery to measure. */
	public static int queryVoltage(int[] data1, int[] data2) {
		return -1;
	}

	private static String readable(byte[] bytes) {
		if (bytes.length >= 8 && bytes[0] == 0x1D && bytes[1] == 0x76 && bytes[2] == 0x30) {
			return "raster " + ((bytes[4] & 0xFF) + ((bytes[5] & 0xFF) << 8)) * 8 + "x"
					+ ((bytes[6] & 0xFF) + ((bytes[7] & 0xFF) << 8));
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			if (b >= 0x20 && b < 0x7F) sb.append((char) b);
			else sb.append(String.format("[%02X]", b & 0xFF));
		}
		return sb.toString();
	}
}
