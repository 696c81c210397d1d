// Stand-in for the iPOS printer service's IPosPrinterCallback (AIDL of the on-device service): how the service reports results.
package com.iposprinter.iposprinterservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPosPrinterCallback extends IInterface {

    void onRunResult(boolean isSuccess) throws RemoteException;

    void onReturnString(String result) throws RemoteException;

    abstract class Stub extends Binder implements IPosPrinterCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
