package com.meltatia.sdk.printer.html;

import android.graphics.Bitmap;

import com.meltatia.DeviceException;
import com.meltatia.jniinterface.PrinterInterface;
import com.meltatia.sdk.util.Debug;

/**
 * Turns a bitmap into an ESC/POS raster image (GS v 0) for the thermal printer.
 */
public class PrinterBitmapUtil {

	/**
	 * Prints the bitmap through the native printer, marginLeft blank dots to its left and
	 * marginTop blank rows above it. With luminance a pixel is black when its brightness is below
	 * half; without, when any colour channel is.
	 */
	public static void printBitmap(Bitmap bitmap, int marginLeft, int marginTop, boolean luminance) throws DeviceException {
		byte[] cmd = getRasterBytes(bitmap, marginLeft, marginTop, luminance);
		Debug.debug("printBitmap " + bitmap.getWidth() + "x" + bitmap.getHeight() + " bytes=" + cmd.length);
		int result = PrinterInterface.write(cmd, cmd.length);
		if (result < 0) {
			throw new DeviceException(result);
		}
	}

	/**
	 * The raster command of the bitmap, with no margins.
	 */
	public static byte[] getImageBytes(Bitmap bitmap) {
		return getRasterBytes(bitmap, 0, 0, true);
	}

	private static byte[] getRasterBytes(Bitmap bitmap, int marginLeft, int marginTop, boolean luminance) {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int rowBytes = (marginLeft + w + 7) / 8;
		int rows = marginTop + h;
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);

		byte[] cmd = new byte[8 + rowBytes * rows];
		cmd[0] = 0x1D;
		cmd[1] = 0x76;
		cmd[2] = 0x30;
		cmd[3] = 0;
		cmd[4] = (byte) (rowBytes & 0xFF);
		cmd[5] = (byte) (rowBytes >> 8);
		cmd[6] = (byte) (rows & 0xFF);
		cmd[7] = (byte) (rows >> 8);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int c = pixels[y * w + x];
				int a = c >>> 24, r = (c >> 16) & 0xFF, g = (c >> 8) & 0xFF, b = c & 0xFF;
				boolean black = luminance ? (r * 299 + g * 587 + b * 114) / 1000 < 128
						: (r < 128 || g < 128 || b < 128);
				if (a > 128 && black) {
					int dot = marginLeft + x;
					cmd[8 + (marginTop + y) * rowBytes + dot / 8] |= (byte) (0x80 >> (dot % 8));
				}
			}
		}
		return cmd;
	}
}
