package com.example.printer_manager.sdk;

/**
 * ESC/POS commands as byte arrays. The last byte of GS_ExclamationMark, ESC_t and ESC_M is the
 * argument that Util.POS_Print_Text sets before each use.
 */
public class Command {
    public static byte[] ESC_Init = new byte[]{0x1B, 0x40};
    public static byte[] LF = new byte[]{0x0A};
    public static byte[] GS_ExclamationMark = new byte[]{0x1D, 0x21, 0x00};
    public static byte[] ESC_t = new byte[]{0x1B, 0x74, 0x00};
    public static byte[] ESC_M = new byte[]{0x1B, 0x4D, 0x00};
    public static byte[] FS_and = new byte[]{0x1C, 0x26};
    public static byte[] FS_dot = new byte[]{0x1C, 0x2E};
}
