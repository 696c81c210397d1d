/*
 * Renders a TicketImg into a PNG file. writeTicket loads a background bitmap from the app assets
 * and allocates a 450-wide bitmap sized from countHeight() * 5. It then draws a TicketCanvas into
 * that bitmap. Drawing runs onDraw and then drawTicketOnCanvas, which tiles the background and
 * lays out the body lines from top to bottom with a running y position. That position is left in
 * finalHeight, which writeTicket reads after draw returns to crop the bitmap before compressing it
 * to disk. The three-argument constructor must be used, because drawing dereferences the
 * background and ticket with !!.
 */
package com.example.printer_manager.util

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Shader
import android.graphics.Typeface
import android.text.TextPaint
import android.util.Log
import android.view.View
import com.google.zxing.BarcodeFormat
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

class TicketCanvas : View {

    /**
     * Initialize the paint object.
     */
    private val basePaint: Paint
    private var bg: Bitmap? = null
    private var ticket: TicketImg? = null
    var shader: Shader? = null
    /**
     * Holds the y position after the last drawn line. It stays 0 until the view has been drawn.
     */
    var finalHeight = 0

    constructor(context: Context) : super(context) {
        basePaint = Paint(Paint.FILTER_BITMAP_FLAG)
    }

    /**
     * Creates a view that draws the given ticket over a tiled background.
     */
    constructor(context: Context, bg: Bitmap, tick: TicketImg) : this(context) {
        this.bg = bg
        ticket = tick
        // Tiles the background in both directions. The shader is attached to basePaint only when
        // drawing begins.
        shader = BitmapShader(bg, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
    }

    /**
     * Draw the tiled background and the ticket lines on the given canvas.
     * @param canvas Canvas object to draw on that.
     */
    private fun drawTicketOnCanvas(canvas: Canvas) {

        /**
         * Clear the canvas first.
         */
        canvas.drawRect(0f, 0f, this.width.toFloat(), this.height.toFloat(), basePaint)
        basePaint.shader = shader
        var y = 0f
        // The background is drawn in two columns, at x 0 and x 250, stepping down by the bitmap's
        // height until y passes the canvas height.
        var x = 250f
        Log.d("Dibujando::", "voy: $y alturacanvas:${canvas.height}")
        ticket!!.countHeight()
        while(y < canvas.height)
        {
            canvas.drawBitmap(bg!!,0f,y,basePaint)
            canvas.drawBitmap(bg!!,x ,y,basePaint)
            y+=bg!!.height
        }

        var writePos = 0f

        ticket?.body?.forEach {
            when(it.type){
                "text" -> {
                    // Lines with size up to FONT_SIZE are 22 px tall, and larger ones are 36 px.
                    // Because drawText takes a baseline, the first line first moves down by its
                    // own height. Example: a small first line sits at 22 and leaves writePos at
                    // 44. A large line after it gets 10 px extra, so it sits at 54 and leaves
                    // writePos at 90.
                    val height = if (it.size <= FONT_SIZE) {
                        30f-8f
                    } else {
                        45f-9f
                    }
                    if (writePos == 0f) {
                        writePos += height
                    }
                    val addOffset = (height == 45f-9f)
                    if (addOffset) {
                        writePos += 10f
                    }
                    writeTextOnCanvas(it.data, canvas, writePos, it.bold, height)
                    writePos += height

                }
                "img" -> {
                    // An image at the very top gets a 5 px margin. Each image then takes 145 px:
                    // its 120 px height plus a 25 px gap.
                    val addOffset = (writePos == 0f)
                    if (addOffset) {
                        writePos += 5f
                    }
                    writeLogoOnCanvas(it.data,canvas,writePos)
                    writePos += 120f+25f

                }
                "barcode" -> {
                    // Moves down 60 px even when the barcode data is blank and nothing is drawn.
                    writeBarcodeOnCanvas(it.data,canvas,writePos)
                    writePos += 60f
                }
            }
        }
        finalHeight = writePos.toInt()

    }

    private fun writeBarcodeOnCanvas(data: String, canvas: Canvas, writePos: Float) {

        if (data.isNotEmpty() && data.isNotBlank()){
            // Pads odd-length data with a leading zero, so "12345" becomes "012345" and the length
            // is always even.
            val fix = if (data.length%2 != 0) {
                    "0$data"
                }else{
                    data
                }
            val barcode = createCode(fix, BarcodeFormat.CODE_128, 400, 40)
            val barcodeScaled = Bitmap.createScaledBitmap(
                barcode,
                240,
                40,
                false
            )
            // x 105 centres the 240 px image in the 450 px ticket, since 105 + 240 + 105 = 450.
            // The logo below uses the same offset.
            canvas.drawBitmap(barcodeScaled,105f,writePos,Paint())
        }
    }

    private fun writeLogoOnCanvas(data: String, canvas: Canvas, writePos: Float) {
        val myFile = File(data)
        // Reads the image from a file path and copies it to a mutable ARGB_8888 bitmap. A missing
        // file throws here. If BitmapFactory cannot decode the data, it returns null and the copy
        // call fails.
        val bmp = FileInputStream(myFile).use { BitmapFactory.decodeStream(it) }.copy(Bitmap.Config.ARGB_8888, true)
        val bmpScaled = Bitmap.createScaledBitmap(bmp,
            240,
            120,
            false
        )
        canvas.drawBitmap(bmpScaled,105f,writePos,Paint())
    }

    /**
     * write txt on canvas
     */
    private fun writeTextOnCanvas(
        data: String,
        canvas: Canvas,
        writePos: Float,
        bold: Boolean,
        size: Float = 22f
    ) {
        val mTextPaint = TextPaint()
        mTextPaint.textSize = size
        // Text above 22 px is narrowed to 63% of its normal width.
        if (size > 22f){
            mTextPaint.textScaleX = 63F/100
        }
        mTextPaint.textAlign = Paint.Align.LEFT
        mTextPaint.color = Color.BLACK
        mTextPaint.typeface = Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL)

        if (bold){
            mTextPaint.typeface = Typeface.create(Typeface.MONOSPACE, Typeface.BOLD)
        }

        canvas.drawText(data, 20f, writePos, mTextPaint)
    }

    /**
     * Implement this to do your drawing.
     * @param canvas the canvas on which the ticket will be drawn
     */
    @SuppressLint("CanvasSize")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawTicketOnCanvas(canvas)
    }

    companion object {

        @Throws(IOException::class)
        fun writeTicket(sdcardPath: String, context: Context, ticket: TicketImg) : String {

            Log.d("SHARE-TICKET","ESCRIBIENDO TIKCKET $sdcardPath/${ticket.name}.png")
            // The bitmap is allocated at five times countHeight. Its per-line values (24, 135, 60)
            // are smaller than the spacing drawTicketOnCanvas actually uses. An empty body gives a
            // height of 0, which Bitmap.createBitmap rejects.
            val height = ticket.countHeight()*5

            val assetManager = context.assets
            val inputStream = assetManager.open("flutter_assets/packages/printer_manager/assets/img_pro2.bmp")

            val bmp = inputStream.use { BitmapFactory.decodeStream(it) }
                .copy(Bitmap.Config.ARGB_8888, true)

            val widthTicket = 450
            val bitmap = Bitmap.createBitmap(widthTicket,height,Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            val tc = TicketCanvas(context,bmp,ticket)
            // draw runs onDraw synchronously, so finalHeight is already set when the next line
            // crops the bitmap to it.
            tc.draw(canvas)
            val resizedBitmap = Bitmap.createBitmap(
                bitmap, 0, 0,
                widthTicket, tc.finalHeight
                )
            // Writes to a path built from the ticket name. A file with the same name is
            // overwritten.
            FileOutputStream(File("$sdcardPath/${ticket.name}.png")).use { resizedBitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }

            return "$sdcardPath/${ticket.name}.png"

        }

        /**
         * Define some final values.
         */
        private const val FONT_SIZE = 14
    }
}
