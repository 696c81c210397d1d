// Stand-in for WizarPOS's native cash drawer interface (JNI to the drawer): counts the kicks it is asked for.
package com.meltatia.jniinterface;

import android.util.Log;

public class CashDrawerInterface {
	private static final String TAG = "CashDrawerInterface";
	/** How many times the drawer was kicked out. */
	public static int kicks = 0;

	public static int open() {
		return 0;
	}

	public static int close() {
		return 0;
	}

	public static synchronized int kickOut() {
		kicks++;
		Log.d(TAG, "kickOut " + kicks);
		return 0;
	}
}
