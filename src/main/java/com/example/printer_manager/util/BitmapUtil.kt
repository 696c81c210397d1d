package com.example.printer_manager.util

import android.graphics.Bitmap
import android.graphics.Color

/**
 * Scales the bitmap to exactly width x height.
 */
fun resizeBitmap(bitmap: Bitmap, width: Int, height: Int): Bitmap {
    return Bitmap.createScaledBitmap(bitmap, width, height, true)
}

@JvmName("resizeBitmapOf")
fun Bitmap.resizeBitmap(width: Int, height: Int): Bitmap {
    return resizeBitmap(this, width, height)
}

/**
 * Scales the bitmap to the print width (the height keeps the ratio) and returns it as an ESC/POS
 * raster command: GS v 0 mode xL xH yL yH, then one bit a dot, 1 for black.
 */
fun POS_PrintBMP(bitmap: Bitmap, width: Int, mode: Int): ByteArray {
    val height = maxOf(1, bitmap.height * width / bitmap.width)
    val scaled = Bitmap.createScaledBitmap(bitmap, width, height, false)
    val pixels = IntArray(width * height)
    scaled.getPixels(pixels, 0, width, 0, 0, width, height)
    return rasterCommand(pixels, width, height, mode, false)
}

/**
 * GS v 0 raster of ARGB pixels: a pixel darker than half is printed, transparent counts as white.
 * With dither the error of each pixel is spread to its neighbours (Floyd-Steinberg).
 */
fun rasterCommand(pixels: IntArray, width: Int, height: Int, mode: Int, dither: Boolean): ByteArray {
    val bytesPerRow = (width + 7) / 8
    val gray = IntArray(width * height) {
        val c = pixels[it]
        val lum = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000
        255 - (255 - lum) * Color.alpha(c) / 255
    }
    val out = ByteArray(8 + bytesPerRow * height)
    out[0] = 0x1D
    out[1] = 0x76
    out[2] = 0x30
    out[3] = mode.toByte()
    out[4] = (bytesPerRow and 0xFF).toByte()
    out[5] = (bytesPerRow shr 8).toByte()
    out[6] = (height and 0xFF).toByte()
    out[7] = (height shr 8).toByte()
    for (y in 0 until height) {
        for (x in 0 until width) {
            val old = gray[y * width + x]
            val black = old < 128
            if (black) {
                val i = 8 + y * bytesPerRow + x / 8
                out[i] = (out[i].toInt() or (0x80 shr (x % 8))).toByte()
            }
            if (dither) {
                val err = old - (if (black) 0 else 255)
                if (x + 1 < width) gray[y * width + x + 1] += err * 7 / 16
                if (y + 1 < height) {
                    if (x > 0) gray[(y + 1) * width + x - 1] += err * 3 / 16
                    gray[(y + 1) * width + x] += err * 5 / 16
                    if (x + 1 < width) gray[(y + 1) * width + x + 1] += err / 16
                }
            }
        }
    }
    return out
}
