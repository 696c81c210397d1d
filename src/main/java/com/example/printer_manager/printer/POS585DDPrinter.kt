/*
 * Specializes DP250Printer by overriding the ticket, text, image and barcode paths. All of these
 * write command bytes from Command and PrinterCommand to the inherited mPrinter object.
 * printTicket reads the JSON "body" array the same way as POS2CPOSV9, except that text lines use
 * Line's default width. Text goes out as GBK-encoded lines, while images and codes go out as
 * raster bitmaps limited to 384 pixels. The ticket ends with a feed and a flush. Exceptions during
 * a ticket are logged and not rethrown. Every write uses mPrinter!!, so the printer must be open
 * before any call.
 */
package com.example.printer_manager.printer

import android.graphics.BitmapFactory
import android.util.Log

import com.example.printer_manager.sdk.Command
import com.example.printer_manager.sdk.PrinterCommand
import com.example.printer_manager.util.ItemType
import com.example.printer_manager.util.Line
import com.example.printer_manager.util.PrintType
import com.example.printer_manager.util.Util
import com.example.printer_manager.util.POS_PrintBMP
import com.example.printer_manager.util.createCode
import com.example.printer_manager.util.resizeBitmap

import java.io.File
import java.io.FileInputStream

import com.google.zxing.BarcodeFormat

import com.google.gson.JsonObject

import printer.protocol.PrinterProtocol

open class POS585DDPrinter(printer: PrinterProtocol?) : DP250Printer(printer) {
    override val printerType: Int
        get(){
            return PrintType.M58II_SC28;
        }
    override val printerName: String
        get() = "POS_585DD";
    override fun printTicket(ticket: JsonObject) {
        try {
            if (ticket.get("body") != null && ticket.get("body").asJsonArray != null) {
                if (isConnected()) {
                    var barCodeType: Int = 0;
                    if(ticket.get("printer")!=null){
                        // If a "printer" object is present, it must hold an integer "barCodeType";
                        // otherwise the lookup throws and the catch below ends the ticket.
                        barCodeType = ticket.get("printer").asJsonObject.get("barCodeType").asInt;
                    }
                    val items = ticket.get("body").asJsonArray;
                    for (index in 0 until items.size()) {
                        val item = items.get(index).asJsonObject;
                        if (
                            item.get("options").asJsonArray.get(0).asJsonObject
                                .get("type").asInt == ItemType.TEMPLATE_TYPE_TXT
                            ||
                            item.get("options").asJsonArray.get(0).asJsonObject
                                .get("type")
                                .asInt == ItemType.TEMPLATE_TYPE_SEPARATOR
                        ) {
                            // generatePrintData is called without a character count here, unlike
                            // POS2CPOSV9, which passes a width derived from the font size.
                            val line = Line(item, PrintType.POS_585DD);
                            printText(line.generatePrintData())
                        } else if (
                            item.get("options").asJsonArray.get( 0).asJsonObject
                                .get("type").asInt == ItemType.TEMPLATE_TYPE_IMG
                        ) {
                            // Image and codebar items are parsed with printerType, which is
                            // M58II_SC28, while text items use POS_585DD.
                            val line = Line(item, printerType);
                            if (line.text.size == 1) {
                                val pathImage = line.text[0];
                                printImage(pathImage)
                            }
                        } else if (
                            item.get("options").asJsonArray.get(0).asJsonObject
                                .get("type").asInt == ItemType.TEMPLATE_TYPE_CODEBAR
                        ) {
                            val line = Line(item, printerType);
                            if (line.text.size == 1) {
                                val code = line.text[0];
                                val isCodeOK = code.length > 0;
                                if (isCodeOK) {
                                    printBarcodeOrQRCode(code, barCodeType);
                                }
                            }
                        }
                    }
                    // After all items, the buffer is cleared, fed by 80, cleared again and
                    // flushed, so the feed is sent before the method returns.
                    mPrinter!!.clear()
                    mPrinter!!.feed(80)
                    mPrinter!!.clear()
                    mPrinter!!.flush()
                }
            }
        } catch (ex: Exception) {
            Log.d(printerName,"ERROR IMPRIMIENDO TICKET")
            ex.printStackTrace()
        }
    }

    override fun printText(str: String) {
        // The appended newline makes each call print exactly one line.
        mPrinter!!.write(PrinterCommand.POS_Print_Text(str + "\n", "GBK", 255, 0, 0, 0))
    }

    /**
     * A missing file is only logged, and a file that cannot be decoded throws at bitmap!!. Pending
     * bytes are cleared and flushed first. The printer then gets init, a line feed, the raster, a
     * 30 feed, a cut and a reinit, followed by a final flush.
     */
    override fun printImage(pathImg: String) {
        val imgFile = File(pathImg)
        if (imgFile.exists()) {
            val opt = BitmapFactory.Options()
            opt.inScaled = false
            val bitmap = FileInputStream(imgFile).use { BitmapFactory.decodeStream(
                it,
                null, opt
            ) }
            val bitmapResized = bitmap!!.resizeBitmap(360, 161)
            Log.d(printerName,"IMPRIMIENDOOOOOO:ENVIANDOIMAGEN DP_250:printType:$printerType: Print Image:$pathImg")
            mPrinter!!.clear()
            mPrinter!!.flush()
            mPrinter!!.clear()
            Log.d(printerName,"IMPRIMIENDOOOOOO:ENVIANDOIMAGEN 03 DP_250:printerType:$printerType: Print Image:$pathImg")
            // Raster data is limited to the 384-pixel print width
            val data: ByteArray =
                POS_PrintBMP(bitmapResized, 384, 0)
            mPrinter!!.write(Command.ESC_Init)
            mPrinter!!.write(Command.LF)
            mPrinter!!.write(data)
            mPrinter!!.write(PrinterCommand.POS_Set_PrtAndFeedPaper(30))
            mPrinter!!.write(PrinterCommand.POS_Set_Cut(1))
            mPrinter!!.write(PrinterCommand.POS_Set_PrtInit())
            mPrinter!!.clear()
            mPrinter!!.flush()
        }else{
            Log.d(printerName,"IMAGEN NO EXISTE::: Print Image:$pathImg")
        }
    }

    /**
     * Type 0 draws CODE_128 at 400 by 40, and type 1 draws a 200 by 200 QR code passed through
     * Util.centrarLogo. Both are sent with the same init, feed, cut and reinit sequence as
     * printImage. Any other type writes no code but still clears and flushes.
     */
    override fun printBarcodeOrQRCode(str: String, type: Int) {
        mPrinter!!.clear()
        mPrinter!!.flush()
        mPrinter!!.clear()
        when (type) {
            0 -> {
                val bitmap =
                    str.createCode(BarcodeFormat.CODE_128, 400, 40)
                val data: ByteArray =
                    POS_PrintBMP(bitmap, (384), 0)
                Log.d(printerName,"IMPRIMIENDO CODEBAR, CON OTROS")
                mPrinter!!.write(Command.ESC_Init)
                mPrinter!!.write(Command.LF)
                mPrinter!!.write(data)
                mPrinter!!.write(PrinterCommand.POS_Set_PrtAndFeedPaper(30))
                mPrinter!!.write(PrinterCommand.POS_Set_Cut(1))
                mPrinter!!.write(PrinterCommand.POS_Set_PrtInit())
            }
            1 -> {
                val bitmap = Util.encodeQRAsBitmap(str, 200, 200)

                // If Util.centrarLogo returns null, the !! throws, and printTicket logs it and
                // drops the remaining items.
                val centerBitmap = Util.centrarLogo(bitmap)!!
                val data: ByteArray =
                    POS_PrintBMP(
                        centerBitmap, 384,
                        0
                    )

                Log.d(printerName," IMPRIMIENDO QR, CON OTROS")
                mPrinter!!.write(Command.ESC_Init)
                mPrinter!!.write(Command.LF)
                mPrinter!!.write(data)
                mPrinter!!.write(PrinterCommand.POS_Set_PrtAndFeedPaper(30))
                mPrinter!!.write(PrinterCommand.POS_Set_Cut(1))
                mPrinter!!.write(PrinterCommand.POS_Set_PrtInit())
            }
        }
        // This final clear and flush push out everything written for either code type.
        mPrinter!!.clear()
        mPrinter!!.flush()
    }
}
