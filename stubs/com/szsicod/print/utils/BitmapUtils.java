// Stand-in for szsicod's BitmapUtils (RK3288 printer SDK): turns bitmaps into black and white and into ESC/POS raster commands.
package com.szsicod.print.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

public class BitmapUtils {

    private static boolean dark(int p) {
        return Color.alpha(p) >= 128 && Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114 < 128000;
    }

    /** The bitmap in black and white: pixels darker than half grey become black, the rest white. */
    public static Bitmap toBlackAndWhite(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) pixels[i] = dark(pixels[i]) ? Color.BLACK : Color.WHITE;
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    /** GS v 0 command with the bitmap's raster. */
    public static byte[] toRasterCommand(Bitmap bitmap) {
        byte[] data = new byte[(bitmap.getWidth() + 7) / 8 * bitmap.getHeight() + 8];
        parseBitmap(bitmap, data);
        return data;
    }

    /** Writes GS v 0 (8 bytes: command, mode 0, bytes a row, rows) then the raster, one bit a pixel, into data. */
    public static void parseBitmap(Bitmap bitmap, byte[] data) {
        int w = bitmap.getWidth(), h = bitmap.getHeight(), rowBytes = (w + 7) / 8;
        byte[] header = {0x1D, 0x76, 0x30, 0x00, (byte) rowBytes, (byte) (rowBytes >> 8), (byte) h, (byte) (h >> 8)};
        System.arraycopy(header, 0, data, 0, 8);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (dark(bitmap.getPixel(x, y))) data[8 + y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
            }
        }
    }
}
