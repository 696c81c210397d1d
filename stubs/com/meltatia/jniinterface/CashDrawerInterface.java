// Stand-in for WizarPOS's native cash drawer interface (JNI to the drawer): counts the kicks it is asked for.
package com.meltatia.jniinterface;

import android.util.Log;

public class CashDrawerInterface {
	private static final String TAG = "CashDrawerInterface";
	/** How many times the drawer was kicked out. */
	public static int kicks = 0;
	private static boolean opened = false;

	public static synchronized int open() {
		if (opened) return -1;
		opened = true;
		return 0;
	}

	public static synchronized int close() {
		if (!opened) return -1;
		opened = false;
		return 0;
	}

	public static synchronized int kickOut() {
		if (!opened) return -1;
		kicks++;
		Log.d(TAG, "kickOut " + kicks);
		return 0;
	}
}
