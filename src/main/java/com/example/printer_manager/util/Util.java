/*
 * Builds data for printing: QR codes as black-and-white bitmaps, logos placed on white canvases of
 * a fixed or given width, and ESC/POS byte streams for plain or brace-tagged text. The methods are
 * independent static helpers. POS_Print_Text is the only one that touches shared state: it writes
 * its parameters into static command arrays in Command before joining them, so those arrays keep
 * the last call's values.
 */
package com.example.printer_manager.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.zxing.common.BitMatrix;

import com.example.printer_manager.sdk.Command;

import java.io.UnsupportedEncodingException;
import java.util.Objects;

import com.google.common.primitives.Bytes;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;

public class Util {

    /**
     * ASCII escape, the first byte of every command that printTaggedText emits.
     */
    private static final byte ESC = 27;

    public Util() {
    }

    public static Bitmap encodeQRAsBitmap(String str, int widthPx, int heightPx) {
        BitMatrix matrix;
        int dimension;
        try {
            // ZXing may return a matrix of a different size than requested, so the real width and
            // height are read back from it, and heightPx is reused for the height; an encoding
            // failure or a rejected argument gives null.
            matrix = new MultiFormatWriter().encode(str, BarcodeFormat.QR_CODE, widthPx, heightPx, null);
            dimension = matrix.getWidth();
            heightPx  = matrix.getHeight();
        } catch (IllegalArgumentException | WriterException ignored) {
            return null;
        }
        // Pixels are stored row by row: cell (x, y) goes to index y * dimension + x, so in a
        // 100-wide matrix cell (3, 2) is index 203, which matches the stride passed to setPixels.
        int[] colors = new int[dimension * heightPx];
        for (int y = 0; y < heightPx; y++) {
            int offset = y * dimension;
            for (int x = 0; x < dimension; x++) {
                colors[x + offset] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(dimension, heightPx, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(colors, 0, dimension, 0, 0, dimension, heightPx);
        return bitmap;
    }

    /**
     * Returns null when align is outside 0..255, the message is null or empty, or charsetName is not a
     * supported charset name. mult and mod index four-entry tables, so each must be 0..3 or an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    public static byte[] POS_Print_Text(String message, String charsetName, int align, int mult, int mod, int charset) {
        if ((align < 0) || (align > 255) || (message == null) || ("".equals(message)) || (message.length() < 1)) {
            return null;
        }


        byte[] printText;
        try {
            printText = message.getBytes(charsetName);
        } catch (UnsupportedEncodingException e) {
            return null;
        }


        // mult picks a multiple of 16 and mod adds 0..3, forming one byte: mult 1 and mod 2 give
        // 16 + 2 = 18.
        byte[] sizeCommand = new byte[]{0, 16, 32, 48};
        byte[] modCommand = new byte[]{0, 1, 2, 3};
        // These writes go into static arrays shared by every caller, so byte 2 of each keeps this
        // call's value until another call overwrites it.
        Command.GS_ExclamationMark[2] = (byte) (sizeCommand[mult] + modCommand[mod]);
        Command.ESC_t[2] = (byte) align;
        Command.ESC_M[2] = (byte) charset;


        // Bytes.concat copies the arrays in order into a new array; only the middle command
        // differs, FS_and when align is 0 and FS_dot otherwise.
        return (align == 0)
                ? Bytes.concat(new byte[][]{
                Command.GS_ExclamationMark, Command.ESC_t, Command.FS_and, Command.ESC_M, printText
        }) : Bytes.concat(new byte[][]{
                Command.GS_ExclamationMark, Command.ESC_t, Command.FS_dot, Command.ESC_M, printText
        });

    }

    /**
     * Integer division truncates toward zero: a 200-px bitmap on a 384-px canvas gives 92, and a
     * 401-px bitmap gives -8, so a wider image is cropped about equally on both sides.
     */
    private static int alignCenterForIMG(final Canvas pCanvas, final Bitmap pBitmap) {
        return (pCanvas.getWidth() - pBitmap.getWidth()) / 2;
    }

    public static Bitmap centrarLogo(Bitmap bitmap) {

        // The result is 384 px wide and as tall as the input; the white fill comes first, so
        // uncovered areas and transparent logo pixels end up white.
        Bitmap result = Bitmap.createBitmap(384, bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColor(Color.WHITE);
        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);

        final int hAlign = alignCenterForIMG(canvas, bitmap);
        canvas.drawBitmap(bitmap, hAlign, 0, paint);

        return result;
    }

    /**
     * Works like centrarLogo with printSize as the canvas width; a printSize smaller than the logo
     * crops it through a negative offset.
     */
    public static Bitmap centrarLogo250(Bitmap bitmap, int printSize) {

        Bitmap result = Bitmap.createBitmap(printSize, bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColor(Color.WHITE);
        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);

        final int hAlign = alignCenterForIMG(canvas, bitmap);
        canvas.drawBitmap(bitmap, hAlign, 0, paint);

        return result;
    }

    /**
     * Keeps the logo's size but draws it over white, so transparency becomes white.
     */
    public static Bitmap fondoBlancoLogo(Bitmap bitmap) {
        Bitmap resultado = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas lienzo = new Canvas(resultado);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColor(Color.WHITE);
        lienzo.drawRect(0, 0, lienzo.getWidth(), lienzo.getHeight(), paint);
        lienzo.drawBitmap(bitmap, 0, 0, paint);
        return resultado;
    }

    /**
     * Replaces tags written in braces (e.g. {b} ... {/b}) with ESC/POS commands.
     * A tag is identified by the hash of its lower-cased name; a leading '/' switches the style off.
     */
    public static byte[] printTaggedText(byte[] text) {
        Objects.requireNonNull(text, "The b is null");

        int len = text.length;
        // toff is the next write index in bb; it starts after a 6-byte prefix (ESC 33 0, ESC 73 0)
        // that sets both of the commands the tags later change to 0.
        int toff = 6;
        byte[] bb = new byte[len + 6];
        bb[0] = ESC;
        bb[1] = 33;
        bb[2] = 0;
        bb[3] = ESC;
        bb[4] = 73;
        bb[5] = 0;

        int tstart = 0;

        // prop collects ESC 33 bits across tags, so tags stack: {b} followed by {u} leaves bits 8
        // and 128 set.
        byte prop = 0;
        for (int i = 0; i < len; i++) {
            byte bi = text[i];
            // Each byte is copied before it is inspected, so an unrecognized tag stays in the
            // output verbatim, braces included.
            int pos = toff++;
            bb[pos] = bi;
            if (bi == 123) {
                // tstart marks the first byte after the latest '{'.
                tstart = toff;
                continue;
            }
            // A tag is considered only when at most 6 bytes lie between the braces; longer
            // bracketed text is left as is.
            if (bi == 125 && tstart >= 1 && toff - 1 - tstart <= 6) {
                int state = 1;
                int start = tstart;
                if (bb[start] == 47) {
                    state = 0;
                    start++;
                }
                int hash = 0;
                // Uses the String.hashCode formula over the lower-cased bytes, so a one-letter tag
                // hashes to its own code: {b} and {B} both give 98.
                for (int j = start; j < toff - 1; j++) {
                    int b = bb[j] & 255;
                    if (b >= 65 && b <= 90) {
                        b += 32;
                    }
                    hash = (31 * hash) + b;
                }
                switch (hash) {
                    case 115:
                        prop = (byte) (state != 0 ? prop | 1 : prop & -2);
                        // Each style case moves toff back to the '{' and overwrites the tag with
                        // ESC 33 and the updated prop, so a three-byte tag such as {b} becomes
                        // exactly three command bytes.
                        pos = tstart - 1;
                        toff = pos + 1;
                        bb[pos] = ESC;
                        pos = toff;
                        toff = pos + 1;
                        bb[pos] = 33;
                        pos = toff;
                        toff = pos + 1;
                        bb[pos] = prop;
                        break;
                    case 98:
                        // Trace for "{b}X{/b}": after the prefix, {b} at indexes 6-8 becomes ESC
                        // 33 8, X lands at 9, and {/b} at 10-13 becomes ESC 33 0 at 10-12, leaving
                        // 13 bytes.
                        prop = (byte) (state != 0 ? prop | 8 : prop & -9);
                        pos = tstart - 1;
                        toff = pos + 1;
                        bb[pos] = ESC;
                        pos = toff;
                        toff = pos + 1;
                        bb[pos] = 33;
                        pos = toff;
                        toff = pos + 1;
                        bb[pos] = prop;
                        break;
                    case 104:
                        prop = (byte) (state != 0 ? prop | 16 : prop & -17);
                        pos = tstart - 1;
                        toff = pos + 1;
                        bb[pos] = ESC;
                        pos = toff;
                        toff = pos + 1;
                        bb[pos] = 33;
                        pos = toff;
                        toff = pos + 1;
                        bb[pos] = prop;
                        break;
                    case 117:
                        // Byte.MAX_VALUE is 127, so the off branch clears only bit 128.
                        prop = (byte) (state != 0 ? prop | 128 : prop & Byte.MAX_VALUE);
                        pos = tstart - 1;
                        toff = pos + 1;
                        bb[pos] = ESC;
                        pos = toff;
                        toff = pos + 1;
                        bb[pos] = 33;
                        pos = toff;
                        toff = pos + 1;
                        bb[pos] = prop;
                        break;
                    case 119:
                        prop = (byte) (state != 0 ? prop | 32 : prop & -33);
                        pos = tstart - 1;
                        toff = pos + 1;
                        bb[pos] = ESC;
                        pos = toff;
                        toff = pos + 1;
                        bb[pos] = 33;
                        pos = toff;
                        toff = pos + 1;
                        bb[pos] = prop;
                        break;
                    case 108404047:
                        // Clears prop and emits both prefix commands again, six bytes in place of
                        // the tag.
                        prop = 0;
                        pos = tstart - 1;
                        toff = pos + 1;
                        bb[pos] = ESC;
                        pos = toff;
                        toff = pos + 1;
                        bb[pos] = 33;
                        pos = toff;
                        toff = pos + 1;
                        bb[pos] = prop;
                        pos = toff;
                        toff = pos + 1;
                        bb[pos] = ESC;
                        pos = toff;
                        toff = pos + 1;
                        bb[pos] = 73;
                        pos = toff;
                        toff = pos + 1;
                        bb[pos] = 0;
                        break;
                    case 105:
                        pos = tstart - 1;
                        toff = pos + 1;
                        bb[pos] = ESC;
                        pos = toff;
                        toff = pos + 1;
                        bb[pos] = 73;
                        pos = toff;
                        toff = pos + 1;
                        // Leaves prop alone and writes the on/off state (1, or 0 after a leading
                        // '/') as the ESC 73 argument.
                        bb[pos] = (byte) state;
                        break;
                    case 3317767:
                        // This case and the two below emit ESC 97 with 0, 2 or 1, ignoring any
                        // leading '/'.
                        pos = tstart - 1;
                        toff = pos + 1;
                        bb[pos] = ESC;
                        pos = toff;
                        toff = pos + 1;
                        bb[pos] = 97;
                        pos = toff;
                        toff = pos + 1;
                        bb[pos] = 0;
                        break;
                    case 108511772:
                        pos = tstart - 1;
                        toff = pos + 1;
                        bb[pos] = ESC;
                        pos = toff;
                        toff = pos + 1;
                        bb[pos] = 97;
                        pos = toff;
                        toff = pos + 1;
                        bb[pos] = 2;
                        break;
                    case 3152:
                        pos = tstart - 1;
                        toff = pos + 1;
                        // The whole tag shrinks to the single byte 10, so toff moves back and the
                        // bytes that follow shift left.
                        bb[pos] = 10;
                        break;
                    case -1364013995:
                        pos = tstart - 1;
                        toff = pos + 1;
                        bb[pos] = ESC;
                        pos = toff;
                        toff = pos + 1;
                        bb[pos] = 97;
                        pos = toff;
                        toff = pos + 1;
                        bb[pos] = 1;
                        break;
                }
            }
        }
        // Trims the buffer to the bytes actually written, since replacements can be shorter than
        // their tags.
        byte[] b2 = new byte[toff];
        System.arraycopy(bb, 0, b2, 0, toff);
        return b2;
    }

}
