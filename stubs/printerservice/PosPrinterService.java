// Stand-in for the POS2Connect V9 receipt service's PosPrinterService (AIDL of the on-device service): records what it is asked to print.
package printerservice;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public interface PosPrinterService extends IInterface {

    void setAlignment(int alignment) throws RemoteException;

    void setBold(boolean bold) throws RemoteException;

    void setFontSize(int size) throws RemoteException;

    void printText(String text) throws RemoteException;

    void printBitmap(Bitmap bitmap) throws RemoteException;

    void printBarcode(String data, int arg1, int arg2) throws RemoteException;

    void feedLines(int lines) throws RemoteException;

    /** The service's binder: records each job in {@link #printed} and logs it. */
    class Stub extends Binder implements PosPrinterService {
        private static final String TAG = "PosPrinterService";

        /** What the service was asked to print, in order: "text:...", "bitmap:WxH", "barcode:...", "feed:N". */
        public static final List<String> printed = Collections.synchronizedList(new ArrayList<>());

        private int alignment = 0;
        private boolean bold = false;
        private int size = 0;

        public static PosPrinterService asInterface(IBinder obj) {
            // Casts the binder straight to this interface. A generated AIDL stub gives the local
            // object or wraps a remote binder in a proxy, so here any binder not of this class
            // throws ClassCastException.
            return (PosPrinterService) obj;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public void setAlignment(int alignment) throws RemoteException {
            this.alignment = alignment;
        }

        @Override
        public void setBold(boolean bold) throws RemoteException {
            this.bold = bold;
        }

        @Override
        public void setFontSize(int size) throws RemoteException {
            this.size = size;
        }

        @Override
        public void printText(String text) throws RemoteException {
            record("text:" + text, "size=" + size + " bold=" + bold + " align=" + alignment);
        }

        @Override
        public void printBitmap(Bitmap bitmap) throws RemoteException {
            record("bitmap:" + bitmap.getWidth() + "x" + bitmap.getHeight(), "align=" + alignment);
        }

        @Override
        public void printBarcode(String data, int arg1, int arg2) throws RemoteException {
            record("barcode:" + data, "args=" + arg1 + "," + arg2 + " align=" + alignment);
        }

        @Override
        public void feedLines(int lines) throws RemoteException {
            record("feed:" + lines, "");
        }

        private static void record(String entry, String style) {
            printed.add(entry);
            Log.d(TAG, entry + " " + style);
        }
    }
}
