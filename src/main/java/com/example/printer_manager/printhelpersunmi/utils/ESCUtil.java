package com.example.printer_manager.printhelpersunmi.utils;

/**
 * ESC/POS commands sent raw to the Sunmi printer.
 */
public class ESCUtil {

    // ESC E 1
    public static byte[] boldOn() {
        return new byte[]{0x1B, 0x45, 0x01};
    }

    // ESC E 0
    public static byte[] boldOff() {
        return new byte[]{0x1B, 0x45, 0x00};
    }
}
