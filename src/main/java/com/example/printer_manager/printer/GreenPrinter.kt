/*
 * Prints tickets on a terminal printer obtained from POSTerminal and scans barcodes through an
 * AIDL scan service. openPrinter looks up the printer device, prints a blank line and starts the
 * scan service. The service then hands itself back through serviceConnected, so scan needs that
 * callback first. printTicket opens the device once and walks the JSON body line by line. Each
 * text line's font size becomes a Format of size and boldness, while images and codes go through
 * their own helpers; the device is then closed. A failure in openPrinter clears the device, so
 * isConnected turns false and printTicket prints nothing.
 */
package com.example.printer_manager.printer

import android.content.Context
import android.content.ServiceConnection
import android.graphics.BitmapFactory
import android.os.RemoteException
import android.util.Log
import com.meltatia.POSTerminal
import com.meltatia.printer.Format
import com.meltatia.printer.PrinterDevice
import com.meltatia.scanserver.aidl.AidlController
import com.meltatia.scanserver.aidl.IAIDLListener
import com.meltatia.scanserver.aidl.IScanService
import com.meltatia.scanserver.aidl.ScanParameter
import com.example.printer_manager.util.ItemType
import com.example.printer_manager.util.Line
import com.example.printer_manager.util.PrintType
import com.example.printer_manager.util.Util
import com.example.printer_manager.util.resizeBitmap
import com.google.gson.JsonObject
import java.io.File

/**
 * Prints through the meltatia PrinterDevice. The scan service is not set here; it arrives later
 * through serviceConnected.
 */
class GreenPrinter: Printer, IAIDLListener {
    /**
     * Set only by serviceConnected; scan dereferences it with !!, so calling scan before the
     * callback throws NullPointerException out of scan.
     */
    private var scanService: IScanService? = null
    /**
     * Kept alongside scanService so that closePrinter can unbind it.
     */
    private var scanConn: ServiceConnection? = null
    /**
     * Null until openPrinter succeeds and set back to null when it fails; isConnected checks only
     * this field.
     */
    private var mPrinterWizard: PrinterDevice? = null

    override fun openPrinter(context: Context) {
        try {
            val terminal = POSTerminal.getInstance(context)
            // A device that is not a PrinterDevice makes the cast throw, and the catch drops
            // everything.
            mPrinterWizard = terminal.getDevice("meltatia.device.printer") as PrinterDevice
            mPrinterWizard!!.open()
            // If open, the blank line or close throws, the catch discards the device, so only a
            // device that completed this step is kept.
            mPrinterWizard!!.printlnText(" ")
            mPrinterWizard!!.close()

            // Registers this object as the listener; the bound service reaches serviceConnected
            // rather than being returned here.
            AidlController.getInstance().startScanService(context, this)
        }catch(e: Exception){
            Log.d(printerName, "No se conecto a hardware: mPrinterWizard")
            e.printStackTrace()
            mPrinterWizard = null
            scanConn = null
            scanService = null
        }
    }

    override fun openPrinter(context: Context, ticket: JsonObject?) {
        super.openPrinter(context, ticket)
    }

    override fun closePrinter(context: Context) {
        // Unbinds only when both the service and the connection were delivered; mPrinterWizard is
        // not touched.
        if(scanService != null && scanConn != null){
            context.unbindService(scanConn!!)
            scanService = null
            scanConn = null
        }
    }

    override val printerName: String get() {
        return "WIZAR-POS"
    }

    override val printerType: Int get() {
        return PrintType.WIZAR_POS
    }

    override val charAmount: Int get() {
        return 32
    }

    override fun scan(): String? {
        var scaneado: String? = null
        // The scan window values are passed unchanged to scanBarcode.
        val parmeter = ScanParameter()
        parmeter.set("window_top", 20)
        parmeter.set("window_left", 20)
        parmeter.set("window_width", 300)
        parmeter.set("window_height", 400)
        parmeter.set("scan_section_width", 200)
        parmeter.set("scan_section_height", 200)
        try {
            val mResult = scanService!!.scanBarcode(parmeter)
            scaneado = mResult.text
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
        return scaneado
    }

    override fun isConnected(): Boolean {
        return mPrinterWizard != null
    }

    override fun printText(text:String) {
        super.printText(text)
    }

    /**
     * Does not open or close the device; printTicket calls it between its own open and close.
     */
    fun printText(text:String, format: Format) {
        mPrinterWizard!!.printText(format, text)
    }

    override fun printText(text: String, bold:Boolean, option:Int) {
        super.printText(text, bold, option)
    }

    override fun printImage(pathImg: String) {
        val imgFile = File(pathImg)
        if(imgFile.exists()){
            this.mPrinterWizard!!.queryStatus()
            var image = imgFile.inputStream().use { BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply {
                inScaled = false
            }) }!!
            // Unlike DP250Printer, the resized image is centred through Util.centrarLogo and a
            // centre-aligned Format rather than sent as raw pixels.
            image = resizeBitmap(image, 360, 161)
            Log.d(printerName, "IMPRIMIENDOOOOOO:WIZAR_POS:: " +
                    "Print Image:" + pathImg)
            val format = Format()
            format.setParameter("align", "center")
            this.mPrinterWizard!!.printBitmap(format, Util.centrarLogo(image))
            this.mPrinterWizard!!.queryStatus()
        }else{
            Log.d(printerName, "IMAGEN NO EXISTE:WIZAR_POS:: " +
                    "Print Image:" + pathImg)
        }
    }

    override fun printBarcodeOrQRCode(data:String, type:Int) {
        this.mPrinterWizard!!.queryStatus()
        when (type) {
            // For example "12345" is padded to "012345" before printing.
            0 -> {
                // The barcode needs an even number of digits
                var mdata = data
                if (mdata.length % 2 != 0) {
                    mdata = "0$mdata"
                }
                val format = Format()
                format.setParameter("align", "center")
                this.mPrinterWizard!!.printBarcode(format, 8,  mdata)
            }
            1 -> {
                // The QR path uses the unpadded data, renders it as a 200 by 200 bitmap and prints
                // it without a Format.
                val image = Util.encodeQRAsBitmap(data, 200, 200)
                this.mPrinterWizard!!.printBitmap(Util.centrarLogo(image))
                this.mPrinterWizard!!.queryStatus()
            }
            else -> return
        }
    }

    override fun printTicket(ticket: JsonObject) {
        try {
            if (ticket.get("body") != null && ticket.get("body").asJsonArray != null && isConnected()) {
                var typeBar = 0
                if(ticket.get("printer") != null)
                    // barCodeType selects barcode (0) or QR (1) for every barcode line; it
                    // defaults to 0 when the ticket has no "printer" object.
                    typeBar = ticket.get("printer").asJsonObject.get("barCodeType").asInt
                val bodyObject = ticket.get("body")
                val lineasJsonArray = bodyObject.asJsonArray
                val arrayLenth = lineasJsonArray.size()
                // The device stays open for the whole ticket and is closed after the trailing blank
                // lines, or in the catch when a line throws.
                this.mPrinterWizard!!.open()
                for (i in 0 until arrayLenth) {
                    val lineaObjeto = lineasJsonArray.get(i).asJsonObject

                    val mType = lineaObjeto.get("options").asJsonArray.get(0).asJsonObject.get("type").asInt
                    if (mType == ItemType.TEMPLATE_TYPE_TXT || lineaObjeto.get("options").asJsonArray.get(0).asJsonObject.get("type").asInt == ItemType.TEMPLATE_TYPE_SEPARATOR) {
                        val line = Line(lineaObjeto, PrintType.WIZAR_POS)

                        // Map the font size to a size step from 1 to 6
                        val size = line.options.get(0).fontsize
                        // For example, fontsize 13 is above 10 and at most 14, so nsize is 3; 10
                        // or less stays at 1, and anything above 18 gives 6.
                        var nsize = 1
                        if(size > 10){
                            if (line.options.get(0).fontsize <= 12) {
                                nsize = 2
                            } else if (line.options.get(0).fontsize <= 14) {
                                nsize = 3
                            } else if (line.options.get(0).fontsize <= 16) {
                                nsize = 4
                            } else if (line.options.get(0).fontsize <= 18) {
                                nsize = 5
                            } else {
                                nsize = 6
                            }
                        }

                        // Printer font and characters per line for the size step
                        var fSize = "medium"
                        var lsize = 16
                        // nsize 1 or 2 gives "small" with 42 columns, 3 or 4 gives "medium" with
                        // 32, and 5 or 6 gives "large" with the starting 16.
                        when (nsize) {
                            1, 2 -> {
                                fSize = "small"
                                lsize = 42
                            }
                            5, 6 -> {
                                fSize = "large"
                            }
                            else -> {
                                lsize = 32
                            }
                        }
                        val format = Format()
                        format.setParameter("size", fSize)

                        if (line.options.get(0).bold) {
                            Log.d(printerName, "FORMAT BOLD WIZARDPOST:::true size:" + fSize + " nsize:" + nsize + " lnsize:" + line.options.get(0).fontsize)
                            format.setParameter("bold", "true")
                        }else{
                            Log.d(printerName, "FORMAT BOLD WIZARDPOST:::false size:" + fSize + " nsize:" + nsize + " lnsize:" + line.options.get(0).fontsize)
                            format.setParameter("bold", "false")
                        }

                        // lsize is the line width given to generatePrintData, so larger fonts get
                        // fewer characters per line.
                        val data = line.generatePrintData(lsize)
                        Log.d(printerName, "DATA TO PRINT WIZARDPOST:::" + data)
                        this.printText(data, format)
                    }
                    else if (lineaObjeto.get("options").asJsonArray.get(0).asJsonObject.get("type").asInt == ItemType.TEMPLATE_TYPE_IMG) {
                        val line = Line(lineaObjeto, PrintType.WIZAR_POS)
                        // An image line prints only when it holds exactly one path.
                        if(line.text.size == 1) {
                            this.printImage(line.text.get(0))
                        }
                    }
                    else if (lineaObjeto.get("options").asJsonArray.get(0).asJsonObject.get("type").asInt == ItemType.TEMPLATE_TYPE_CODEBAR) {
                        val line = Line(lineaObjeto, PrintType.WIZAR_POS)
                        // A barcode line needs exactly one non-empty value.
                        if(line.text.size == 1 && line.text.get(0).length > 0) {
                            this.printBarcodeOrQRCode(line.text.get(0), typeBar)
                        }
                    }
                }

                // The trailing blank lines are printed while the device is still open, and close
                // comes only after them.
                this.mPrinterWizard!!.printlnText(" ")
                this.mPrinterWizard!!.printlnText(" ")
                this.mPrinterWizard!!.printlnText(" ")
                this.mPrinterWizard!!.printlnText(" ")
                this.mPrinterWizard!!.close()
            }
        } catch (e: Exception) {
            Log.d(printerName, "ERROR IMPRIMIENDO TICKET")
            e.printStackTrace()
            // A line that threw leaves the device open; it is closed so the next ticket can open it.
            runCatching { this.mPrinterWizard?.close() }
            // Rethrowing means callers see the failure, unlike DP250Printer, which only logs it.
            throw e
        }
    }

    override fun serviceConnected(service: Any?, conn: ServiceConnection?) {
        // Any other service object is ignored, so scan stays unavailable.
        if (service is IScanService) {
            scanService = service
            scanConn = conn
        }
    }
}
