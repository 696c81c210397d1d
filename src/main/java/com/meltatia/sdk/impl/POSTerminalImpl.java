package com.meltatia.sdk.impl;

import android.content.Context;
import android.os.Build;

import com.meltatia.POSTerminal;
import com.meltatia.TerminalSpec;
import com.meltatia.sdk.printer.impl.PrinterDeviceImpl;
import com.meltatia.sdk.util.Debug;

public class POSTerminalImpl extends POSTerminal {
	private static POSTerminalImpl instance;
	private static Context context;

	private POSTerminalImpl() {
	}

	public static synchronized POSTerminal getInstance(Context ctx) {
		if (instance == null) {
			instance = new POSTerminalImpl();
		}
		context = ctx.getApplicationContext();
		return instance;
	}

	public static Context getAndoridContext() {
		return context;
	}

	@Override
	public Object getDevice(String deviceName) {
		Debug.debug("getDevice " + deviceName);
		if ("meltatia.device.printer".equals(deviceName)) {
			return PrinterDeviceImpl.getInstance();
		}
		return null;
	}

	@Override
	public TerminalSpec getTerminalSpec() {
		// The serial number is read from the terminal each time.
		return new TerminalSpec(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Build.getSerial() : Build.SERIAL);
	}
}
