// Stand-in for the WizarPOS terminal's native system interface (JNI): answers the device serial number set by the run in System property printer_manager.serial.
package com.meltatia.jniinterface;

import android.util.Log;

public class TerminalInterface {

	public static String getSerialNumber() {
		String serial = System.getProperty("printer_manager.serial");
		Log.d("TerminalInterface", "serial " + serial);
		return serial;
	}
}
