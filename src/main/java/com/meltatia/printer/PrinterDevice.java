package com.meltatia.printer;

import android.content.Context;
import android.graphics.Bitmap;

import com.meltatia.DeviceException;
import com.meltatia.sdk.printer.html.PrinterHtmlListener;

/**
 * The terminal's thermal printer.
 */
public interface PrinterDevice {
	void open() throws DeviceException;

	void open(int logicalID) throws DeviceException;

	void close() throws DeviceException;

	void cancelRequest() throws DeviceException;

	int queryStatus() throws DeviceException;

	int queryVoltage(int[] data1, int[] data2) throws DeviceException;

	byte[] queryESC(byte[] command, int maxLength, int timeout) throws DeviceException;

	Format getDefaultParameters() throws DeviceException;

	int sendESCCommand(byte[] command) throws DeviceException;

	void printText(String text) throws DeviceException;

	void printText(Format format, String text) throws DeviceException;

	void printlnText(String text) throws DeviceException;

	void printlnText(Format format, String text) throws DeviceException;

	void printBarcode(Format barcodeFormat, int barcodeType, String barcodeData) throws DeviceException;

	void printBitmap(Bitmap bitmap) throws DeviceException;

	void printBitmap(Format format, Bitmap bitmap) throws DeviceException;

	void cutPaper() throws DeviceException;

	void printHTML(Context context, String info, PrinterHtmlListener listener) throws DeviceException;

	void printHTML(String htmlData, PrinterHtmlListener listener) throws DeviceException;

	void convertHTML2image(Context context, String info, PrinterHtmlListener listener) throws DeviceException;

	void convertHTML2image(String htmlData, PrinterHtmlListener listener) throws DeviceException;
}
