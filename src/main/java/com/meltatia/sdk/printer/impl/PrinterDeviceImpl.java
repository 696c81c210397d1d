/*
 * Drives a receipt printer through one of two back ends picked in open: the native
 * PrinterInterface when currentID is 0, or a bound adapter service reached over AIDL when
 * currentID is 1, which is used for the D3 and W22 models. Public calls first run checkNotOpened,
 * then wrap the native work in begin and end, turn Format parameters into printer command bytes,
 * and send every byte through printData or printCommand. Several pieces of state are shared: a
 * static singleton, a model string read once, a static print width raised to 576 on the adapter
 * path, and an adapter proxy that the service connection callback sets later. On the adapter path,
 * bitmaps are packed into 72-byte 1-bit raster rows and sent in chunks of at most 5400 bytes.
 */
package com.meltatia.sdk.printer.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.meltatia.DeviceException;
import com.meltatia.apiadapter.aidl.IApiAdapterService;
import com.meltatia.jniinterface.PrinterInterface;
import com.meltatia.printer.Format;
import com.meltatia.printer.PrinterDevice;
import com.meltatia.sdk.common.Common;
import com.meltatia.sdk.impl.AbstractDevice;
import com.meltatia.sdk.impl.POSTerminalImpl;
import com.meltatia.sdk.printer.html.PrinterBitmapUtil;
import com.meltatia.sdk.printer.html.PrinterHtmlListener;
import com.meltatia.sdk.printer.html.PrinterHtmlUtil;
import com.meltatia.sdk.util.ByteConvert2;
import com.meltatia.sdk.util.ByteUtil;
import com.meltatia.sdk.util.Debug;
import com.meltatia.sdk.util.StringUtility;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

import lombok.SneakyThrows;

/**
 * 打印接口实现。
 */
public class PrinterDeviceImpl extends AbstractDevice implements PrinterDevice {
	private static final String TAG = "PrinterDeviceImpl";
	// CSI接口适配。
	private final String PACKAGE_NAME = "com.wizarpos.apiadapter";
	private final String SERVICE_NAME = "com.wizarpos.apiadapter.service.MainService";
	/**
	 * Largest byte count handed to printData in one call by partPrint.
	 */
	private static final int PART_LENGTH = 5400;

	/**
	 * Lazily created by getInstance, which also reads the model once so that open and
	 * checkNotOpened can choose a back end.
	 */
	private static PrinterDevice instance;
	/**
	 * Created on the first bind and reused afterwards, so close can unbind the same connection
	 * object it bound.
	 */
	private AdapterConnection apiAdapterConn;
	/**
	 * Stays null until AdapterConnection.onServiceConnected runs, which happens asynchronously
	 * after bindService, so callers wait in checkNotOpened.
	 */
	private IApiAdapterService apiAdapterService;
	// 热敏打印宽度，D3/W22 在 open 时改为 576。
	private static int INTERNAL_PRINTEER_WIDTH = 384;

	private static String model = "";

	/**
	 * Protected so that instances come from getInstance.
	 */
	protected PrinterDeviceImpl() {
	};

	/**
	 * 绑定CSI接口适配器
	 */
	@SneakyThrows
	private void bindAdapterAidl() {
		// Starts the adapter service and then binds it, and throws -6 when isOpened is false; open
		// sets isOpened to true before calling here.
		Debug.debug("<<<<<printer bindPrinterAidl");
		Context context = POSTerminalImpl.getAndoridContext();
		Intent intent = new Intent();
		intent.setClassName(PACKAGE_NAME, SERVICE_NAME);
		context.startService(intent);
		if (apiAdapterConn == null) {
			apiAdapterConn = new AdapterConnection();
		}
		context.bindService(intent, apiAdapterConn, Context.BIND_AUTO_CREATE);
		if (!isOpened) {
			throw new DeviceException(-6, "bind PrintApiService failed,PrintApiService ="
					+ apiAdapterService);
		}
		Debug.debug("printer bindPrinterAidl>>>>>");
	}

	/**
	 * Draws the bitmap onto an ARGB_8888 copy so the pixel bytes have a known 4-byte layout,
	 * whatever the source config is. It then thresholds each pixel into one bit in rows that are
	 * always 72 bytes wide.
	 */
	private byte[] getBytesByBitmap(Bitmap bitmap) {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);

		Matrix matrix = new Matrix();
		Paint paint = new Paint();

		canvas.drawBitmap(bitmap, matrix, paint);

		// 从 ARGB_8888 副本读取像素，每像素 4 字节（R、G、B、A）
		byte[] bytes = new byte[bmp.getByteCount()];
		ByteBuffer buf = ByteBuffer.wrap(bytes);
		bmp.copyPixelsToBuffer(buf);

		byte[] results = new byte[h * 72];

		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Columns at or past the print width are dropped; with a width of 384, bytes 48 to
				// 71 of each row stay zero.
				if (x >= INTERNAL_PRINTEER_WIDTH) continue;
				int index = y * w + x;
				int j = index * 4;

				int red = bytes[j + 0] & 0xFF;
				int green = bytes[j + 1] & 0xFF;
				int blue = bytes[j + 2] & 0xFF;
				int alpha = bytes[j + 3] & 0xFF;

				// A pixel prints black only when it is mostly opaque and at least one channel is
				// dark, so a transparent background prints white.
				if (alpha > 128 && (red < 128 || green < 128 || blue < 128)) {
					// The bits are MSB-first, for example x = 10 gives byte y*72+1 and bit 128>>2
					// = 0x20.
					int hh = x / 8;
					int half = x - hh * 8;
					int p = y * 72 + hh;
					results[p] |= 128 >> half;
				}

			}
		}
		return results;
	}

	public static PrinterDevice getInstance() {
		if (instance == null) {
			instance = new PrinterDeviceImpl();
			model = Common.getModel();
		}
		return instance;
	}

	/**
	 * 分包打印。每包5400字节
	 * 
	 * @param arryCmd
	 */
	private void partPrint(byte[] arryCmd) {
		// Splits into full chunks plus a shorter remainder, for example 12008 bytes gives yushu
		// 1208 and part 3, which are sent as 5400, 5400 and 1208 bytes.
		int yushu = arryCmd.length % PART_LENGTH;
		Debug.debug("<<<<<printer yushu : " + yushu);
		int part = arryCmd.length / PART_LENGTH;
		if (yushu != 0) {
			part += 1;
		}
		if (arryCmd.length > PART_LENGTH) {
			for (int i = 0; i < part; i++) {
				byte[] ps = new byte[PART_LENGTH];
				if (i + 1 == part) {
					ps = new byte[yushu];
				}
				System.arraycopy(arryCmd, i * PART_LENGTH, ps, 0, ps.length);
				printData(ps);
			}
		} else {// 不大于5400，直接打印
			printData(arryCmd);
		}
	}

	/**
	 * Builds an ESC/POS GS v 0 raster command, which is an 8-byte header followed by the packed
	 * rows, and sends it through partPrint. The caller's bitmap is recycled afterwards, so it
	 * cannot be used again.
	 */
	private void printBitImage(Bitmap bitmap) {
		byte[] data = getBytesByBitmap(bitmap);
		byte[] arryCmd = new byte[data.length + 8];

		// Bytes per row is that of the data: every row is 72 bytes (576 dots), whatever the
		// bitmap width.
		int p = 72;
		int h = bitmap.getHeight();

		arryCmd[0] = 0x1D;
		arryCmd[1] = 0x76;
		arryCmd[2] = 0x30;
		arryCmd[3] = 0;
		// Width in bytes and height in rows are little-endian 16-bit values, for example h = 300
		// gives byte 6 = 44 and byte 7 = 1.
		arryCmd[4] = (byte) (p & 0xFF);
		arryCmd[5] = (byte) (p >> 0x08);
		arryCmd[6] = (byte) (h & 0xFF);
		arryCmd[7] = (byte) (h >> 0x08);
		System.arraycopy(data, 0, arryCmd, 8, data.length);
		partPrint(arryCmd);
		bitmap.recycle();
	}

	/**
	 * 打印数据接口
	 * 
	 * @param arryData
	 */
	private void printData(byte[] arryData) {
		Debug.debug("printer printData  arryData.length=" + arryData.length + ">>>>>");
		// currentID 0 writes through the native interface and 1 through the adapter service. The
		// adapter's return value is ignored, and a RemoteException is thrown as error -1.
		if (currentID == 0) {
			int ret = PrinterInterface.write(arryData, arryData.length);
			if (ret < 0) {
				throwsExceptionByErrorResult(ret);
			}
		} else if (currentID == 1) {
			try {
				apiAdapterService.write(arryData, arryData.length);
			} catch (RemoteException e) {
				e.printStackTrace();
				throwsExceptionByErrorResult(-1);
			}

		}
		Debug.debug("printer printData>>>>>");
	}

	/**
	 * Writes GB2312-encoded text, with an optional line feed, inside one begin/end pair; end runs
	 * in finally, so the native session is closed even when encoding or writing throws.
	 */
	private void printText(Format param, String message, boolean newLine) throws DeviceException {
		Debug.debug("<<<<<printer printText");
		checkNotOpened();
		checkNull(message);
		try {
			begin();
			// A non-null format is applied on top of the defaults, so parameters it leaves out do
			// not keep values from an earlier print.
			if (param != null) {
				// reset the format
				Format setFormat = getDefaultParameters();
				setTextFormat(setFormat);
			}
			setTextFormat(param);
			byte[] textBytes;
			try {
				textBytes = message.getBytes("GB2312");
				printData(textBytes);
			} catch (UnsupportedEncodingException e) {
				throw new DeviceException("Convert message to byte array by encoding format GB2312 failed!");
			}
			if (newLine) {
				byte[] cmdEnter = PrinterCommand.getCmdLf();
				printData(cmdEnter);
			}
		} finally {
			end();
		}
		Debug.debug("printer printText>>>>>");
	}

	/**
	 * Sends the printer's clear command; open calls it after the native device opens.
	 */
	private void resetFormat() {
		begin();
		printData(PrinterCommand.getCmdClear());
		end();
	}

	/**
	 * Only barcode types 0 to 8 are accepted, and any other value throws -7 before anything is
	 * written.
	 */
	private void checkBarcodeType(int barcodeType) throws DeviceException {
		switch (barcodeType) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
				break;
			default:
				throw new DeviceException(-7);
		}
		return;
	}

	/**
	 * Each recognised parameter becomes one or more command writes. Values are matched
	 * case-insensitively, and unknown values or missing keys send nothing and leave the printer
	 * setting as it was.
	 */
	private void setTextFormat(Format format) {
		if (format == null) return;
		// bold字体
		String bold = format.getParameter("bold");
		// The size branch reads this flag, so the chosen font command depends on the bold value in
		// the same Format, not on the printer's current state.
		boolean isBold = false;
		if (bold != null) {
			bold = bold.toUpperCase();
			if (bold.equals("TRUE")) {
				printData(PrinterCommand.getCmdBold(1));
				isBold = true;
			} else if (bold.equals("FALSE")) {
				printData(PrinterCommand.getCmdBold(0));
				isBold = false;
			}
		}
		// 反转
		String reverse = format.getParameter("reverse");
		if (reverse != null) {
			reverse = reverse.toUpperCase();
			if (reverse.equals("TRUE")) {
				printData(PrinterCommand.getCmdReverse(1));
			} else if (reverse.equals("FALSE")) {
				printData(PrinterCommand.getCmdReverse(0));
			}
		}
		// Inversion倒置
		String inversion = format.getParameter("inversion");
		if (inversion != null) {
			inversion = inversion.toUpperCase();
			if (inversion.equals("TRUE")) {
				printData(PrinterCommand.getCmdInversion(1));
			} else if (inversion.equals("FALSE")) {
				printData(PrinterCommand.getCmdInversion(0));
			}
		}
		// 字体大小
		String textSize = format.getParameter("size");
		if (textSize != null) {
			textSize = textSize.toUpperCase();
			// For example size "small" with bold "true" sends the bold small-font command, and
			// without bold it sends the separate Chinese and English small-font commands.
			if (textSize.equals("EXTRA-SMALL") || textSize.equals("SMALL")) {
				if (isBold) {
					byte[] cmd = PrinterCommand.getCmdBoldFontSmall();
					printData(cmd);
				} else {
					// 分别设置中文和英文小字体
					byte[] cmdSmallFont = PrinterCommand.getCmdSmallFontCN(1);
					printData(cmdSmallFont);
					cmdSmallFont = PrinterCommand.getCmdSmallFontEN(1);
					printData(cmdSmallFont);
				}
			} else if (textSize.equals("MEDIUM")) {
				if (isBold) {
					byte[] cmd = PrinterCommand.getCmdBoldFontMedium();
					printData(cmd);
				} else {
					byte[] cmdSbig = PrinterCommand.getCmdSmallFontCN(0);
					printData(cmdSbig);
					cmdSbig = PrinterCommand.getCmdSmallFontEN(0);
					printData(cmdSbig);
				}
			} else if (textSize.equals("LARGE")) {
				// EXTRA-LARGE passes twice this value to the same font-size command.
				byte[] cmd = PrinterCommand.getCmdFontSize(17);
				printData(cmd);
			} else if (textSize.equals("EXTRA-LARGE")) {
				byte[] cmd = PrinterCommand.getCmdFontSize(17 * 2);
				printData(cmd);
			}
		}

		// 对齐
		String align = format.getParameter("align");
		if (align != null) {
			align = align.toUpperCase();
			if (align.equals("LEFT")) {
				byte[] cmd = PrinterCommand.getCmdAlignType(0);
				printData(cmd);
			} else if (align.equals("RIGHT")) {
				byte[] cmd = PrinterCommand.getCmdAlignType(2);
				printData(cmd);
			} else if (align.equals("CENTER")) {
				byte[] cmd = PrinterCommand.getCmdAlignType(1);
				printData(cmd);
			}
		}

	}

	/**
	 * Applies the text parameters first and then the human-readable-text position: NONE 0, UP 1,
	 * DOWN 2 and UP-DOWN 3.
	 */
	private void setBarcodeFormat(Format format) {
		setTextFormat(format);
		if (format == null) return;
		String str = format.getParameter("HRI-location");
		if (str != null) {
			str = str.toUpperCase();
			if (str.equals("NONE")) {
				printData(PrinterCommand.getBarcodeHRILocation(0));
			} else if (str.equals("UP")) {
				printData(PrinterCommand.getBarcodeHRILocation(1));
			} else if (str.equals("DOWN")) {
				printData(PrinterCommand.getBarcodeHRILocation(2));
			} else if (str.equals("UP-DOWN")) {
				printData(PrinterCommand.getBarcodeHRILocation(3));
			}
		}
	}

	@Override
	public byte[] queryESC(byte[] command, int maxLength, int timeout) throws DeviceException {
		Debug.debug("<<<<<printer queryESC");
		checkNotOpened();
		checkNull(command);
		byte[] outData = new byte[maxLength];
		int outLen = -1;
		try {
			begin();
			printCommand(command);
			outLen = PrinterInterface.read(outData, maxLength, timeout);
			if (outLen < 0) {
				throwsExceptionByErrorResult(outLen);
			}
		} finally {
			end();
		}
		Debug.debug("printer queryESC>>>>>");
		return ByteConvert2.subByteArray(outData, outLen);
	}

	@Override
	public int queryStatus() {
		Debug.debug("<<<<<printer queryStatus");
		checkNotOpened();
		// A RemoteException from the adapter is thrown as error -1.
		boolean ret = true;
		if (currentID == 0) {
			int result = PrinterInterface.queryStatus();
			if (result < 0) {
				ret = true;
				throwsExceptionByErrorResult(result);
			} else {
				// On the native path, 0 maps to a result of 0 and any positive value maps to 1,
				// while negative values throw.
				if (result == 0) {
					ret = false;
				} else {
					ret = true;
				}
			}
		} else if (currentID == 1) {
			int result;
			try {
				result = apiAdapterService.queryStatus();
				// 适配服务返回0时结果为1
				if (result == 0) {
					ret = true;
				} else {
					ret = false;
				}
			} catch (RemoteException e) {
				e.printStackTrace();
				throwsExceptionByErrorResult(-1);
			}
		}
		Debug.debug("printer queryStatus>>>>>");
		return ret ? 1 : 0;
	}

	@Override
	public int queryVoltage(int[] data1, int[] data2) throws DeviceException {
		Debug.debug("<<<<<printer queryVoltage");
		checkNotOpened();
		int ret = -999;
		if (currentID == 0) {
			ret = PrinterInterface.queryVoltage(data1, data2);
			if (ret < 0) {
				throwsExceptionByErrorResult(ret);
			}
		} else if (currentID == 1) {
			throw new DeviceException(-2);
		}
		Debug.debug("printer queryVoltage>>>>>");
		return ret;
	}

	@Override
	public void cancelRequest() throws DeviceException {
		// Cancelling is not supported and always throws -2.
		throw new DeviceException(-2);
	}

	@Override
	@SneakyThrows
	public void checkNotOpened() {
		super.checkNotOpened();
		// 如果是D3或者W22并且服务还没有绑定，等待绑定完成。
		if (model.equalsIgnoreCase("D3") || model.equalsIgnoreCase("W22")) {
			if (apiAdapterService == null) {
				waitUntilNotifyOrTimeout(3000);
				if (apiAdapterService == null) {
					throw new DeviceException(-2, "bind apiAdapterService failed,apiAdapterService =" + apiAdapterService);
				}
			}
		}
	}

	@Override
	public synchronized void close() {
		Debug.debug("<<<<<printer close");
		checkNotOpened();
		int result = -1;
		if (currentID == 0) {
			result = PrinterInterface.close();
		} else if (currentID == 1) {
			try {
				result = apiAdapterService.close();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			// The service is unbound even if close throws a RemoteException.
			Context context = POSTerminalImpl.getAndoridContext();
			context.unbindService(apiAdapterConn);
		}
		isOpened = false;
		if (result < 0) {
			throwsExceptionByErrorResult(result);
		}
		Debug.debug("printer close>>>>>");
	}

	@Override
	public Format getDefaultParameters() {
		Debug.debug("<<<<<printer getDefaultParameters");
		checkNotOpened();
		Format defaultSet = new Format();
		defaultSet.setParameter("bold", "false");
		defaultSet.setParameter("size", "medium");
		defaultSet.setParameter("align", "left");
		defaultSet.setParameter("reverse", "false");
		defaultSet.setParameter("inversion", "false");
		Debug.debug("printer getDefaultParameters>>>>>");
		return defaultSet;
	}

	@Override
	public synchronized void open() {
		open(0);
	}

	@Override
	public synchronized void open(int logicalID) {
		Debug.debug("<<<<<printer open:" + logicalID);
		checkOpened();
		if (logicalID == 0) {
			if (model.equalsIgnoreCase("D3") || model.equalsIgnoreCase("W22")) {
				// isOpened is set before binding because bindAdapterAidl checks it. The width
				// change is static and stays after close.
				isOpened = true;
				currentID = 1;
				INTERNAL_PRINTEER_WIDTH = 576;
				bindAdapterAidl();
				Debug.debug("printer open>>>>>");
			} else {
				// A negative native result throws and leaves the device closed; on success,
				// formatting is cleared with resetFormat.
				int result = PrinterInterface.open();
				if (result < 0) {
					throwsExceptionByErrorResult(result);
				} else {
					isOpened = true;
					currentID = logicalID;
					resetFormat();
				}
			}

		} else {
			Debug.debug("printer open,logicalID not support =" + logicalID + ">>>>>");
		}
		Debug.debug("printer open,model=" + model + ",logicalID=" + logicalID + ",currentID =" + currentID + " >>>>>");
	}

	@Override
	public synchronized void printBarcode(Format barcodeFormat, int barcodeType, String barcodeData) throws DeviceException {
		Debug.debug("<<<<<printer printBarcode : " + barcodeType + " & " + barcodeData);
		checkNotOpened();
		checkBarcodeType(barcodeType);
		// Data of up to 127 characters is accepted, so the length prefix used for types 7 and 8
		// fits in one positive byte.
		if (barcodeData == null || barcodeData.length() > 127) {
			throw new DeviceException(-7);
		}
		try {
			begin();

			if (barcodeFormat != null) {
				// reset the format
				Format setFormat = getDefaultParameters();
				setTextFormat(setFormat);
			}
			setBarcodeFormat(barcodeFormat);
			// Uses the platform default charset, unlike printText, which uses GB2312.
			byte[] tmpDataBytes = barcodeData.getBytes();
			Log.i("DEBUG", "barcode : " + StringUtility.ByteArrayToString(tmpDataBytes, tmpDataBytes.length));
			byte[] dataBytes = null;
			// Type 8 is encoded by ByteUtil for Code128 and sent with function 73 and a length
			// byte. Type 7 uses function 72 with a length byte, and types 0 to 6 send the raw data
			// followed by a zero terminator.
			if (barcodeType == 8) {
				byte[] printData = ByteUtil.generateDataForCode128(tmpDataBytes);
				dataBytes = ByteUtil.concat(PrinterCommand.getBarcode(73), new byte[] { (byte) printData.length });
				dataBytes = ByteUtil.concat(dataBytes, printData);
			} else if (barcodeType == 7) {
				dataBytes = ByteUtil.concat(PrinterCommand.getBarcode(72), new byte[] { (byte) tmpDataBytes.length });
				dataBytes = ByteUtil.concat(dataBytes, tmpDataBytes);
			} else {
				dataBytes = ByteUtil.concat(PrinterCommand.getBarcode(barcodeType), tmpDataBytes);
				dataBytes = ByteUtil.concat(dataBytes, new byte[] { 0 });
			}

			Log.i("DEBUG", "barcode cmd:" + StringUtility.ByteArrayToString(dataBytes, dataBytes.length));

			printData(dataBytes);
		} finally {
			end();
		}
		Debug.debug("printer printBarcode>>>>>");
	}

	@Override
	@SneakyThrows
	public synchronized void cutPaper() {
		Debug.debug("<<<<<printer cutPaper");
		checkNotOpened();
		try {
			begin();
			printData(PrinterCommand.getCmdCutPaper());
		} finally {
			end();
		}
		Debug.debug("printer cutPaper>>>>>");
	}

	@Override
	public synchronized void printBitmap(Bitmap bitmap) throws DeviceException {
		printBitmap(null, bitmap);
	}

	@Override
	public synchronized void printBitmap(Format format, Bitmap bitmap) throws DeviceException {
		Debug.debug("<<<<<printer printBitmap");
		checkNotOpened();
		checkNull(bitmap);

		if (currentID == 0) {
			try {
				begin();
				if (format != null) {
					// reset the format
					Format setFormat = getDefaultParameters();
					setTextFormat(setFormat);
				}
				int bitMarginLeft = 0;
				int bitMarginTop = 0;
				if (format != null && format.getParameter("align") != null) {
					String align = format.getParameter("align").toUpperCase();
					if (align.equals("RIGHT")) {
						// For example a 200-dot bitmap on a 384-dot head gives a right margin of
						// 184 and a center margin of 92, and a bitmap wider than the head gets 0.
						bitMarginLeft = INTERNAL_PRINTEER_WIDTH - bitmap.getWidth();
						bitMarginLeft = bitMarginLeft > 0 ? bitMarginLeft : 0;
					} else if (align.equals("CENTER")) {
						int whiteMargin = INTERNAL_PRINTEER_WIDTH - bitmap.getWidth();
						bitMarginLeft = whiteMargin > 0 ? whiteMargin / 2 : 0;
					}
				}

				Log.e(TAG, String.format("bitMarginLeft = %s, bitMarginTop = %s", bitMarginLeft, bitMarginTop));
				Log.e(TAG, String.format("bitmap getWidth = %s", bitmap.getWidth()));
				PrinterBitmapUtil.printBitmap(bitmap, bitMarginLeft, bitMarginTop, true);
			} finally {
				end();
			}
		} else if (currentID == 1) {
			printBitImage(bitmap);
		}
		Debug.debug("printer printBitmap>>>>>");
	}

	/**
	 * Opens a native print session; it does nothing on the adapter path, and so does end.
	 */
	protected void begin() {
		if (currentID == 0) {
			int result = PrinterInterface.begin();
			if (result < 0) {
				throwsExceptionByErrorResult(result);
			}
		}
	}

	protected void end() {
		if (currentID == 0) {
			int result = PrinterInterface.end();
			if (result < 0) {
				throwsExceptionByErrorResult(result);
			}
		}
	}

	/**
	 * Unlike printData, an adapter RemoteException is only logged and returns -1 instead of
	 * throwing; adapter success returns 0, and native success returns the write result.
	 */
	protected int printCommand(byte[] bytCommand) {
		int result = -1;
		if (currentID == 0) {
			result = PrinterInterface.write(bytCommand, bytCommand.length);
			if (result < 0) {
				throwsExceptionByErrorResult(result);
			}
		} else if (currentID == 1) {
			try {
				apiAdapterService.write(bytCommand, bytCommand.length);
				result = 0;
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	@Override
	public synchronized int sendESCCommand(byte[] command) throws DeviceException {
		Debug.debug("<<<<<printer sendESCCommand");
		checkNotOpened();
		checkNull(command);

		int result = -1;
		try {
			begin();
			result = printCommand(command);
		} finally {
			end();
		}
		Debug.debug("printer sendESCCommand>>>>>");
		return result;
	}

	@Override
	public synchronized void printText(Format format, String text) throws DeviceException {
		printText(format, text, false);
	}

	@Override
	public synchronized void printText(String text) throws DeviceException {
		printText(null, text, false);
	}

	@Override
	public synchronized void printlnText(Format format, String text) throws DeviceException {
		printText(format, text, true);
	}

	@Override
	public synchronized void printlnText(String text) throws DeviceException {
		printText(null, text, true);
	}

	/**
	 * Receives the asynchronous bind result that checkNotOpened waits for.
	 */
	private class AdapterConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			try {
				Debug.debug("<<<<<printer PrinterConnection onServiceConnected + service=" + service.getInterfaceDescriptor());
				// The proxy is stored before open is called, so if open throws, the service stays
				// set even though the adapter was never opened.
				apiAdapterService = IApiAdapterService.Stub.asInterface(service);
				apiAdapterService.open(new Binder());
				Debug.debug("printer onServiceConnected IPrintApi = " + apiAdapterService + ">>>>>");
			} catch (RemoteException e) {
				e.printStackTrace();
			}

		}

		/**
		 * Nothing is cleared here, so after a disconnect apiAdapterService still holds the old
		 * proxy.
		 */
		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

	}

	@Override
	public void printHTML(Context context, String info, PrinterHtmlListener listener) throws DeviceException {
		Debug.debug("<<<<<printer printHTML");
		checkNotOpened();
		checkNull(context);
		checkNull(info);

		requestAlertWindowPermission(context);
		try {
			begin();
			if (currentID == 0) {
				new PrinterHtmlUtil().printHTML(context, info, listener);
			} else if (currentID == 1) {
				new PrinterHtmlUtil().printHTML(context, info, listener, apiAdapterService);
			}
		} finally {
			end();
		}
		Debug.debug("printer printHTML" + ">>>>>");
	}

	@Override
	public void printHTML(String htmlData, PrinterHtmlListener listener) throws DeviceException {
		// 获取上下文
		Context context = POSTerminalImpl.getAndoridContext();
		printHTML(context, htmlData, listener);
	}
	
	
	@Override
	public void convertHTML2image(Context context, String info, PrinterHtmlListener listener) throws DeviceException {
		Debug.debug("<<<<<printer convertHTML2image");
		checkNotOpened();
		checkNull(context);
		checkNull(info);

		requestAlertWindowPermission(context);

		new PrinterHtmlUtil().convert2Image(context, info, listener);
		Debug.debug("printer convertHTML2image>>>>>");

	}

	@Override
	public void convertHTML2image(String htmlData, PrinterHtmlListener listener) throws DeviceException {
		// 获取上下文
		Context context = POSTerminalImpl.getAndoridContext();
		convertHTML2image(context, htmlData, listener);
	}

}
