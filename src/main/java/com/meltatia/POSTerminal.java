package com.meltatia;

import android.content.Context;

import com.meltatia.sdk.impl.POSTerminalImpl;

/**
 * Entry point of the terminal SDK: gives the devices of the terminal and its spec.
 */
public abstract class POSTerminal {

	public static POSTerminal getInstance(Context context) {
		return POSTerminalImpl.getInstance(context);
	}

	/**
	 * "meltatia.device.printer" gives the PrinterDevice; other names give null.
	 */
	public abstract Object getDevice(String deviceName);

	public abstract TerminalSpec getTerminalSpec();
}
