package com.example.printer_manager

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Typeface
import android.text.TextPaint
import android.util.Log
import com.example.printer_manager.util.POS_PrintBMP
import com.example.printer_manager.util.createCode
import com.google.zxing.BarcodeFormat

/**
 * Turns ticket lines into raster rows, the byte form a ticket image is drawn from, and the rows back
 * into a Bitmap. A row is ROW_DOTS dots wide, one bit a dot, most significant bit first, 1 = black.
 * The print type is the one the lines were laid out for; every type gets the same row width.
 */
object IppPrintManager {

    private const val TAG = "IppPrintManager"

    /**
     * Dots in a row of a 58 mm printer such as the DPP-250.
     */
    private const val ROW_DOTS = 384
    private const val ROW_BYTES = ROW_DOTS / 8

    /**
     * Sizes up to FONT_SIZE draw at 22 px and larger ones at 36 px, as in TicketCanvas.
     */
    private const val FONT_SIZE = 14

    /**
     * Scales the bitmap to the row width and turns each dot darker than mid grey into a black dot.
     */
    fun bitmapToByteArray(bitmap: Bitmap, type: Int): ByteArray {
        val raster = POS_PrintBMP(bitmap, ROW_DOTS, 0)
        Log.d(TAG, "bitmapToByteArray: ${bitmap.width}x${bitmap.height} -> ${(raster.size - 8) / ROW_BYTES} rows, type $type")
        // The rows without the 8 bytes of the GS v 0 header
        return raster.copyOfRange(8, raster.size)
    }

    /**
     * A Code 128 barcode of the value, 60 rows high; an empty value gives no rows.
     */
    fun bytesBarcode(value: String, type: Int): ByteArray {
        if (value.isBlank()) {
            return ByteArray(0)
        }
        return bitmapToByteArray(createCode(value, BarcodeFormat.CODE_128, ROW_DOTS, 60), type)
    }

    /**
     * One line of monospace text, bold or not, drawn black on white.
     */
    fun bytesText(text: String, bold: Boolean, height: Int, type: Int): ByteArray {
        val paint = TextPaint()
        paint.textSize = if (height <= FONT_SIZE) 22f else 36f
        paint.color = Color.BLACK
        paint.typeface = Typeface.create(Typeface.MONOSPACE, if (bold) Typeface.BOLD else Typeface.NORMAL)
        val metrics = paint.fontMetrics
        // A line wider than a row is drawn whole, then scaled down to the row width.
        val width = maxOf(ROW_DOTS, Math.ceil(paint.measureText(text).toDouble()).toInt())
        val bitmap = Bitmap.createBitmap(width, Math.ceil((metrics.descent - metrics.ascent).toDouble()).toInt(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        canvas.drawText(text, 0f, -metrics.ascent, paint)
        return bitmapToByteArray(bitmap, type)
    }

    /**
     * The rows as a black and white bitmap, or null when there are none.
     */
    fun byteToImage(bytes: ByteArray, type: Int): Bitmap? {
        val rows = bytes.size / ROW_BYTES
        if (rows == 0) {
            return null
        }
        val pixels = IntArray(ROW_DOTS * rows) { i ->
            val bit = bytes[i / ROW_DOTS * ROW_BYTES + i % ROW_DOTS / 8].toInt() and (0x80 ushr (i % 8))
            if (bit != 0) Color.BLACK else Color.WHITE
        }
        Log.d(TAG, "byteToImage: $rows rows, type $type")
        return Bitmap.createBitmap(pixels, ROW_DOTS, rows, Bitmap.Config.ARGB_8888)
    }
}
