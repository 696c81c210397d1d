// Stand-in for WizarPOS's APN manager service (on-device AIDL): keeps the APNs it is given and selects only one it holds.
package com.wizarpos.wizarviewagentassistant;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public interface IAPNManagerService extends IInterface {

    /** Adds (or replaces, by name) an APN; answers its position in the list. */
    String addAPN(String name, String apn, String mcc, String mnc);

    /** Selects the APN of that name; false when no such APN is held. */
    boolean selectAPN(String name);

    class Stub extends Binder implements IAPNManagerService {
        private static final String TAG = "APNManagerService";

        /** The APNs held, by name: {apn, mcc, mnc}. */
        public final Map<String, String[]> apns = new LinkedHashMap<>();
        /** The name of the selected APN, "" while none is. */
        public String selected = "";

        public static IAPNManagerService asInterface(IBinder binder) {
            return (IAPNManagerService) binder;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public synchronized String addAPN(String name, String apn, String mcc, String mnc) {
            apns.put(name, new String[]{apn, mcc, mnc});
            Log.d(TAG, "add " + name + " apn:" + apn + " mcc:" + mcc + " mnc:" + mnc);
            return String.valueOf(new ArrayList<>(apns.keySet()).indexOf(name));
        }

        @Override
        public synchronized boolean selectAPN(String name) {
            if (!apns.containsKey(name)) {
                Log.d(TAG, "select " + name + ": not held");
                return false;
            }
            selected = name;
            Log.d(TAG, "select " + name);
            return true;
        }
    }
}
