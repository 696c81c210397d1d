/*
 * Wraps the printer device obtained from POSTerminal and forwards each print, status and control
 * request to it, printing the stack trace of any DeviceException instead of throwing. doBefore
 * must be called with a Context first, because it is the only place the device field is assigned;
 * every other method dereferences that field. Later calls all share that one device.
 */
package com.example.printer_manager.greenprinter.action;

import android.content.Context;

import com.meltatia.DeviceException;
import com.meltatia.POSTerminal;
import com.meltatia.printer.Format;
import com.meltatia.printer.PrinterDevice;

import java.util.Map;

public class PrinterAction {
    /**
     * Null until doBefore runs, then reused by every method for the life of this object.
     */
    private PrinterDevice device = null;



    public  void open(Map<String, Object> parammap){
        try {
            device.open();
        } catch (DeviceException e) {
            e.printStackTrace();
        }
    }


    public void queryStatus(Map<String, Object> parammap){
        try {
            device.queryStatus();
        } catch (DeviceException e) {
            e.printStackTrace();
        }
    }

    public void printText(Map<String, Object> parammap){
        try {
            // The same small-size format is applied to both test lines, so the line prints twice.
            Format format = new Format();
            format.setParameter("size", "small");
            device.printText(format,"This is a test\n");
            device.printText(format,"This is a test\n");
        } catch (DeviceException e) {
            e.printStackTrace();
        }
    }
    public void printBarcode(Map<String, Object> parammap){
        try {
            Format format = new Format();
            format.setParameter("HRI-location", "DOWN");

            // After the barcode, the three newlines advance the paper past it.
            device.printBarcode(format, 8, "01234567896");

            device.printText("\n\n\n");
        } catch (DeviceException e) {
            e.printStackTrace();
        }
    }
    public void cutPaper(Map<String, Object> parammap){
        try {
            device.cutPaper();
        } catch (DeviceException e) {
            e.printStackTrace();
        }
    }

    public void close(Map<String, Object> parammap){
        try {
            device.close();
        } catch (DeviceException e) {
            e.printStackTrace();
        }
    }

    public void cancelRequest(Map<String, Object> parammap){
        try {
            device.cancelRequest();
        } catch (DeviceException e) {
            e.printStackTrace();
        }
    }
    public void sendESCCommand(Map<String, Object> parammap){
        try {
            // Raw command bytes sent straight to the printer
            byte[] data1 = {0x12, 0x54};
            // Bytes go to the device unchanged, with no Format applied.
            device.sendESCCommand(data1);
        } catch (DeviceException e) {
            e.printStackTrace();
        }
    }
    void doBefore(Context context){
        // The null check means only the first Context passed in is used to look up the device, and
        // repeat calls are no-ops.
        if (null == device) {
            device = (PrinterDevice) POSTerminal.getInstance(context)
                    .getDevice("meltatia.device.printer");
        }
    }
}
