/*
 * Drives a receipt printer that runs as a separate Android service: openPrinter binds to that
 * service, and once the connection callback arrives it stores the service interface that every
 * print method calls. printTicket walks the JSON "body" array and sends each item to text, image
 * or barcode printing based on the "type" of its first option, then feeds three lines. Binding is
 * asynchronous, so the service is null until onServiceConnected runs. printTicket checks
 * isConnected() first, but the single-item print methods dereference the service with !! and need
 * a bound service before they are called.
 */
package com.example.printer_manager.printer

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.BitmapFactory
import android.os.IBinder
import android.util.Log

import com.example.printer_manager.util.ItemType
import com.example.printer_manager.util.Line
import com.example.printer_manager.util.PrintType
import com.example.printer_manager.util.createCode
import com.example.printer_manager.util.resizeBitmap

import java.io.File
import java.io.FileInputStream

import com.google.zxing.BarcodeFormat

import com.google.gson.JsonObject

import printerservice.PosPrinterService

class POS2CPOSV9 : Printer {
    /**
     * Null until onServiceConnected runs, and again after the service disconnects or closePrinter.
     */
    private var myPosPrinterService: PosPrinterService? = null
    /**
     * Kept so closePrinter can unbind the same ServiceConnection that openPrinter registered; null
     * when nothing is bound.
     */
    private var connection: ServiceConnection? = null

    override fun openPrinter(context: Context) {
        // Any exception while binding is only printed, so the caller gets no error and
        // isConnected() stays false.
        try {
            val intent = Intent()
            intent.setClassName(
                "recieptservice.com.recieptservice",
                "recieptservice.com.recieptservice.service.PrinterService"
            )
            // bindService returns before the connection exists, so isConnected() is still false
            // right after openPrinter returns, until the callback fires.
            context.bindService(intent, object : ServiceConnection {
                override fun onServiceConnected(
                    name: ComponentName,
                    service: IBinder
                ) {
                    // asInterface wraps the raw binder in the AIDL-generated proxy so the service
                    // methods can be called as ordinary Kotlin calls.
                    myPosPrinterService = PosPrinterService.Stub.asInterface(service)
                }

                // Cleared so isConnected() turns false; BIND_AUTO_CREATE connects again when the
                // service restarts.
                override fun onServiceDisconnected(name: ComponentName) {
                    myPosPrinterService = null
                }
            }.also { connection = it }, Context.BIND_AUTO_CREATE)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun openPrinter(context: Context, config: JsonObject?) {
        super.openPrinter(context, config)
    }

    override val printerType: Int
        get() = PrintType.POS_2CONNECT_V9

    override val printerName: String
        get() = "2C-POS-V9"

    /**
     * Matches the 32 characters per line that printTicket uses for template font sizes up to 12.
     */
    override val charAmount: Int
        get() = 32

    /**
     * True while the service is bound, not a live check of the printer.
     */
    override fun isConnected(): Boolean {
        return myPosPrinterService != null
    }

    /**
     * The ?.let skips unbinding when openPrinter never registered a connection, and clearing both
     * fields makes a second call do nothing.
     */
    override fun closePrinter(context: Context) {
        super.closePrinter(context)
        connection?.let { context.unbindService(it) }
        connection = null
        myPosPrinterService = null
    }

    override fun scan(): String? {
        return super.scan()
    }

    /**
     * Alignment is set to 1 for the code and back to 0 afterwards. Type 0 renders a CODE_128
     * bitmap of 400 by 40 locally, and type 1 has the service draw the barcode with arguments 4
     * and 3. Any other type prints no code but still feeds one line.
     */
    override fun printBarcodeOrQRCode(str: String, type: Int) {

        myPosPrinterService!!.setAlignment(1)
        when (type) {
            0 -> {
                val bitmap = str.createCode(BarcodeFormat.CODE_128, 400, 40)
                myPosPrinterService!!.printBitmap(bitmap)
            }
            1 -> {
                myPosPrinterService!!.printBarcode(str, 4, 3)
            }
        }
        myPosPrinterService!!.feedLines(1)
        myPosPrinterService!!.setAlignment(0)
    }

    /**
     * A missing file is only logged. inScaled false keeps the decode at the file's pixel size
     * before resizing to 360 by 161. A file that exists but cannot be decoded leaves bitmap null,
     * and the !! then throws.
     */
    override fun printImage(pathImg: String) {
        val imgFile = File(pathImg)
        if (imgFile.exists()) {
            myPosPrinterService!!.setAlignment(1)
            val opt = BitmapFactory.Options()
            opt.inScaled = false
            val bitmap = FileInputStream(imgFile).use { BitmapFactory.decodeStream(
                it,
                null,
                opt
            ) }

            val bitmapResized = bitmap!!.resizeBitmap(360, 161)

            Log.d(printerName,"IMPRIMIENDOOOOOO:IPOSPRINTER:: Print Image:$pathImg")
            myPosPrinterService!!.printBitmap(bitmapResized)
            myPosPrinterService!!.feedLines(1)
            myPosPrinterService!!.setAlignment(0)
        }else{
            Log.d(printerName,"IMAGEN NO EXISTE:IPOSPRINTER:: Print Image:$pathImg")
        }
    }

    override fun printText(str: String) {
        myPosPrinterService!!.printText(str)
    }

    /**
     * Bold and font size are not reset here, so later plain printText calls run with whatever this
     * call set last.
     */
    override fun printText(str: String, bold: Boolean, fontSize: Int) {
        myPosPrinterService!!.setBold(bold)
        myPosPrinterService!!.setFontSize(fontSize)
        myPosPrinterService!!.printText(str)
    }

    /**
     * Prints nothing unless "body" is an array and the service is bound. Any exception stops the
     * rest of the ticket and is logged and passed on to the caller.
     */
    override fun printTicket(ticket: JsonObject) {
        try {
            if (ticket.get("body") != null && ticket.get("body").asJsonArray != null) {
                if (isConnected()) {
                    var barCodeType: Int = 0
                    // barCodeType defaults to 0. If a "printer" object is present, it must hold an
                    // integer "barCodeType", or the lookup throws and the ticket stops.
                    if (ticket.get("printer") != null) {
                        barCodeType =
                            ticket.get("printer").asJsonObject.get("barCodeType").asInt;
                    }

                    val items = ticket.get("body").asJsonArray
                    for (i in 0 until items.size()) {
                        val item = items.get(i).asJsonObject
                        // Items whose first option has any other type are skipped without output.
                        if (item.get("options").asJsonArray.get(0).asJsonObject
                                .get("type").asInt == ItemType.TEMPLATE_TYPE_TXT
                            || item.get("options").asJsonArray.get(0).asJsonObject
                                .get("type").asInt == ItemType.TEMPLATE_TYPE_SEPARATOR
                        ) {
                            val line =
                                Line(item, PrintType.WIZAR_POS);
                            // Map the template font size to a printer font size and its characters per line
                            var currentFontSize = 24;
                            val headerOptionFontSize =
                                line.options.get(0).fontsize;

                            // For example, fontsize 14 gives printer size 32 and 24 characters per
                            // line, fontsize 18 gives 48 and 16, and any size above 20 falls back
                            // to 32 and 24.
                            if (headerOptionFontSize <= 12)
                                currentFontSize = 24;
                            else if (headerOptionFontSize <= 16) {
                                currentFontSize = 32;
                            } else if (headerOptionFontSize <= 20) {
                                currentFontSize = 48;
                            } else {
                                currentFontSize = 32;
                            }
                            var lineCharacters: Int = 24;
                            when (currentFontSize) {
                                24 -> lineCharacters = 32;
                                32 -> lineCharacters = 24;
                                48 -> lineCharacters = 16;
                            }
                            val dataToPrint = line.generatePrintData(lineCharacters)
                            Log.d(printerName,
                                "DATA TO PRINT WIZARDPOST:::$dataToPrint"
                            )
                            printText(
                                dataToPrint,
                                line.options.get(0).bold,
                                currentFontSize
                            )
                        } else if (item.get("options").asJsonArray.get(0).asJsonObject
                                .get("type").asInt == ItemType.TEMPLATE_TYPE_IMG
                        ) {
                            val line =
                                Line(item, PrintType.WIZAR_POS);
                            // Only an item with exactly one text entry is treated as an image
                            // path; zero or several entries print nothing.
                            if (line.text.size == 1) {
                                val pathImage = line.text[0]
                                printImage(pathImage)
                            }
                        } else if (item.get("options").asJsonArray.get(0).asJsonObject
                                .get("type").asInt == ItemType.TEMPLATE_TYPE_CODEBAR
                        ) {
                            val line =
                                Line(item, PrintType.WIZAR_POS);
                            if (line.text.size == 1) {
                                val code = line.text[0]
                                // Empty codes are skipped, so no blank barcode is sent.
                                val isCodeOK = code.length > 0
                                if (isCodeOK) {
                                    printBarcodeOrQRCode(code, barCodeType);
                                }
                            }
                        }
                    }
                    // Runs once after the loop, even when every item was skipped.
                    myPosPrinterService!!.feedLines(3)
                }
            }
        } catch (ex: Exception) {
            Log.d(printerName,"ERROR IMPRIMIENDO TICKET")
            ex.printStackTrace()
            throw ex
        }
    }
}
