/*
 * Renders images, barcodes and QR codes as bitmaps that POS_PrintBMP converts with 384, and
 * otherwise inherits DP250Printer's ticket handling while reporting its own type and name. Each
 * write uses the same startJob/endJob sequence as KP80Printer, but no ESC_Init or LF comes before
 * the bitmap.
 */
package com.example.printer_manager.printer

import android.graphics.BitmapFactory
import android.util.Log
import com.example.printer_manager.util.PrintType
import com.example.printer_manager.util.Util
import com.example.printer_manager.util.createCode
import com.example.printer_manager.util.POS_PrintBMP
import com.example.printer_manager.util.resizeBitmap
import com.google.zxing.BarcodeFormat
import java.io.File
import java.io.FileInputStream
import printer.protocol.PrinterProtocol

open class M58IISC28Printer(printerProtocol: PrinterProtocol?) : DP250Printer(printerProtocol) {
    /**
     * Type 0 draws CODE_128 at 400 by 40, half KP80's height. Type 1 draws a 200 by 200 QR code
     * passed through Util.centrarLogo, which takes no width argument.
     */
    override fun printBarcodeOrQRCode(content: String, type: Int) {
        mPrinter!!.startJob()
        mPrinter!!.endJob()
        mPrinter!!.startJob()
        when (type) {
            0 -> {
                val bitmap = POS_PrintBMP(
                    createCode(content, BarcodeFormat.CODE_128, 400, 40),
                    384,
                    0
                )
                Log.d(printerName,"IMPRIMIENDO CODEBAR, CON OTROS")
                mPrinter!!.write(bitmap)
            }

            1 -> {
                Log.d(printerName," IMPRIMIENDO QR, CON OTROS")
                val baseConverted = Util.centrarLogo(Util.encodeQRAsBitmap(content, 200, 200))
                val qr = POS_PrintBMP(baseConverted!!, 384, 0)
                mPrinter!!.write(qr)
            }
        }

        mPrinter!!.startJob()
        mPrinter!!.endJob()

    }

    override val printerType: Int get() {
        return PrintType.M58II_SC28
    }

    override val printerName: String get() {
        return "M58II-SC28"
    }

    /**
     * A file that exists but cannot be decoded makes the !! throw; a missing file is only logged.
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
            var data = POS_PrintBMP(b1, 384, 0)

            mPrinter!!.write(data )
            mPrinter!!.startJob()
            mPrinter!!.endJob()
        }
        else
            Log.d(printerName,"IMAGEN NO EXISTE:DPP-250:: Print Image:" +  pathImg)
    }
}
