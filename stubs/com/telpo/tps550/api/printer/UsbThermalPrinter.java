// Stand-in for Telpo's UsbThermalPrinter (device SDK): records what it is asked to print.
package com.telpo.tps550.api.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UsbThermalPrinter {
    private static final String TAG = "UsbThermalPrinter";

    /** What the printer was asked to print, in order: "text:...", "bitmap:WxH", "feed:N". */
    public static final List<String> printed = Collections.synchronizedList(new ArrayList<>());

    private final StringBuilder buffer = new StringBuilder();
    private int align = 0;
    private int textSize = 0;
    private boolean bold = false;

    public UsbThermalPrinter(Context context) {
    }

    /**
     * Only logs here and never throws, while the Telpo device SDK's start opens the USB printer
     * and can raise TelpoException.
     */
    public void start(int mode) {
        Log.d(TAG, "start " + mode);
    }

    public void stop() {
        Log.d(TAG, "stop");
    }

    public void reset() {
        buffer.setLength(0);
        align = 0;
        textSize = 0;
        bold = false;
    }

    public void setAlgin(int align) {
        this.align = align;
    }

    public void setMonoSpace(boolean monoSpace) {
    }

    public void setTextSize(int size) {
        textSize = size;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public void addString(String text) {
        buffer.append(text);
    }

    public void printString() {
        record("text:" + buffer, "size=" + textSize + " bold=" + bold + " align=" + align);
        buffer.setLength(0);
    }

    public void printLogo(Bitmap bitmap, boolean isBuffer) {
        record("bitmap:" + bitmap.getWidth() + "x" + bitmap.getHeight(), "align=" + align);
    }

    public void walkPaper(int lines) {
        record("feed:" + lines, "");
    }

    private static void record(String entry, String style) {
        printed.add(entry);
        Log.d(TAG, entry + " " + style);
    }
}
