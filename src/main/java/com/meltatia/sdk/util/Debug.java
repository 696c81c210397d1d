package com.meltatia.sdk.util;

import android.util.Log;

public class Debug {
	private static final String TAG = "meltatia";

	public static void debug(String message) {
		Log.d(TAG, message);
	}
}
