// Stand-in for the MobiIOT printer service's AtService (AIDL of the on-device service): records what it is asked to print.
package printservice;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public interface AtService extends IInterface {

    void printText(String text, int size, int arg2, int arg3, int arg4, boolean bold, boolean arg6) throws RemoteException;

    void printBitmap(Bitmap bitmap) throws RemoteException;

    /** The service's binder: records each job in {@link #printed} and logs it. */
    class Stub extends Binder implements AtService {
        private static final String TAG = "AtService";

        /** What the service was asked to print, in order: "text:...", "bitmap:WxH". */
        public static final List<String> printed = Collections.synchronizedList(new ArrayList<>());

        public static AtService asInterface(IBinder obj) {
            return (AtService) obj;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public void printText(String text, int size, int arg2, int arg3, int arg4, boolean bold, boolean arg6) throws RemoteException {
            record("text:" + text, "size=" + size + " bold=" + bold + " args=" + arg2 + "," + arg3 + "," + arg4 + "," + arg6);
        }

        @Override
        public void printBitmap(Bitmap bitmap) throws RemoteException {
            record("bitmap:" + bitmap.getWidth() + "x" + bitmap.getHeight(), "");
        }

        private static void record(String entry, String style) {
            printed.add(entry);
            Log.d(TAG, entry + " " + style);
        }
    }
}
