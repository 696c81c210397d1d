package com.example.printer_manager.printhelpersunmi.utils;

/**
 * ESC/POS commands sent raw to the Sunmi printer.
 */
public class ESCUtil {

    public static final byte ESC = 0x1B;

    // ESC E 1
    public static byte[] boldOn() {
        return new byte[]{ESC, 0x45, 0x01};
    }

    // ESC E 0
    public static byte[] boldOff() {
        return new byte[]{ESC, 0x45, 0x00};
    }
}
