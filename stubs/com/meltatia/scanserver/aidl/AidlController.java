// Stand-in for WizarPOS's scan service client (AidlController): connects the listener to the terminal's scan service (here the stand-in IScanService).
package com.meltatia.scanserver.aidl;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

public class AidlController {
	private static AidlController instance;

	public static synchronized AidlController getInstance() {
		if (instance == null) {
			instance = new AidlController();
		}
		return instance;
	}

	/** Hands the listener the scan service and the connection that holds it. */
	public void startScanService(Context context, IAIDLListener listener) {
		ServiceConnection conn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		};
		Log.d("AidlController", "scan service connected");
		listener.serviceConnected(new IScanService.Service(), conn);
	}
}
