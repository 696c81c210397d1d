/*
 * Binder IPC contract for a remote signing service with two calls: sign(data, mode), which returns
 * a parcelable result or null, and cancelRequest(), which returns an int. Stub is the service-side
 * base class: onTransact checks the interface token, unpacks arguments in a fixed order and
 * dispatches on the transaction code. Proxy is the client side. It writes the token and the
 * arguments in that same order and reads the reply. If transact reports the call unhandled, it
 * uses a process-wide default implementation when one is set. asInterface picks the local object
 * when caller and service share a process, and a Proxy otherwise.
 */
package com.meltatia.signature.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISignatureService extends IInterface {
    int cancelRequest() throws RemoteException;

    SignatureResult sign(String data, int mode) throws RemoteException;

    public abstract static class Stub extends Binder implements ISignatureService {
        /**
         * Written by the proxy as the interface token and checked by enforceInterface on the
         * service side, so both sides must use the same string.
         */
        private static final String DESCRIPTOR = "com.meltatia.signature.aidl.ISignatureService";
        /**
         * These codes must match on both ends; a mismatched code falls through to Binder's own
         * onTransact.
         */
        static final int TRANSACTION_cancelRequest = 2;
        static final int TRANSACTION_sign = 1;

        public Stub() {
            // Registering the descriptor lets queryLocalInterface return this object directly for
            // callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ISignatureService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
                // In-process callers get the real object and skip parceling; a remote binder gets
                // wrapped in a fresh Proxy.
                return localInterface instanceof ISignatureService ? (ISignatureService)localInterface : new Proxy(binder);
            }
        }

        public static ISignatureService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        public static boolean setDefaultImpl(ISignatureService impl) {
            // The default can be set only once and never to null; any later attempt returns false
            // and leaves the first one in place.
            if (Proxy.sDefaultImpl == null && impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            SignatureResult signatureResult;
            if (code != TRANSACTION_sign) {
                int cancelResult;
                if (code != TRANSACTION_cancelRequest) {
                    if (code != INTERFACE_TRANSACTION) {
                        return super.onTransact(code, data, reply, flags);
                    } else {
                        // Answers Binder's descriptor query without checking a token.
                        reply.writeString(DESCRIPTOR);
                        return true;
                    }
                } else {
                    data.enforceInterface(DESCRIPTOR);
                    cancelResult = this.cancelRequest();
                    reply.writeNoException();
                    reply.writeInt(cancelResult);
                    return true;
                }
            } else {
                data.enforceInterface(DESCRIPTOR);
                // Reads the string before the int, matching the order Proxy.sign writes them.
                signatureResult = this.sign(data.readString(), data.readInt());
                reply.writeNoException();
                if (signatureResult != null) {
                    // The leading 1 or 0 flag lets a null result cross the boundary; the second
                    // argument 1 is PARCELABLE_WRITE_RETURN_VALUE.
                    reply.writeInt(1);
                    signatureResult.writeToParcel(reply, 1);
                } else {
                    reply.writeInt(0);
                }

                return true;
            }
        }

        private static class Proxy implements ISignatureService {
            public static ISignatureService sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public int cancelRequest() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                int result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A false return from transact with a default set means the remote did not
                    // handle the call, so the default answers instead. Without a default, the
                    // reply is read as usual.
                    if (this.mRemote.transact(TRANSACTION_cancelRequest, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        // Rethrows on this side any exception the service recorded with
                        // writeNoException's counterpart.
                        reply.readException();
                        result = reply.readInt();
                        return result;
                    }

                    result = Stub.getDefaultImpl().cancelRequest();
                } finally {
                    // Recycling in finally returns both parcels to the pool even when
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public SignatureResult sign(String content, int mode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                SignatureResult result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(content);
                    data.writeInt(mode);
                    if (this.mRemote.transact(TRANSACTION_sign, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        // A 0 flag means the service returned null, so no parcelable follows.
                        if (reply.readInt() != 0) {
                            result = SignatureResult.CREATOR.createFromParcel(reply);
                            return result;
                        }

                        result = null;
                        return result;
                    }

                    result = Stub.getDefaultImpl().sign(content, mode);
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }
        }
    }

    /**
     * No-op implementation: cancelRequest gives 0, sign gives null, and there is no binder.
     */
    public static class Default implements ISignatureService {
        public IBinder asBinder() {
            return null;
        }

        public int cancelRequest() {
            return 0;
        }

        public SignatureResult sign(String data, int mode) {
            return null;
        }
    }
}
