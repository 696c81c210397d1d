/*
 * Drives a printer service reached through Android service binding. openPrinter binds to the
 * service package, and the ServiceConnection stores the returned interface in mIPosPrinterService,
 * which isConnected checks. printTicket walks the ticket's "body" array and hands text and
 * separator items to printText, image items to printImage and code items to printBarcodeOrQRCode,
 * then sends printerPerformPrint once at the end. Every service call reports to one shared
 * callback that only logs. Binding finishes asynchronously, so the connection must arrive before
 * any print call.
 */
package com.example.printer_manager.printer

import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.IBinder
import android.os.RemoteException
import android.util.Log
import com.example.printer_manager.util.ItemType
import com.example.printer_manager.util.Line
import com.example.printer_manager.util.PrintType
import com.example.printer_manager.util.resizeBitmap
import com.google.gson.JsonObject
import com.iposprinter.iposprinterservice.IPosPrinterCallback
import com.iposprinter.iposprinterservice.IPosPrinterService
import java.io.File
import java.io.FileInputStream

class IPosPrinter: Printer {
    /**
     * Null until onServiceConnected runs and again after onServiceDisconnected; every print call
     * except printerInit dereferences it with !!, so calling them while it is null throws
     * NullPointerException.
     */
    private var mIPosPrinterService: IPosPrinterService? = null
    /**
     * Passed to every service call; both methods only log, so the result of a single call never
     * reaches this class or its caller.
     */
    private var callbackIPosPrinter: IPosPrinterCallback? = object : IPosPrinterCallback.Stub() {
        override fun onRunResult(isSuccess: Boolean) {

            Log.d("callbackIPosPrinter", "result:" + isSuccess + "\n")
        }

        override fun onReturnString(value: String) {

            Log.d("callbackIPosPrinter", "result:" + value + "\n")
        }
    }

    /**
     * A missing file is only logged. An existing file is decoded at its stored pixel size with
     * inScaled off, then passed to resizeBitmap with 360 and 161. A file that BitmapFactory cannot
     * decode gives null, and the !! throws.
     */
    override fun printImage(pathImg: String) {
        val file = File(pathImg)
        if(file.exists())
        {
            val `in` = FileInputStream(file)
            val opts = BitmapFactory.Options()
            opts.inScaled = false
            val bitmap = `in`.use { BitmapFactory.decodeStream(it, null, opts) }
            var b1 = resizeBitmap(bitmap!!, 360, 161)

            Log.d(printerName, "IMPRIMIENDOOOOOO:IPOSPRINTER:: Print Image:" + pathImg)
            mIPosPrinterService!!.printBitmap(1, 14, b1, callbackIPosPrinter)
        }
        else
            Log.d(printerName, "IMAGEN NO EXISTE:IPOSPRINTER:: Print Image:" + pathImg)
    }

    /**
     * printTicket passes a size of 24, 32 or 48.
     */
    override fun printText(content: String, bold: Boolean, fontSize: Int) {
        mIPosPrinterService!!.printSpecifiedTypeText(
            content,
            "ST",
            fontSize,
            callbackIPosPrinter
        )
    }


    /**
     * Prints nothing unless "body" is present and the service is bound. Any exception is logged and
     * passed on to the caller; items sent before it stay on the printer.
     */
    override fun printTicket(ticket: JsonObject) {
        try {
            if (ticket.get("body") != null && ticket.get("body").asJsonArray != null && isConnected()) {
                // printerInit resets the printer, so it runs before the items are sent.
                printerInit()
                // A missing "printer" object defaults to 0, the barcode branch of
                // printBarcodeOrQRCode; a "printer" object without barCodeType makes the lookup
                // throw, after printerInit has already run.
                val barCodeType = if (ticket.get("printer") != null)
                    ticket.get("printer").asJsonObject.get("barCodeType").asInt
                else
                    0
                val body = ticket.get("body").asJsonArray

                for (i in 0..<body.size()) {
                    val item: JsonObject = body.get(i).asJsonObject

                    // Only options[0].type chooses the handling, and items of any other type are
                    // skipped; an item with no "options" or an empty array throws.
                    if (item.get("options").asJsonArray.get(0).asJsonObject.get("type").asInt == ItemType.TEMPLATE_TYPE_TXT ||
                        item.get("options").asJsonArray.get(0).asJsonObject.get("type").asInt == ItemType.TEMPLATE_TYPE_SEPARATOR
                    ) {
                        val line = Line(item, PrintType.WIZAR_POS)
                        // Map the template font size to the printer text size and the characters per line
                        var fontSize = 24
                        // Example: template size 18 is above 16 and not above 20, so it maps to 48
                        // and then 16 characters per line; 10 maps to 24 and 32 characters, while
                        // 14 and 22 both map to 32 and 24 characters.
                        if (line.options[0].fontsize <= 12)
                            fontSize = 24
                        else if (line.options[0].fontsize <= 16 || line.options[0].fontsize > 20)
                            fontSize = 32
                        else if (line.options[0].fontsize <= 20)
                            fontSize = 48

                        var maxChar: Int = 24
                        when (fontSize) {
                            24 -> maxChar = 32
                            32 -> maxChar = 24
                            48 -> maxChar = 16
                        }
                        val data = line.generatePrintData(maxChar)
                        Log.d(printerName, "DATA TO PRINT WIZARDPOST:::$data")
                        printText(data, line.options[0].bold, fontSize)
                    } else if (item.get("options").asJsonArray.get(0).asJsonObject.get("type").asInt == ItemType.TEMPLATE_TYPE_IMG) {
                        val line = Line(item, PrintType.WIZAR_POS)
                        // Only a one-entry text list is taken as a path; any other count skips the
                        // item.
                        if (line.text.size == 1) {
                            val path = line.text[0]
                            printImage(path)
                        }
                    } else if (item.get("options").asJsonArray.get(0).asJsonObject.get("type").asInt == ItemType.TEMPLATE_TYPE_CODEBAR) {
                        val line = Line(item, PrintType.WIZAR_POS)
                        // As with images, exactly one non-empty string is needed; it is printed
                        // with the barCodeType shared by the whole ticket.
                        if (line.text.size == 1) {
                            val qr = line.text[0]
                            if (qr.isNotEmpty()) {
                                printBarcodeOrQRCode(qr, barCodeType)
                            }
                        }

                    }
                }
                mIPosPrinterService!!.printerPerformPrint(100, callbackIPosPrinter)
            }
        } catch (e: Exception) {
            Log.d(printerName, "ERROR IMPRIMIENDO TICKET")
            e.printStackTrace()
            throw e
        }
    }

    /**
     * A RemoteException is swallowed, so a failed init does not stop the ticket.
     */
    private fun printerInit() {
        try {
            mIPosPrinterService?.printerInit(callbackIPosPrinter)
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
    }

    override val charAmount: Int get() {
        return 32
    }

    override val printerType: Int get() {
        return PrintType.IPOS_PRINTER
    }

    override val printerName: String get() {
        return "IPOSPRINTER"
    }
    override fun isConnected(): Boolean {
        return mIPosPrinterService != null
    }
    override fun  printBarcodeOrQRCode(content: String, type: Int){
        // Alignment is 1 only around the code and goes back to 0 afterwards; a type other than 0
        // or 1 still sets both alignments but prints nothing.
        mIPosPrinterService!!.setPrinterPrintAlignment(1, callbackIPosPrinter)
        // Example: "12345" is sent as "012345", while "1234" is sent unchanged.
        when (type) {
            // Barcode content is padded to an even number of characters
            0 -> mIPosPrinterService!!.printBarCode(
                if((content.length % 2) != 0) "0$content" else content,
                8,
                5,
                16,
                0,
                callbackIPosPrinter
            )
            1 -> mIPosPrinterService!!.printQRCode(
                content, 6, 3, callbackIPosPrinter
            )
        }

        mIPosPrinterService!!.setPrinterPrintAlignment(0, callbackIPosPrinter)

    }

    override fun openPrinter(context: Context){
        val service = Intent()
        try {
            with(service)
            {
                setPackage("com.iposprinter.iposprinterservice")
                action = "com.iposprinter.iposprinterservice.IPosPrintService"
            }

            // bindService returns before the connection exists, so the log below normally reports
            // null; isConnected becomes true only when onServiceConnected runs later.
            context.bindService(service, connectService,
                Context.BIND_AUTO_CREATE
            )
            Log.d(printerName, "openPrinter AL ABRIR IMPRESORA:: nul? " + (mIPosPrinterService == null))
        } catch (e: RemoteException) {
            Log.d(printerName, "ERRROR AL ABRIR IMPRESORA")
            e.printStackTrace()
        }
    }


    /**
     * After a disconnect the interface is null, and printTicket prints nothing until
     * onServiceConnected runs again.
     */
    private val connectService = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName) {
            mIPosPrinterService = null
            Log.d(printerName, "initView:btnText:mIPosPrinterService DESCONECTADO NULL?? " + (mIPosPrinterService == null))
        }

        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            mIPosPrinterService = IPosPrinterService.Stub.asInterface(service)
            Log.d(printerName, "initView:btnText:mIPosPrinterService CONECTADO NULL?? " + (mIPosPrinterService == null))
        }
    }

}
