// Stand-in for WizarPOS's scan service client listener (IAIDLListener): told when the scan service is connected.
package com.meltatia.scanserver.aidl;

import android.content.ServiceConnection;

public interface IAIDLListener {
	void serviceConnected(Object service, ServiceConnection conn);
}
