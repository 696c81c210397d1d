// Stand-in for WizarPOS's API adapter service (on-device AIDL service of D3/W22 terminals): records the bytes it is asked to print.
package com.meltatia.apiadapter.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public interface IApiAdapterService extends IInterface {
	int open(IBinder token) throws RemoteException;

	int write(byte[] data, int length) throws RemoteException;

	int queryStatus() throws RemoteException;

	int close() throws RemoteException;

	int kickOut() throws RemoteException;

	/** The service side; a host serves one through bindService. */
	class Stub extends Binder implements IApiAdapterService {
		/** Every write, in order, as the bytes received. */
		public final List<byte[]> written = Collections.synchronizedList(new ArrayList<byte[]>());
		private boolean opened = false;

		public static IApiAdapterService asInterface(IBinder binder) {
			return (IApiAdapterService) binder;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public int open(IBinder token) {
			opened = true;
			return 0;
		}

		@Override
		public int write(byte[] data, int length) {
			if (!opened) return -1;
			byte[] bytes = new byte[length];
			System.arraycopy(data, 0, bytes, 0, length);
			written.add(bytes);
			Log.d("IApiAdapterService", "write " + length + " bytes");
			return length;
		}

		/** 0 while the printer is open and ready. */
		@Override
		public int queryStatus() {
			return opened ? 0 : -1;
		}

		@Override
		public int close() {
			if (!opened) return -1;
			opened = false;
			return 0;
		}

		@Override
		public int kickOut() {
			Log.d("IApiAdapterService", "kickOut");
			return 0;
		}
	}
}
