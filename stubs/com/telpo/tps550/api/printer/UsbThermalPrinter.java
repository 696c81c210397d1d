// Stand-in for Telpo's UsbThermalPrinter (device SDK): records what it is asked to print.
package com.telpo.tps550.api.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.telpo.tps550.api.TelpoException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UsbThermalPrinter {
    private static final String TAG = "UsbThermalPrinter";

    /** What the printer was asked to print, in order: "text:...", "bitmap:WxH", "feed:N". */
    public static final List<String> printed = Collections.synchronizedList(new ArrayList<>());

    private final StringBuilder buffer = new StringBuilder();
    private boolean started = false;
    private int align = 0;
    private int textSize = 0;
    private boolean bold = false;

    public UsbThermalPrinter(Context context) {
    }

    public void start(int mode) throws TelpoException {
        started = true;
        Log.d(TAG, "start " + mode);
    }

    public void stop() {
        started = false;
        Log.d(TAG, "stop");
    }

    public void reset() throws TelpoException {
        check();
        buffer.setLength(0);
        align = 0;
        textSize = 0;
        bold = false;
    }

    public void setAlgin(int align) throws TelpoException {
        check();
        this.align = align;
    }

    public void setMonoSpace(boolean monoSpace) throws TelpoException {
        check();
    }

    public void setTextSize(int size) throws TelpoException {
        check();
        textSize = size;
    }

    public void setBold(boolean bold) throws TelpoException {
        check();
        this.bold = bold;
    }

    public void addString(String text) throws TelpoException {
        check();
        buffer.append(text);
    }

    public void printString() throws TelpoException {
        check();
        record("text:" + buffer, "size=" + textSize + " bold=" + bold + " align=" + align);
        buffer.setLength(0);
    }

    public void printLogo(Bitmap bitmap, boolean isBuffer) throws TelpoException {
        check();
        record("bitmap:" + bitmap.getWidth() + "x" + bitmap.getHeight(), "align=" + align);
    }

    public void walkPaper(int lines) throws TelpoException {
        check();
        record("feed:" + lines, "");
    }

    private void check() throws TelpoException {
        if (!started) {
            throw new TelpoException("printer not started");
        }
    }

    private static void record(String entry, String style) {
        printed.add(entry);
        Log.d(TAG, entry + " " + style);
    }
}
