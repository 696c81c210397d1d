/*
 * Binder object registered under a descriptor; onTransact lets Binder handle codes above 0xFFFFFF,
 * checks the interface header for lower codes, then passes anything unhandled to onCustomTransact.
 */
package app.binder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteStub extends Binder implements IInterface {

    protected RemoteStub(String descriptor) {
        attachInterface(this, descriptor);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        boolean _result = false;
        if (code > 0xFFFFFF) {
            _result = super.onTransact(code, data, reply, flags);
        } else {
            data.enforceInterface(getInterfaceDescriptor());
        }

        // Short-circuits: onCustomTransact runs only when the Binder superclass returned false,
        // and always for codes up to 0xFFFFFF.
        return _result || onCustomTransact(code, data, reply, flags);
    }

    protected boolean onCustomTransact(int code, Parcel data, Parcel reply, int flags) {
        throw null;
    }
}
