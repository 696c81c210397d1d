package com.example.printer_manager.sdk;

import com.example.printer_manager.util.Util;

/**
 * ESC/POS command builders used by the network printers.
 */
public class PrinterCommand {

    public static byte[] POS_Print_Text(String message, String charsetName, int align, int mult, int mod, int charset) {
        return Util.POS_Print_Text(message, charsetName, align, mult, mod, charset);
    }

    /**
     * GS V 66 n: feeds n dots and cuts the paper.
     */
    public static byte[] POS_Set_Cut(int feed) {
        return new byte[]{0x1D, 0x56, 0x42, (byte) feed};
    }

    /**
     * ESC J n: prints the buffer and feeds n dots.
     */
    public static byte[] POS_Set_PrtAndFeedPaper(int feed) {
        return new byte[]{0x1B, 0x4A, (byte) feed};
    }

    /**
     * ESC @: initialises the printer.
     */
    public static byte[] POS_Set_PrtInit() {
        return Command.ESC_Init;
    }
}
