// Stand-in for WizarPOS's scan service (on-device AIDL service): scans the value the run sets in System property printer_manager.scan_value.
package com.meltatia.scanserver.aidl;

import android.os.RemoteException;
import android.util.Log;

public interface IScanService {
	ScanResult scanBarcode(ScanParameter parameter) throws RemoteException;

	/** The service side: the scanner reads what the run put before it. */
	class Service implements IScanService {
		@Override
		public ScanResult scanBarcode(ScanParameter parameter) {
			String text = System.getProperty("printer_manager.scan_value");
			Log.d("IScanService", "scanBarcode " + parameter + " -> " + text);
			return new ScanResult(text);
		}
	}
}
