/*
 * Prints text, images, barcodes or QR codes and whole JSON tickets through a PrinterProtocol
 * connection. printTicket walks the ticket's "body" array and reads each line's kind from the
 * first entry of its "options" array. It sends each line to printText, printImage or
 * printBarcodeOrQRCode, then feeds paper and can send the drawer pulse. Every print method
 * brackets its output with reset and flush calls on the shared mPrinter. mPrinter must be non-null
 * for any print call; isConnected only reports whether it is set. Opening, closing and scanning
 * use the Printer interface's default behaviour.
 */
package com.example.printer_manager.printer

import android.content.Context
import android.graphics.BitmapFactory
import android.util.Log
import com.example.printer_manager.util.ItemType
import com.example.printer_manager.util.Line
import com.example.printer_manager.util.PrintType
import com.example.printer_manager.util.Util
import com.example.printer_manager.util.resizeBitmap
import printer.protocol.PrinterProtocol
import com.google.gson.JsonObject
import java.io.File

open class DP250Printer(mPrinter: PrinterProtocol?): Printer {
    /**
     * Mutable and nullable, and every print method dereferences it with !!, so printing while it
     * is null throws NullPointerException.
     */
    var mPrinter: PrinterProtocol? = mPrinter

    override fun openPrinter(context: Context) {
        super.openPrinter(context)
    }

    override fun openPrinter(context: Context, ticket: JsonObject?) {
        super.openPrinter(context, ticket)
    }

    override fun closePrinter(context: Context) {
        super.closePrinter(context)
    }

    override val printerName: String get() {
        return "DPP-250"
    }

    override val printerType: Int get() {
        return PrintType.DPP_250
    }

    override val charAmount: Int get() {
        return 32
    }

    override fun scan(): String? {
        return super.scan()
    }

    override fun isConnected(): Boolean {
        return mPrinter != null
    }

    override fun printText(text: String) {
        // The reset after the text leaves the device in the same reset state that the next print
        // call starts from.
        mPrinter!!.reset()
        mPrinter!!.printText(text)
        mPrinter!!.reset()
    }
    override fun printText(text: String, bold:Boolean, size:Int) {
        super.printText(text, bold, size)
    }

    override fun printImage(pathImg: String) {
        val imgFile = File(pathImg)
        if(imgFile.exists()){
            // inScaled false keeps the file's pixel size instead of density scaling; decodeStream
            // returns null for an undecodable file, and the !! then throws.
            var image = imgFile.inputStream().use { BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply {
                inScaled = false
            }) }!!
            image = Util.fondoBlancoLogo(resizeBitmap(image, 360, 161))

            Log.d(printerName, "IMPRIMIENDOOOOOO:ENVIANDOIMAGEN " +
                    "DP_250:printType:" + printerType + ": Print Image:" + pathImg)

            val width = image.width
            val height = image.height
            // Holds one Int per pixel in row-major order, filled densely by getPixels with stride
            // equal to width; a 360 by 161 bitmap would give 57,960 entries.
            val pixels = IntArray(width * height)
            Log.d(printerName, "IMPRIMIENDOOOOOO:ENVIANDOIMAGEN 02 " +
                    "DP_250:printerType:" + printerType + ": Print Image:" + pathImg)
            image.getPixels(pixels, 0, width, 0, 0, width, height)
            // Only the IntArray is sent on, so the bitmap can be recycled once its pixels are
            // copied out.
            image.recycle()
            this.mPrinter!!.reset()
            this.mPrinter!!.flush()
            this.mPrinter!!.reset()
            Log.d(printerName, "IMPRIMIENDOOOOOO:ENVIANDOIMAGEN 03 " +
                    "DP_250:printerType:" + printerType + ": Print Image:" + pathImg)

            this.mPrinter!!.printBitmap(pixels, width, height, 1, true)

            this.mPrinter!!.reset()
            this.mPrinter!!.flush()
        }else{
            Log.d(printerName, "IMAGEN NO EXISTE:DPP-250:: Print Image:" + pathImg)
        }
    }

    override fun printBarcodeOrQRCode(data:String, type:Int) {
        this.mPrinter!!.reset()
        this.mPrinter!!.flush()

        this.mPrinter!!.reset()
        var mdata = data
        when (type) {
            // Type 0 prints a barcode; for example "12345" is padded to "012345" while "1234" is
            // sent unchanged.
            0 -> {
                // The barcode needs an even number of digits
                if (mdata.length % 2 != 0) {
                    mdata = "0$mdata"
                }
                this.mPrinter!!.setParams(1, false, 2, 2, 100)
                this.mPrinter!!.printBarcode(75, mdata)
            }
            // Type 1 prints the data as a QR code without any padding.
            1 -> {
                this.mPrinter!!.setParams(1, false, 2, 0, 100)
                this.mPrinter!!.printQrCode(4, 3, mdata)
            }
            else -> return
        }
        // Reached only for types 0 and 1; any other type returns after the opening reset, so there
        // is no feed and no closing flush.
        this.mPrinter!!.feed(50)
        this.mPrinter!!.flush()
        this.mPrinter!!.reset()
    }

    override fun printTicket(ticket: JsonObject) {
        try {
            // When body is missing or mPrinter is null, nothing prints and no exception is raised;
            // a body that is not an array makes asJsonArray throw, and the catch below handles
            // that.
            if (ticket.get("body") != null && ticket.get("body").asJsonArray != null && isConnected()) {
                var typeBar = 0
                if(ticket.get("printer") != null)
                    // barCodeType applies to every barcode line in the ticket (0 barcode, 1 QR);
                    // without a "printer" object it stays 0.
                    typeBar = ticket.get("printer").asJsonObject.get("barCodeType").asInt

                val bodyObject = ticket.get("body")
                val lineasJsonArray = bodyObject.asJsonArray
                val arrayLenth = lineasJsonArray.size()

                for (i in 0 until  arrayLenth) {
                    val lineaObjeto = lineasJsonArray.get(i).asJsonObject
                    // Only the first options entry decides the kind of line; a type that matches
                    // none of the three branches is skipped silently.
                    val mType = lineaObjeto.get("options").asJsonArray.get(0).asJsonObject.get("type").asInt
                    if (mType == ItemType.TEMPLATE_TYPE_TXT || lineaObjeto.get("options").asJsonArray.get(0).asJsonObject.get("type").asInt == ItemType.TEMPLATE_TYPE_SEPARATOR) {
                        val line = Line(lineaObjeto, PrintType.DPP_250)
                        // Text and separator lines are laid out to charAmount, which is 32
                        // columns.
                        this.printText(line.generatePrintData(charAmount))
                    }
                    else if (lineaObjeto.get("options").asJsonArray.get(0).asJsonObject.get("type").asInt == ItemType.TEMPLATE_TYPE_IMG) {
                        val line = Line(lineaObjeto, printerType)
                        // An image line prints only when it holds exactly one path.
                        if(line.text.size == 1) {
                            this.printImage(line.text.get(0))
                        }
                    }
                    else if (lineaObjeto.get("options").asJsonArray.get(0).asJsonObject.get("type").asInt == ItemType.TEMPLATE_TYPE_CODEBAR) {
                        val line = Line(lineaObjeto, printerType)
                        // A barcode line needs exactly one non-empty value.
                        if(line.text.size == 1 && line.text.get(0).length > 0) {
                            this.printBarcodeOrQRCode(line.text.get(0), typeBar)
                        }
                    }
                }

                mPrinter!!.reset()
                mPrinter!!.feed(80)

                if(ticket.get("cashier") != null && ticket.get("cashier")!!.asBoolean){
                    // ESC p: pulse that opens the cash drawer
                    mPrinter!!.writeBytes(byteArrayOf(0x1B, 0x70, 0x00, 0x3C, 0xFF.toByte()))
                }

                mPrinter!!.flush()
                mPrinter!!.reset()
                mPrinter!!.flush()
            }
        } catch (e: Exception) {
            // Any failure stops the remaining lines and is only logged, so the caller gets no
            // exception.
            Log.d(printerName, "ERROR IMPRIMIENDO TICKET")
            e.printStackTrace()
        }
    }
}
