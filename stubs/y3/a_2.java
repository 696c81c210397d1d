// Stand-in for WizarPOS's APN manager service (on-device AIDL): keeps the APNs it is given and selects only one it holds.
package y3;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public interface a_2 extends IInterface {

    /** Adds (or replaces, by name) an APN; answers its position in the list. */
    String u(String name, String apn, String mcc, String mnc);

    /** Selects the APN of that name; false when no such APN is held. */
    boolean M(String name);

    class a_3 extends Binder implements a_2 {
        private static final String TAG = "APNManagerService";

        /** The APNs held, by name: {apn, mcc, mnc}. */
        public final Map<String, String[]> apns = new LinkedHashMap<>();
        /** The name of the selected APN, "" while none is. */
        public String selected = "";

        public static a_2 v0(IBinder binder) {
            return (a_2) binder;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public synchronized String u(String name, String apn, String mcc, String mnc) {
            apns.put(name, new String[]{apn, mcc, mnc});
            Log.d(TAG, "add " + name + " apn:" + apn + " mcc:" + mcc + " mnc:" + mnc);
            return String.valueOf(new ArrayList<>(apns.keySet()).indexOf(name));
        }

        @Override
        public synchronized boolean M(String name) {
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
