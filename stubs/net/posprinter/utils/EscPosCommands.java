// Stand-in for the Xprinter SDK's ESC/POS command builder (USB printer service): the bytes of each command.
package net.posprinter.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

public class EscPosCommands {

    /** ESC @: initialize. */
    public static byte[] initialize() {
        return new byte[]{0x1B, 0x40};
    }

    /** LF: print and feed a line. */
    public static byte[] printAndFeedLine() {
        return new byte[]{0x0A};
    }

    /** ESC a n: justification (1 centre). */
    public static byte[] selectAlignment(int n) {
        return new byte[]{0x1B, 0x61, (byte) n};
    }

    /** GS V m n: cut (m 66: feed n and cut). */
    public static byte[] cut(int m, int n) {
        return new byte[]{0x1D, 0x56, (byte) m, (byte) n};
    }

    /**
     * GS v 0 m: the bitmap as a raster image, scaled down to the paper width (dots) when wider and
     * centred on it.
     */
    public static byte[] printRasterBitmap(int m, Bitmap bitmap, BitmapOptions.BmpType type, BitmapOptions.AlignType align, int width) {
        if (bitmap.getWidth() > width) {
            bitmap = Bitmap.createScaledBitmap(bitmap, width, bitmap.getHeight() * width / bitmap.getWidth(), false);
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int rowBytes = (width + 7) / 8, left = (width - w) / 2;
        byte[] data = new byte[8 + rowBytes * h];
        byte[] header = {0x1D, 0x76, 0x30, (byte) m, (byte) rowBytes, (byte) (rowBytes >> 8), (byte) h, (byte) (h >> 8)};
        System.arraycopy(header, 0, data, 0, 8);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int p = bitmap.getPixel(x, y);
                if (Color.alpha(p) >= 128 && Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114 < 128000) {
                    data[8 + y * rowBytes + (left + x) / 8] |= (byte) (0x80 >> ((left + x) % 8));
                }
            }
        }
        return data;
    }
}
