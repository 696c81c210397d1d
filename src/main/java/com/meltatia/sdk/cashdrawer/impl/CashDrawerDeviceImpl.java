/*
 * Drives a cash drawer through one of two back ends chosen by the device model: on the D3 model it
 * binds an Android service and kicks the drawer over that binder, and on other models it calls the
 * native CashDrawerInterface functions. getInstance creates the single instance and reads the
 * model, and open must come before kickOut and close, both of which go through checkNotOpened. On
 * D3 the service reference arrives later through AdapterConnection, so checkNotOpened waits for it
 * before use. A negative result from either back end is turned into an exception by
 * throwsExceptionByErrorResult.
 */
package com.meltatia.sdk.cashdrawer.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.meltatia.DeviceException;
import com.meltatia.apiadapter.aidl.IApiAdapterService;
import com.meltatia.cashdrawer.CashDrawerDevice;
import com.meltatia.jniinterface.CashDrawerInterface;
import com.meltatia.sdk.common.Common;
import com.meltatia.sdk.impl.AbstractDevice;
import com.meltatia.sdk.impl.POSTerminalImpl;
import com.meltatia.sdk.util.Debug;

import lombok.SneakyThrows;

public class CashDrawerDeviceImpl extends AbstractDevice implements CashDrawerDevice {
    /**
     * Static and set only on the first getInstance call, so until then it is empty and every
     * method takes the native branch.
     */
    private static String model = "";
    private static CashDrawerDevice instance;
    private final String PACKAGE_NAME = "com.wizarpos.apiadapter";
    private final String SERVICE_NAME = "com.wizarpos.apiadapter.service.MainService";

    protected CashDrawerDeviceImpl() {
    }

    /**
     * Its onServiceConnected stores the binder proxy in apiAdapterService, and
     * onServiceDisconnected leaves that field unchanged.
     */
    private class AdapterConnection implements ServiceConnection {
        public void onServiceConnected(ComponentName name, final IBinder service) {
            try {
                Debug.debug("<<<<<api adapter " + "AdapterConnection onServiceConnected + service="
                        + service.getInterfaceDescriptor());
                apiAdapterService = IApiAdapterService.Stub.asInterface(service);
                Debug.debug("api adapter onServiceConnected IApiAdapterService = " + apiAdapterService + ">>>>>");
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        public void onServiceDisconnected(ComponentName name) {
        }
    }

    @Override
    public void open() {
        // Uses ID 0 as the default ID.
        open(0);
    }

    @Override
    public synchronized void open(int currentID) {
        Debug.debug("<<<<<cashdrawer open");
        checkDefaultID(currentID);
        checkOpened();
        if (model.equalsIgnoreCase("D3")) {
            // Set before binding because bindAdapterAidl throws when isOpened is false.
            isOpened = true;
            bindAdapterAidl();
        } else {
            // The drawer counts as opened only when the native open returns zero or more.
            int result = CashDrawerInterface.open();
            if (result < 0) {
                throwsExceptionByErrorResult(result);
            } else {
                isOpened = true;
                this.currentID = currentID;
            }
        }
        Debug.debug("cashdrawer open>>>>>");
    }

    @Override
    public synchronized void close() {
        Debug.debug("<<<<<cashdrawer close");
        checkNotOpened();
        // Cleared before the back-end call, so a failed native close still leaves the device
        // marked closed.
        isOpened = false;
        if (model.equalsIgnoreCase("D3")) {
            Context mContext = POSTerminalImpl.getAndoridContext();
            // Unbinds the same connection object that open bound, which is kept in apiAdapterConn.
            mContext.unbindService(apiAdapterConn);
        } else {
            int result = CashDrawerInterface.close();
            if (result < 0) {
                throwsExceptionByErrorResult(result);
            }
        }
        Debug.debug("cashdrawer close>>>>>");
    }

    @Override
    public void cancelRequest() throws DeviceException {
        throw new DeviceException(-2);// -2 is not support the method or
                                      // argument.
    }

    @Override
    public int queryStatus() throws DeviceException {
        throw new DeviceException(-2);// -2 is not support the method or
                                      // argument.
    }

    @Override
    public void kickOut() {
        Debug.debug("<<<<<cashdrawer kickout");
        checkNotOpened();
        // If the remote call throws RemoteException, the result stays -1 and is reported as that
        // error code.
        int result = -1;
        if (model.equalsIgnoreCase("D3")) {
            try {
                result = apiAdapterService.kickOut();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            if (result < 0) {
                throwsExceptionByErrorResult(result);
            }
        } else {
            result = CashDrawerInterface.kickOut();
            if (result < 0) {
                // A native failure marks the drawer closed, so the next open passes checkOpened,
                // while a D3 failure leaves it open.
                isOpened = false;
                throwsExceptionByErrorResult(result);
            }
        }
        Debug.debug("cashdrawer kickout>>>>>");
    }

    private IApiAdapterService apiAdapterService;
    private AdapterConnection apiAdapterConn;

    @SneakyThrows
    private void bindAdapterAidl() {
        Debug.debug("<<<<<api adapter " + "bindPrinterAidl");
        Context mContext = POSTerminalImpl.getAndoridContext();
        Intent intent = new Intent();
        intent.setClassName(PACKAGE_NAME, SERVICE_NAME);
        mContext.startService(intent);
        // The connection is created once and reused on later opens, so close always unbinds the
        // connection that was bound.
        if (apiAdapterConn == null)
            apiAdapterConn = new AdapterConnection();
        mContext.bindService(intent, apiAdapterConn, Context.BIND_AUTO_CREATE);
        // Binding is asynchronous: the service is set later by onServiceConnected, and
        // checkNotOpened waits for it before a D3 kick-out.
        if (!this.isOpened)
            throw new DeviceException(-6, "bind IApiAdapterService failed,IApiAdapterService ="
                    + apiAdapterService);
        Debug.debug("api adapter " + "bindPrinterAidl>>>>>");
    }

    public static CashDrawerDevice getInstance() {
        // The instance is created on first use without locking, and the model is read only at that
        // point.
        if (instance == null) {
            instance = new CashDrawerDeviceImpl();
            model = Common.getModel();
        }
        return instance;
    }

    @Override
    @SneakyThrows
    public void checkNotOpened() {
        super.checkNotOpened();
        // Only the D3 model talks to the adapter service
        if (model.equalsIgnoreCase("D3") && apiAdapterService == null) {
            // Waits once and then checks the reference again, throwing error -2 if the service
            // still has not connected.
            waitUntilNotifyOrTimeout(3000);
            if (apiAdapterService == null)
                throw new DeviceException(-2, "bind FpService failed,FpService ="
                        + apiAdapterService);
        }
    }
}
