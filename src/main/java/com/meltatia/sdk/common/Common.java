package com.meltatia.sdk.common;

import android.os.Build;

public class Common {

	/**
	 * The terminal model, e.g. "WIZARPOS Q2", "D3" or "W22".
	 */
	public static String getModel() {
		return Build.MODEL;
	}
}
