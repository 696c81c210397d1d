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
import com.example.printer_manager.util.OptionItem
import com.example.printer_manager.util.PrintType
import com.example.printer_manager.util.Util
import com.example.printer_manager.util.createCode
import com.example.printer_manager.util.resizeBitmap
import e5.c_2
import java.io.File
import java.io.FileInputStream
import app.printer.a_2
import r2.n_2
import r3.b_2

/**
 * Prints on the RK3288 device through the single a_2 instance; connection results are posted to
 * the file-level handler and only logged.
 */
class RK3288Printer : Printer {
    private val TAG = "RK3288Printer"
    private val DISCONNECT = -5
    private val NOCONNECT = -6
    private val TOAST_CODE = 10001
    private val REQUEST_CODE_INTENT = 10002

    /**
     * Created once per instance; every call below uses !!, so a null from a_2.e() fails on first
     * use with NullPointerException.
     */
    private val mPrinter: a_2? =
        a_2.e()

    private var runnable: Runnable? = null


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
        return mPrinter!!.g()
    }

    override fun openPrinter(context: Context) {
        super.openPrinter(context)
        // When g() already reports a connection, c() runs and DISCONNECT is posted before the new
        // connect, so the log shows DISCONNECT ahead of the new result.
        if (mPrinter!!.g()) {
            mPrinter!!.c()
            handler.obtainMessage(DISCONNECT).sendToTarget()
        }
        val connectionType = b_2(context)
        // The Int returned by b() becomes the message code; the handler logs 0 and -1/-2, and
        // other values pass unlogged.
        handler.obtainMessage(mPrinter!!.b(connectionType)).sendToTarget()


    }

    override fun openPrinter(context: Context, config: n_2?) {
        super.openPrinter(context, config)
    }

    override fun printBarcodeOrQRCode(str: String, barCodeType: Int) {
        mPrinter!!.p(1)

        // Only 0 (CODE_128, 400x80) and 1 (QR, 300x300) print; any other type prints nothing but
        // still runs p(1) and p(0).
        when (barCodeType) {
            0 -> {

                val bmpCode =
                    createCode(str, z2.a_2.CODE_128, 400, 80)
                mPrinter!!.i(bmpCode)


            }
            1 -> {
                Log.d(printerName, " IMPRIMIENDO QR, CON OTROS")
                val qRbmp: Bitmap = Util.encodeQRAsBitmap(str, 300, 300)
                mPrinter!!.i(qRbmp)
            }
        }

        mPrinter!!.p(0)


    }

    override fun printImage(pathImg: String) {
        val file = File(pathImg)
        if (file.exists()) {
            mPrinter!!.p(1)
            val options = BitmapFactory.Options()
            // Keeps the file's pixel size instead of scaling by screen density, so the 450x220
            // resize starts from the real image.
            options.inScaled = false
            val bitmap = BitmapFactory.decodeStream(
                FileInputStream(file),
                null,
                options
            )
            // decodeStream returns null for unreadable data, so a bad image file throws here.
            val bmpCode = resizeBitmap(bitmap!!, 450, 220)

            mPrinter!!.i(bmpCode)
            mPrinter!!.p(0)

        } else {
            Log.d(printerName, "IMAGEN NO EXISTE::: Print Image:$pathImg")
        }

    }

    fun printText(str: String, enableEsc: Boolean = false) {
        mPrinter!!.n(str, c_2.b.displayName(), enableEsc)
    }

    override fun printText(data: String) {
        super.printText(data)
    }

    override fun printText(data: String, bold: Boolean, size: Int) {
        super.printText(data, bold, size)
    }

    override fun printTicket(ticket: n_2) {

        // A ticket without a body array prints nothing, not even the final feed.
        if (ticket.C("body") == null || ticket.C("body").q() == null) {
            return
        }

        //Estilo de barras obtenido del template
        var barCodeTypePrinter: Int = 0

        if (ticket.C("printer") != null) {
            // Without a "printer" object the barcode type stays 0, which prints CODE_128.
            barCodeTypePrinter = ticket.C("printer").r().C("barCodeType").p()
        }

        val body = ticket.C("body").q()


        for (index in 0 until body.size()) {

            val line = body.z(index).r()


            // Only the first option's type decides how the line prints; lines of any other type
            // are skipped.
            if (line.C("options").q().z(0).r().C("type").p() == ItemType.TEMPLATE_TYPE_TXT ||
                line.C("options").q().z(0).r().C("type").p() == ItemType.TEMPLATE_TYPE_SEPARATOR
            ) {


                val data = Line(line, PrintType.WIZAR_POS)

                // fontsize 14 or more is printed big: 24 characters per line and q(1,1); smaller
                // text gets 47 characters and q(0,0).
                val sizeIsBig = (data.options[0] as OptionItem).fontsize >= 14
                val sizeCharacter = if (sizeIsBig) 24 else 47

                val isBold = data.options[0].bold

                mPrinter!!.r(1)

                val dataPrint =
                    data.generatePrintData(sizeCharacter)
                Log.d(printerName, "DATA TO PRINT WIZARDPOST:::$dataPrint")

                mPrinter!!.q(
                    if (sizeIsBig) 1 else 0,
                    if (sizeIsBig) 1 else 0
                )
                printText(dataPrint, false)

            } else if (line.C("options").q().z(0).r().C("type").p() == ItemType.TEMPLATE_TYPE_IMG) {

                val data = Line(line, PrintType.WIZAR_POS)

                // Image and barcode lines need exactly one text entry; an empty barcode text is
                // skipped.
                if (data.text.size == 1) {
                    var info: String = data.text[0] as String
                    printImage(info)
                }

            } else if (line.C("options").q().z(0).r().C("type").p() == ItemType.TEMPLATE_TYPE_CODEBAR) {

                val data = Line(line, PrintType.WIZAR_POS)

                if (data.text.size == 1) {
                    var info: String = data.text[0] as String
                    if (info.isNotEmpty()) {
                        printBarcodeOrQRCode(info, barCodeType = barCodeTypePrinter)
                    }

                }

            }

        }

        //restoring default size
        mPrinter!!.q(1, 1)


        printText(" ", true)


        // feed and cut the paper
        mPrinter!!.h()
        mPrinter!!.d()
    }

    override fun scan(): String? {
        return super.scan()
    }


}

/**
 * The handler is outside the class and cannot read its private values, so these copies must keep
 * the same numbers as the class constants posted in openPrinter.
 */
private val DISCONNECT = -5
private val NOCONNECT = -6
private const val REQUEST_CODE_INTENT = 10002
private val TAG = "RK3288Printer"
private val TOAST_CODE = 10001

/**
 * One handler shared by all instances; every message is logged on the main thread, whichever
 * thread posted it.
 */
val handler: Handler = @SuppressLint("HandlerLeak")
object : Handler(Looper.getMainLooper()) {
    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        when (msg.what) {
            0 -> Log.d(TAG, "SUCCESS")
            -1, -2 -> Log.d(TAG, "FAIL || ERR_PARAM")
            DISCONNECT -> Log.d(TAG, "DISCONNECT")
            NOCONNECT -> Log.d(TAG, "NO CONNECTADO")
            TOAST_CODE -> Log.d(TAG, "TOAST_CODE")
        }
    }
}
