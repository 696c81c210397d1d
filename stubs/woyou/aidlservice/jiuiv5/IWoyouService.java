// Stand-in for Sunmi's IWoyouService (AIDL of the on-device woyou printer service): records what it is asked to print.
package woyou.aidlservice.jiuiv5;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public interface IWoyouService extends IInterface {

    void printerInit(ICallback callback) throws RemoteException;

    int getPrinterPaper() throws RemoteException;

    void setAlignment(int alignment, ICallback callback) throws RemoteException;

    void printTextWithFont(String text, String typeface, float fontsize, ICallback callback) throws RemoteException;

    void printBitmap(Bitmap bitmap, ICallback callback) throws RemoteException;

    void lineWrap(int n, ICallback callback) throws RemoteException;

    void sendRAWData(byte[] data, ICallback callback) throws RemoteException;

    /**
     * The service's binder: records each job in {@link #printed} and logs it. The paper it reports
     * is the setting printer_manager.sunmi.paper (0 when unset).
     */
    class Stub extends Binder implements IWoyouService {
        private static final String TAG = "IWoyouService";

        /** What the service was asked to print, in order: "text:...", "bitmap:WxH", "feed:N", "raw:HEX". */
        public static final List<String> printed = Collections.synchronizedList(new ArrayList<>());

        private int alignment = 0;

        public static IWoyouService asInterface(IBinder obj) {
            // Casts the binder straight to the interface, where a generated AIDL stub would wrap a
            // remote binder in a proxy, so a binder of another class throws ClassCastException.
            return (IWoyouService) obj;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public void printerInit(ICallback callback) throws RemoteException {
            // Every method here ignores its callback, while Sunmi's service reports each call's
            // result to a callback that is not null.
            alignment = 0;
            Log.d(TAG, "printerInit");
        }

        @Override
        public int getPrinterPaper() throws RemoteException {
            return Integer.getInteger("printer_manager.sunmi.paper", 0);
        }

        @Override
        public void setAlignment(int alignment, ICallback callback) throws RemoteException {
            this.alignment = alignment;
        }

        @Override
        public void printTextWithFont(String text, String typeface, float fontsize, ICallback callback) throws RemoteException {
            record("text:" + text, "size=" + fontsize + " align=" + alignment);
        }

        @Override
        public void printBitmap(Bitmap bitmap, ICallback callback) throws RemoteException {
            record("bitmap:" + bitmap.getWidth() + "x" + bitmap.getHeight(), "align=" + alignment);
        }

        @Override
        public void lineWrap(int n, ICallback callback) throws RemoteException {
            record("feed:" + n, "");
        }

        @Override
        public void sendRAWData(byte[] data, ICallback callback) throws RemoteException {
            StringBuilder hex = new StringBuilder();
            for (byte b : data) {
                hex.append(String.format("%02x", b));
            }
            record("raw:" + hex, "");
        }

        private static void record(String entry, String style) {
            printed.add(entry);
            Log.d(TAG, entry + " " + style);
        }
    }
}
