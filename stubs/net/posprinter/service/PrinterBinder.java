// Stand-in for the Xprinter SDK's service binder (USB printer service): connects to a USB printer the run names and records the bytes it is asked to print.
package net.posprinter.service;

import android.content.Context;
import android.os.Binder;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * USB printers present: System property printer_manager.usb_printers, paths separated by commas.
 * Each print job's bytes, in order: {@link #printed}.
 */
public class PrinterBinder extends Binder {
    public static final List<byte[]> printed = Collections.synchronizedList(new ArrayList<byte[]>());
    private static final String TAG = "PosprinterService";
    private String usbAddress = null;

    /** Builds a print job's commands. */
    public interface ProcessData {
        List<byte[]> processDataBeforeSend();
    }

    public void connectUsb(Context context, String usbAddress, TaskCallback callback) {
        for (String path : System.getProperty("printer_manager.usb_printers", "").split(",")) {
            if (!path.isEmpty() && path.equals(usbAddress)) {
                this.usbAddress = usbAddress;
                Log.d(TAG, "connected to " + usbAddress);
                callback.onsucess();
                return;
            }
        }
        Log.d(TAG, "no USB printer at " + usbAddress);
        callback.onfailed();
    }

    public void sendData(TaskCallback callback, ProcessData processData) {
        if (usbAddress == null) {
            callback.onfailed();
            return;
        }
        ByteArrayOutputStream job = new ByteArrayOutputStream();
        for (byte[] bytes : processData.processDataBeforeSend()) {
            job.write(bytes, 0, bytes.length);
        }
        printed.add(job.toByteArray());
        Log.d(TAG, usbAddress + " printed " + job.size() + " bytes");
        callback.onsucess();
    }
}
