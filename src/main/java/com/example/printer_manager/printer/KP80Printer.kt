/*
 * Adapts the DP250 printer to 45-character lines and renders images, barcodes and QR codes as
 * bitmaps, which POS_PrintBMP converts with 500 before they are written to mPrinter. Every graphic
 * write follows an empty startJob/endJob pair and a new startJob, and is followed by another
 * startJob/endJob pair. printTicket reuses the parent's ticket printing and then writes a cut
 * command.
 */
package com.example.printer_manager.printer

import android.graphics.BitmapFactory
import android.util.Log
import com.example.printer_manager.sdk.Command
import com.example.printer_manager.sdk.PrinterCommand
import com.example.printer_manager.util.Util
import com.example.printer_manager.util.createCode
import com.example.printer_manager.util.POS_PrintBMP
import com.example.printer_manager.util.resizeBitmap
import com.google.gson.JsonObject
import com.google.zxing.BarcodeFormat
import java.io.File
import java.io.FileInputStream
import printer.protocol.PrinterProtocol

open class KP80Printer(printerProtocol: PrinterProtocol?) : DP250Printer(printerProtocol) {
    override val charAmount: Int get() {
        return 45

    }


    /**
     * Type 0 draws CODE_128 at 400 by 80, and type 1 draws a 300 by 300 QR code passed through
     * Util.centrarLogo250 with 500. Other types write nothing between the job calls. ESC_Init and
     * LF are written before each bitmap.
     */
    override fun printBarcodeOrQRCode( content: String, type: Int) {
        mPrinter!!.startJob()
        mPrinter!!.endJob()
        mPrinter!!.startJob()
        when (type) {
            0 -> {
                val bitmap = POS_PrintBMP(
                    createCode(content, BarcodeFormat.CODE_128, 400, 80),
                    500,
                    0
                )
                Log.d(printerName,"IMPRIMIENDO CODEBAR, CON OTROS")
                mPrinter!!.write(Command.ESC_Init)
                mPrinter!!.write(Command.LF)
                mPrinter!!.write(bitmap)
            }

            1 -> {
                Log.d(printerName," IMPRIMIENDO QR, CON OTROS")
                val baseConverted = Util.centrarLogo250(Util.encodeQRAsBitmap(content, 300, 300), 500)
                val qr = POS_PrintBMP(baseConverted!!, 500, 0)
                this.mPrinter!!.write(Command.ESC_Init)
                this.mPrinter!!.write(Command.LF)
                this.mPrinter!!.write(qr)
            }
        }

        mPrinter!!.startJob()
        mPrinter!!.endJob()

    }

    /**
     * Uses the same decode and resize as the other printers, but converts with 500 and writes
     * ESC_Init and LF first; a missing file is only logged.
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

            Log.d(printerName,"IMPRIMIENDOOOOOO:ENVIANDOIMAGEN DP_250:printType:" + printerType + ": Print Image:" +  pathImg)
            mPrinter!!.startJob()
            mPrinter!!.endJob()
            mPrinter!!.startJob()
            Log.d(printerName,"IMPRIMIENDOOOOOO:ENVIANDOIMAGEN 03 DP_250:printerType:" + printerType + ": Print Image:" +  pathImg)
            var data = POS_PrintBMP(b1, 500, 0)

            mPrinter!!.write(Command.ESC_Init)
            mPrinter!!.write(Command.LF)
            mPrinter!!.write(data )
            mPrinter!!.startJob()
            mPrinter!!.endJob()
        }
        else
            Log.d(printerName,"IMAGEN NO EXISTE::: Print Image:" +  pathImg)
    }

    override fun printTicket(ticket: JsonObject) {
        super.printTicket(ticket)
        // The cut command is written only after the parent has sent the whole ticket, and a
        // start/end pair follows it.
        mPrinter!!.write(PrinterCommand.POS_Set_Cut(5))
        mPrinter!!.startJob()
        mPrinter!!.endJob()
    }
}
