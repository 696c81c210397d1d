// Stand-in for the iPOS printer service's IPosPrinterService (AIDL of the on-device service): records what it is asked to print.
package com.iposprinter.iposprinterservice;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public interface IPosPrinterService extends IInterface {

    void printerInit(IPosPrinterCallback callback) throws RemoteException;

    void setPrinterPrintAlignment(int alignment, IPosPrinterCallback callback) throws RemoteException;

    void printSpecifiedTypeText(String text, String typeface, int fontsize, IPosPrinterCallback callback) throws RemoteException;

    void printBitmap(int alignment, int bitmapSize, Bitmap mBitmap, IPosPrinterCallback callback) throws RemoteException;

    void printBarCode(String data, int symbology, int height, int width, int textposition, IPosPrinterCallback callback) throws RemoteException;

    void printQRCode(String data, int modulesize, int mErrorCorrectionLevel, IPosPrinterCallback callback) throws RemoteException;

    void printerPerformPrint(int feedlines, IPosPrinterCallback callback) throws RemoteException;

    /** The service's binder: records each job in {@link #printed} and logs it. */
    class Stub extends Binder implements IPosPrinterService {
        private static final String TAG = "IPosPrinterService";

        /** What the service was asked to print, in order: "init", "text:...", "bitmap:WxH", "barcode:...", "qr:...", "feed:N". */
        public static final List<String> printed = Collections.synchronizedList(new ArrayList<>());

        private int alignment = 0;

        /**
         * This stub only casts the binder, so a binder from another process would throw
         * ClassCastException; AIDL-generated asInterface instead wraps such a binder in a proxy.
         */
        public static IPosPrinterService asInterface(IBinder obj) {
            return (IPosPrinterService) obj;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public void printerInit(IPosPrinterCallback callback) throws RemoteException {
            alignment = 0;
            record("init", "");
        }

        @Override
        public void setPrinterPrintAlignment(int alignment, IPosPrinterCallback callback) throws RemoteException {
            this.alignment = alignment;
        }

        @Override
        public void printSpecifiedTypeText(String text, String typeface, int fontsize, IPosPrinterCallback callback) throws RemoteException {
            record("text:" + text, "typeface=" + typeface + " size=" + fontsize + " align=" + alignment);
        }

        @Override
        public void printBitmap(int alignment, int bitmapSize, Bitmap mBitmap, IPosPrinterCallback callback) throws RemoteException {
            record("bitmap:" + mBitmap.getWidth() + "x" + mBitmap.getHeight(), "align=" + alignment + " size=" + bitmapSize);
        }

        @Override
        public void printBarCode(String data, int symbology, int height, int width, int textposition, IPosPrinterCallback callback) throws RemoteException {
            record("barcode:" + data, "symbology=" + symbology + " height=" + height + " width=" + width + " align=" + alignment);
        }

        @Override
        public void printQRCode(String data, int modulesize, int mErrorCorrectionLevel, IPosPrinterCallback callback) throws RemoteException {
            record("qr:" + data, "module=" + modulesize + " ecc=" + mErrorCorrectionLevel + " align=" + alignment);
        }

        @Override
        public void printerPerformPrint(int feedlines, IPosPrinterCallback callback) throws RemoteException {
            record("feed:" + feedlines, "");
        }

        private static void record(String entry, String style) {
            printed.add(entry);
            Log.d(TAG, entry + " " + style);
        }
    }
}
