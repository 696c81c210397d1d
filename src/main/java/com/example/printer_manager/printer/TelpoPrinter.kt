/*
 * Prints through a Telpo UsbThermalPrinter that exists only between openPrinter and closePrinter;
 * a null reference means closed, and isConnected reports exactly that. openPrinter starts the
 * device, resets it and prints "INIT", dropping the reference if any step throws. printTicket
 * walks the JSON body and maps each text line's font size to a device text size and a line width.
 * Images and codes go through printLogo with alignment 1, and the ticket ends by advancing the
 * paper by 10. Exceptions in printTicket are logged and rethrown.
 */
package com.example.printer_manager.printer

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import com.example.printer_manager.util.ItemType
import com.example.printer_manager.util.Line
import com.example.printer_manager.util.PrintType
import com.example.printer_manager.util.Util
import com.example.printer_manager.util.createCode
import com.example.printer_manager.util.resizeBitmap
import com.telpo.tps550.api.printer.UsbThermalPrinter
import java.io.File
import java.io.FileInputStream
import com.google.gson.JsonObject
import com.google.zxing.BarcodeFormat

class TelpoPrinter : Printer {
    /**
     * Null while closed or after a failed open.
     */
    private var mUsbThermalPrinter: UsbThermalPrinter? = null


    override val charAmount: Int
        get() = 48

    override fun closePrinter(context: Context) {
        // Throws NullPointerException if the printer is not open.
        mUsbThermalPrinter!!.stop();
        // Clearing the reference makes isConnected return false.
        mUsbThermalPrinter = null

    }

    override val printerName: String
        get() = "Telpo POS Printer"
    override val printerType: Int
        get() = PrintType.TELPO_POS_TPS

    override fun isConnected(): Boolean {
        return mUsbThermalPrinter != null
    }

    override fun openPrinter(context: Context) {
        try {
            // If any of these four calls throws, the reference is reset to null and the exception
            // is discarded, so a failed open shows only as not connected.
            mUsbThermalPrinter = UsbThermalPrinter(context)
            mUsbThermalPrinter!!.start(0)
            mUsbThermalPrinter!!.reset()
            mUsbThermalPrinter!!.addString("INIT")
            mUsbThermalPrinter!!.printString()
        } catch (ex: java.lang.Exception) {
            mUsbThermalPrinter = null
        }
    }

    override fun openPrinter(context: Context, config: JsonObject?) {
        super.openPrinter(context, config)
    }

    override fun printBarcodeOrQRCode(str: String, barCodeType: Int) {
        mUsbThermalPrinter!!.setAlgin(1)
        when (barCodeType) {
            0 -> {
                Log.d(printerName, "000 BARRR::: IMPRIMIENDO QR, CON NARANGA")

                // Odd-length data gets a leading "0", so "12345" is encoded as "012345", while
                // "1234" is left as is.
                val newCode = if (str.length % 2 == 0)
                    str
                else
                    "0${str}"

                val bmpCode =
                    createCode(newCode, BarcodeFormat.CODE_128, 384, 40)
                mUsbThermalPrinter!!.printLogo(bmpCode, false)

            }
            1 -> {
                Log.d(printerName, "IMPRIMIENDO QR, CON NARANGA")

                val qRbmp: Bitmap = Util.encodeQRAsBitmap(str, 384, 200)
                mUsbThermalPrinter!!.printLogo(qRbmp, false)

            }
        }

        mUsbThermalPrinter!!.setAlgin(0)

    }

    override fun printImage(pathImg: String) {


        val file = File(pathImg)
        if (file.exists()) {
            mUsbThermalPrinter!!.setAlgin(1)
            val options = BitmapFactory.Options()
            options.inScaled = false
            val bitmap = FileInputStream(file).use { BitmapFactory.decodeStream(
                it,
                null,
                options
            ) }
            // Images are resized to 360x161 and, unlike codes, printed with printLogo's flag set
            // to true.
            val compressedBitmap = resizeBitmap(bitmap!!, 360, 161)
            Log.d(printerName, "IMPRIMIENDOOOOOO:IPOSPRINTER:: Print Image:$pathImg")
            mUsbThermalPrinter!!.printLogo(compressedBitmap, true)
            mUsbThermalPrinter!!.setAlgin(0)

        } else {
            Log.d(printerName, "IMAGEN NO EXISTE:IPOSPRINTER:: Print Image:$pathImg")

        }

    }

    override fun printText(str: String) {
        super.printText(str)
    }

    /**
     * Each call sets mono spacing, size and bold before adding the string, so no setting carries
     * over from the previous line.
     */
    override fun printText(str: String, bold: Boolean, size: Int) {

        mUsbThermalPrinter!!.setMonoSpace(true)
        mUsbThermalPrinter!!.setTextSize(size)
        mUsbThermalPrinter!!.setBold(bold)
        mUsbThermalPrinter!!.addString(str)
        mUsbThermalPrinter!!.printString()

    }


    override fun printTicket(ticket: JsonObject) {

        try {


            if (ticket.get("body") == null || ticket.get("body").asJsonArray == null) {
                return
            }

            // An unopened printer makes the ticket return silently, after the body check.
            if (!isConnected()) {
                return
            }

            var barCodeTypePrinter: Int = 0

            if (ticket.get("printer") != null) {
                barCodeTypePrinter = ticket.get("printer").asJsonObject.get("barCodeType").asInt
            }
            val body = ticket.get("body").asJsonArray


            // Alignment is set to 0 before the loop; the image and code paths set it back to 0
            // after themselves.
            mUsbThermalPrinter!!.setAlgin(0)


            for (index in 0 until body.size()) {
                val line = body.get(index).asJsonObject

                if (line.get("options").asJsonArray.get(0).asJsonObject.get("type").asInt == ItemType.TEMPLATE_TYPE_TXT ||
                    line.get("options").asJsonArray.get(0).asJsonObject.get("type").asInt == ItemType.TEMPLATE_TYPE_SEPARATOR
                ) {


                    // Text lines build their Line with PrintType.RK3288, while image and code
                    // lines use WIZAR_POS.
                    val data = Line(line, PrintType.RK3288)

                    //obteniendo tipo de letra: size 20 = 12px / 30 = 16px / 40 = 20px
                    val sizeIs: Int =
                        if (data.options[0].fontsize <= 12) // size 20 = 12px
                            20
                        else if (data.options[0].fontsize <= 16 || data.options[0].fontsize > 20) // size 30
                            30
                        else // size 40 = 20px
                            40




                    // Fontsize 12 gives size 20 and 38 characters, 14 gives 30 and 25, and 18
                    // gives 40 and 19. Anything above 20, such as 24, falls back to 30 and 25. The
                    // else branch cannot be reached, since sizeIs is only ever 20, 30 or 40.
                    val characterInt = when (sizeIs) {
                        20 -> 38
                        30 -> 25
                        40 -> 19
                        else -> 25
                    }


                    val dataPrint =
                        data.generatePrintData(characterInt)
                    Log.d(printerName, "DATA TO PRINT::size$sizeIs WIZARDPOST:::$dataPrint")
                    printText(dataPrint, data.options[0].bold, sizeIs)


                } else if (line.get("options").asJsonArray.get(0).asJsonObject.get("type").asInt == ItemType.TEMPLATE_TYPE_IMG) {

                    val data = Line(line, PrintType.WIZAR_POS)

                    if (data.text.size == 1) {
                        var info: String = data.text[0]
                        printImage(info)
                    }

                } else if (line.get("options").asJsonArray.get(0).asJsonObject.get("type").asInt == ItemType.TEMPLATE_TYPE_CODEBAR) {

                    val data = Line(line, PrintType.WIZAR_POS)

                    if (data.text.size == 1) {
                        var info: String = data.text[0]
                        if (info.isNotEmpty()) {
                            printBarcodeOrQRCode(info, barCodeType = barCodeTypePrinter)
                        }

                    }

                }

            }
            // After all lines, the paper advances by 10; no cut is issued.
            mUsbThermalPrinter!!.walkPaper(10);


        } catch (ex: Exception) {
            Log.d(printerName, "ERROR IMPRIMIENDO TICKET")
            ex.printStackTrace()
            // Rethrowing after the log lets the caller see the failure, as well as the stack
            // trace.
            throw ex
        }

    }

    override fun scan(): String? {
        return super.scan()
    }


}
