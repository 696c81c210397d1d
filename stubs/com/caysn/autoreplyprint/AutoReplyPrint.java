// Stand-in for Caysn's AutoReplyPrint (JNA binding of the printer SDK; no native library is loaded): records what it is asked to print.
package com.caysn.autoreplyprint;

import android.graphics.Bitmap;
import android.util.Log;

import com.sun.jna.Callback;
import com.sun.jna.Library;
import com.sun.jna.Pointer;
import com.sun.jna.WString;
import com.sun.jna.ptr.IntByReference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Printers on the network: System property printer_manager.discovered_printers, entries "ip/mac"
 * separated by commas (an entry without "/" is both). USB printers: printer_manager.usb_printers,
 * names separated by commas. What was printed, in order: {@link #printed}.
 */
public interface AutoReplyPrint extends Library {

    List<String> printed = Collections.synchronizedList(new ArrayList<String>());

    AutoReplyPrint INSTANCE = new Device();

    interface CP_OnNetPrinterDiscovered_Callback extends Callback {
        void CP_OnNetPrinterDiscovered(String systemCode, String ip, String mac, String version, Pointer context);
    }

    int CP_Port_EnumNetPrinter(int timeout, IntByReference cancel, CP_OnNetPrinterDiscovered_Callback callback, Pointer context);

    Pointer CP_Port_OpenTcp(String localIp, String ip, short port, int timeout, int autoReplyMode);

    Pointer CP_Port_OpenUsb(String name, int autoReplyMode);

    boolean CP_Port_IsConnectionValid(Pointer h);

    boolean CP_Port_Close(Pointer h);

    boolean CP_Pos_ResetPrinter(Pointer h);

    boolean CP_Pos_SetMultiByteMode(Pointer h);

    boolean CP_Pos_SetMultiByteEncoding(Pointer h, int encoding);

    boolean CP_Pos_SetAlignment(Pointer h, int alignment);

    boolean CP_Pos_SetTextScale(Pointer h, int widthScale, int heightScale);

    boolean CP_Pos_SetTextBold(Pointer h, int bold);

    boolean CP_Pos_SetBarcodeUnitWidth(Pointer h, int width);

    boolean CP_Pos_PrintTextInUTF8(Pointer h, WString text);

    boolean CP_Pos_PrintQRCode(Pointer h, int version, int ecLevel, String data);

    boolean CP_Pos_FeedLine(Pointer h, int lines);

    boolean CP_Pos_FeedAndHalfCutPaper(Pointer h);

    class CP_Port_EnumUsb_Helper {
        public static String[] EnumUsb() {
            return Device.setting("printer_manager.usb_printers");
        }
    }

    class CP_Pos_PrintRasterImageFromData_Helper {
        /**
         * Only the width and height are recorded and the bitmap is never read; the SDK sends the
         * image to the printer.
         */
        public static boolean PrintRasterImageFromBitmap(Pointer h, int width, int height, Bitmap bitmap, int binarization, int compression) {
            return ((Device) INSTANCE).record(h, "bitmap:" + width + "x" + height);
        }
    }

    /** The printers a run sets: ports are handles to them, each print call is recorded. */
    class Device implements AutoReplyPrint {
        private static final String TAG = "AutoReplyPrint";
        private final Map<Pointer, String> ports = new ConcurrentHashMap<>();
        private final AtomicLong nextPort = new AtomicLong(1);

        static String[] setting(String name) {
            String value = System.getProperty(name, "");
            return value.isEmpty() ? new String[0] : value.split(",");
        }

        boolean record(Pointer h, String what) {
            if (!CP_Port_IsConnectionValid(h)) return false;
            Log.d(TAG, ports.get(h) + " " + what);
            printed.add(what);
            return true;
        }

        private Pointer open(String port) {
            Pointer h = new Pointer(nextPort.getAndIncrement());
            ports.put(h, port);
            record(h, "open:" + port);
            return h;
        }

        /**
         * Here the timeout and cancel flag are ignored, and the callback fires at once for each
         * listed entry; the SDK instead searches the network until the timeout ends.
         */
        public int CP_Port_EnumNetPrinter(int timeout, IntByReference cancel, CP_OnNetPrinterDiscovered_Callback callback, Pointer context) {
            String[] found = setting("printer_manager.discovered_printers");
            for (String entry : found) {
                String[] ipMac = entry.split("/");
                callback.CP_OnNetPrinterDiscovered(null, ipMac[0], ipMac[ipMac.length - 1], null, context);
            }
            return found.length;
        }

        /**
         * Only an ip listed in printer_manager.discovered_printers opens, and every other ip gives
         * Pointer.NULL; the SDK instead tries a real TCP connection to the address given.
         */
        public Pointer CP_Port_OpenTcp(String localIp, String ip, short port, int timeout, int autoReplyMode) {
            for (String entry : setting("printer_manager.discovered_printers")) {
                if (entry.split("/")[0].equals(ip)) return open("tcp " + ip + ":" + port);
            }
            return Pointer.NULL;
        }

        public Pointer CP_Port_OpenUsb(String name, int autoReplyMode) {
            for (String usb : setting("printer_manager.usb_printers")) {
                if (usb.equals(name)) return open("usb " + name);
            }
            return Pointer.NULL;
        }

        public boolean CP_Port_IsConnectionValid(Pointer h) {
            return h != null && ports.containsKey(h);
        }

        public boolean CP_Port_Close(Pointer h) {
            return record(h, "close") && ports.remove(h) != null;
        }

        public boolean CP_Pos_ResetPrinter(Pointer h) {
            return CP_Port_IsConnectionValid(h);
        }

        public boolean CP_Pos_SetMultiByteMode(Pointer h) {
            return CP_Port_IsConnectionValid(h);
        }

        public boolean CP_Pos_SetMultiByteEncoding(Pointer h, int encoding) {
            return CP_Port_IsConnectionValid(h);
        }

        public boolean CP_Pos_SetAlignment(Pointer h, int alignment) {
            return CP_Port_IsConnectionValid(h);
        }

        public boolean CP_Pos_SetTextScale(Pointer h, int widthScale, int heightScale) {
            return CP_Port_IsConnectionValid(h);
        }

        public boolean CP_Pos_SetTextBold(Pointer h, int bold) {
            return CP_Port_IsConnectionValid(h);
        }

        public boolean CP_Pos_SetBarcodeUnitWidth(Pointer h, int width) {
            return CP_Port_IsConnectionValid(h);
        }

        public boolean CP_Pos_PrintTextInUTF8(Pointer h, WString text) {
            return record(h, "text:" + text);
        }

        public boolean CP_Pos_PrintQRCode(Pointer h, int version, int ecLevel, String data) {
            return record(h, "qrcode:" + data);
        }

        public boolean CP_Pos_FeedLine(Pointer h, int lines) {
            return record(h, "feed:" + lines);
        }

        public boolean CP_Pos_FeedAndHalfCutPaper(Pointer h) {
            return record(h, "cut:half");
        }
    }
}
