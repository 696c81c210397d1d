/*
 * Turns a JSON ticket into text, image and barcode output on a serial-port thermal printer driven
 * by ThermalPrinter. printTicket walks the ticket's body array and uses the type of each line's
 * first option to send it to text printing, printImage or printBarcodeOrQRCode. After the loop it
 * restores the character size, prints a blank line, feeds and partially cuts. Alignment is set to
 * 1 before each image or code and back to 0 afterwards, so text lines print with alignment 0.
 * Connection outcomes from openPrinter go to a main-looper handler at file level that only writes
 * log lines.
 */
package com.example.printer_manager.printer

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import com.example.printer_manager.util.ItemType
import com.example.printer_manager.util.Line
import com.example.printer_manager.util.PrintType
import com.example.printer_manager.util.Util
import com.example.printer_manager.util.createCode
import com.example.printer_manager.util.resizeBitmap
import com.szsicod.print.utils.PrinterCharsets
import java.io.File
import java.io.FileInputStream
import app.printer.ThermalPrinter
import com.google.gson.JsonObject
import com.google.zxing.BarcodeFormat
import app.connection.SerialPortConnection

/**
 * Prints on the RK3288 device through the single ThermalPrinter instance; connection results are posted to
 * the file-level handler and only logged.
 */
class RK3288Printer : Printer {
    private val TAG = "RK3288Printer"
    /**
     * These are separate copies of the file-level values: openPrinter posts the class's
     * DISCONNECT, but the handler compares against the file-level one, so both pairs must keep the
     * same numbers.
     */
    private val DISCONNECT = -5
    private val NOCONNECT = -6
    private val TOAST_CODE = 10001
    private val REQUEST_CODE_INTENT = 10002

    /**
     * Created once per instance; every call below uses !!, so a null from getInstance() fails on first
     * use with NullPointerException.
     */
    private val mPrinter: ThermalPrinter? =
        ThermalPrinter.getInstance()

    private var runnable: Runnable? = null


    /**
     * Fixed at 45; printTicket does not read it and picks its own widths of 24 or 47.
     */
    override val charAmount: Int
        get() = 45

    override fun closePrinter(context: Context) {
        super.closePrinter(context)

    }

    override val printerName: String
        get() = "RK3288"
    override val printerType: Int
        get() = PrintType.RK3288

    override fun isConnected(): Boolean {
        return mPrinter!!.isReady()
    }

    override fun openPrinter(context: Context) {
        super.openPrinter(context)
        // When isReady() already reports a connection, disconnect() runs and DISCONNECT is posted before the new
        // connect, so the log shows DISCONNECT ahead of the new result.
        if (mPrinter!!.isReady()) {
            mPrinter!!.disconnect()
            handler.obtainMessage(DISCONNECT).sendToTarget()
        }
        val connectionType = SerialPortConnection(context)
        // The Int returned by connect() becomes the message code; the handler logs 0 and -1/-2, and
        // other values pass unlogged.
        handler.obtainMessage(mPrinter!!.connect(connectionType)).sendToTarget()


    }

    override fun openPrinter(context: Context, config: JsonObject?) {
        super.openPrinter(context, config)
    }

    override fun printBarcodeOrQRCode(str: String, barCodeType: Int) {
        mPrinter!!.setAlignment(1)

        // Only 0 (CODE_128, 400x80) and 1 (QR, 300x300) print; any other type prints nothing but
        // still runs setAlignment(1) and setAlignment(0).
        when (barCodeType) {
            0 -> {

                val bmpCode =
                    createCode(str, BarcodeFormat.CODE_128, 400, 80)
                mPrinter!!.printBitmap(bmpCode)


            }
            1 -> {
                Log.d(printerName, " IMPRIMIENDO QR, CON OTROS")
                val qRbmp: Bitmap = Util.encodeQRAsBitmap(str, 300, 300)
                mPrinter!!.printBitmap(qRbmp)
            }
        }

        mPrinter!!.setAlignment(0)


    }

    /**
     * Decoding with inScaled=false keeps the file's pixel size, whatever the screen density, and
     * the bitmap is then resized to 450x220. If the file cannot be decoded, bitmap!! throws
     * NullPointerException after alignment was already set to 1.
     */
    override fun printImage(pathImg: String) {
        val file = File(pathImg)
        if (file.exists()) {
            mPrinter!!.setAlignment(1)
            val options = BitmapFactory.Options()
            options.inScaled = false
            // use closes the stream once decoding returns.
            val bitmap = FileInputStream(file).use { BitmapFactory.decodeStream(
                it,
                null,
                options
            ) }
            val bmpCode = resizeBitmap(bitmap!!, 450, 220)

            mPrinter!!.printBitmap(bmpCode)
            mPrinter!!.setAlignment(0)

        } else {
            Log.d(printerName, "IMAGEN NO EXISTE::: Print Image:$pathImg")
        }

    }

    /**
     * Sends the string with the GBK charset name and passes enableEsc on. printTicket calls it
     * with false for template lines and with true for the final blank line.
     */
    fun printText(str: String, enableEsc: Boolean = false) {
        mPrinter!!.printText(str, PrinterCharsets.GBK.displayName(), enableEsc)
    }

    override fun printText(data: String) {
        super.printText(data)
    }

    override fun printText(data: String, bold: Boolean, size: Int) {
        super.printText(data, bold, size)
    }

    override fun printTicket(ticket: JsonObject) {

        // A missing body returns without printing. A body that is present but not an array makes
        // asJsonArray throw IllegalStateException instead.
        if (ticket.get("body") == null || ticket.get("body").asJsonArray == null) {
            return
        }

        //Estilo de barras obtenido del template
        var barCodeTypePrinter: Int = 0

        if (ticket.get("printer") != null) {
            // When a printer object is present, barCodeType is required; without one, the type
            // stays 0, which is CODE_128.
            barCodeTypePrinter = ticket.get("printer").asJsonObject.get("barCodeType").asInt
        }

        val body = ticket.get("body").asJsonArray


        for (index in 0 until body.size()) {

            val line = body.get(index).asJsonObject


            // Only the first option's type decides the route. Lines of any other type are skipped
            // silently, and a line with an empty options array throws.
            if (line.get("options").asJsonArray.get(0).asJsonObject.get("type").asInt == ItemType.TEMPLATE_TYPE_TXT ||
                line.get("options").asJsonArray.get(0).asJsonObject.get("type").asInt == ItemType.TEMPLATE_TYPE_SEPARATOR
            ) {


                // The Line is built with PrintType.WIZAR_POS in all three branches.
                val data = Line(line, PrintType.WIZAR_POS)

                // fontsize 14 or more is printed big: 24 characters per line and setCharacterSize(1,1); smaller
                // text gets 47 characters and setCharacterSize(0,0).
                val sizeIsBig = data.options[0].fontsize >= 14
                val sizeCharacter = if (sizeIsBig) 24 else 47

                val isBold = data.options[0].bold

                // Bold is switched on with 1 for every text line; isBold is not passed to the
                // printer.
                mPrinter!!.setBold(1)

                // The line is laid out for the width chosen above, 24 or 47 characters.
                val dataPrint =
                    data.generatePrintData(sizeCharacter)
                Log.d(printerName, "DATA TO PRINT WIZARDPOST:::$dataPrint")

                mPrinter!!.setCharacterSize(
                    if (sizeIsBig) 1 else 0,
                    if (sizeIsBig) 1 else 0
                )
                printText(dataPrint, false)

            } else if (line.get("options").asJsonArray.get(0).asJsonObject.get("type").asInt == ItemType.TEMPLATE_TYPE_IMG) {

                val data = Line(line, PrintType.WIZAR_POS)

                // An image line needs exactly one text entry, the file path; otherwise it is
                // skipped.
                if (data.text.size == 1) {
                    var info: String = data.text[0]
                    printImage(info)
                }

            } else if (line.get("options").asJsonArray.get(0).asJsonObject.get("type").asInt == ItemType.TEMPLATE_TYPE_CODEBAR) {

                val data = Line(line, PrintType.WIZAR_POS)

                // A code line prints only with exactly one non-empty value, using the barcode type
                // read from the printer object.
                if (data.text.size == 1) {
                    var info: String = data.text[0]
                    if (info.isNotEmpty()) {
                        printBarcodeOrQRCode(info, barCodeType = barCodeTypePrinter)
                    }

                }

            }

        }

        //restoring default size
        mPrinter!!.setCharacterSize(1, 1)


        // A blank line with ESC enabled goes out before the feed and cut.
        printText(" ", true)


        // feed and cut the paper
        mPrinter!!.feedLine()
        mPrinter!!.partialCut()
    }

    override fun scan(): String? {
        return super.scan()
    }


}

private val DISCONNECT = -5
private val NOCONNECT = -6
private const val REQUEST_CODE_INTENT = 10002
private val TAG = "RK3288Printer"
private val TOAST_CODE = 10001

/**
 * Created once when the file loads, shared by every RK3288Printer, and run on the main thread.
 */
val handler: Handler = @SuppressLint("HandlerLeak")
object : Handler(Looper.getMainLooper()) {
    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        // Codes outside this list, such as other results of connect(), are dropped without a log
        // line.
        when (msg.what) {
            0 -> Log.d(TAG, "SUCCESS")
            -1, -2 -> Log.d(TAG, "FAIL || ERR_PARAM")
            DISCONNECT -> Log.d(TAG, "DISCONNECT")
            NOCONNECT -> Log.d(TAG, "NO CONNECTADO")
            TOAST_CODE -> Log.d(TAG, "TOAST_CODE")
        }
    }
}
