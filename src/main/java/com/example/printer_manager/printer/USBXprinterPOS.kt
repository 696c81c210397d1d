/*
 * Drives a USB receipt printer through the bound PosprinterService and turns a JSON ticket into
 * ESC/POS byte lists. Binding the service through openPrinter or bindService stores the
 * PrinterBinder in onServiceConnected. If a ticket was given to the constructor, it then connects
 * over USB to usbAdrresss, and on success printTicket walks the ticket body. printTicket sends
 * text, image and barcode items to the matching print method and finishes with cutPaper. Each
 * print method builds its own sendData job, starting with initialize, and the shared binder field
 * gates all of them: while it is null, nothing is sent.
 */
package com.example.printer_manager.printer

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.IBinder
import android.util.Log
import com.example.printer_manager.util.ItemType
import com.example.printer_manager.util.Line
import com.example.printer_manager.util.PrintType
import com.example.printer_manager.util.StringUtils
import com.example.printer_manager.util.Util
import com.example.printer_manager.util.createCode
import com.example.printer_manager.util.POS_PrintBMP
import com.example.printer_manager.util.resizeBitmap
import java.io.File
import java.io.FileInputStream
import java.util.ArrayList
import net.posprinter.service.PrinterBinder
import net.posprinter.service.TaskCallback
import net.posprinter.utils.BitmapOptions
import net.posprinter.utils.EscPosCommands
import net.posprinter.service.PosprinterService
import com.google.gson.JsonObject
import com.google.zxing.BarcodeFormat

class USBXprinterPOS(var context: Context, var usbAdrresss: String?, var ticket: JsonObject?) : Printer {
    var binder: PrinterBinder? = null
    var conectada = false
    /***
     * Cut bitmap into slices of the given height
     * @param sliceHeight Split Height
     * @param bitmap Original Bitmap
     */
    private fun cutBitmap(sliceHeight: Int, bitmap: Bitmap): List<Bitmap> {
        // Splits the bitmap top to bottom into full slices plus one shorter remainder. For
        // example, a height of 600 with sliceHeight 250 gives sectionNum 3 and slices of 250, 250
        // and 100 rows. A sliceHeight of 0 throws ArithmeticException at the modulo.
        val height: Int = bitmap.height
        val width: Int = bitmap.width
        val result: MutableList<Bitmap> = ArrayList()
        //determine if it can be split completely
        val bisDiv = height % sliceHeight == 0
        //number of slices, one more for the remainder if it cannot be split completely
        val sectionNum = if (bisDiv) {
            height / sliceHeight
        } else {
            height / sliceHeight + 1
        }
        for (i in 0 until sectionNum) {
            val bb =
                if (bisDiv || i != sectionNum - 1) { //full slice unless it is the remainder at the end
                    Bitmap.createBitmap(bitmap, 0, i * sliceHeight, width, sliceHeight)
                } else {
                    // The remainder slice takes the rows left below the full slices, e.g. 600 - 2
                    // * 250 = 100.
                    Bitmap.createBitmap(bitmap, 0, i * sliceHeight, width, height - i * sliceHeight)
                }
            result.add(bb)
        }
        return result
    }
    /*** CONEXION*/
    fun bindService(context: Context) {
        /*** Paso 1, obtener la direccion de la informacion de conexion de la impresora */
        val intent = Intent(context, PosprinterService::class.java)
        // Uses the same connectionUSBBinding object that closePrinter unbinds, and
        // BIND_AUTO_CREATE starts the service if it is not running.
        context.bindService(intent, connectionUSBBinding, Context.BIND_AUTO_CREATE)
    }
    /***
     * Class of connection
     */
    var connectionUSBBinding = object : ServiceConnection {
        override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
            // The cast assumes the service returns a PrinterBinder; any other binder type throws
            // ClassCastException here.
            binder = iBinder as PrinterBinder
            Log.e("binder", "connected")
            // The ticket given at construction prints once the service is bound.
            ticket?.let { connectAndPrintTicket(it) }
        }

        override fun onServiceDisconnected(componentName: ComponentName) {
            Log.e("disbinder", "disconnected")
            // Clearing binder makes every print method skip silently and makes isConnected return
            // false.
            binder = null
        }
    }

    /*** Paso 2, conectar a la impresora */
    fun connectAndPrintTicket(ticket: JsonObject) {
        // With no binder the safe call does nothing and no callback fires, so the ticket is not
        // printed. usbAdrresss is passed on even when it is null.
        binder?.connectUsb(context, usbAdrresss, object :
            TaskCallback {
            override fun onfailed() {
                Log.d(printerName, "CONECTION USB ERROR")
                conectada = false
            }

            override fun onsucess() {
                Log.d(printerName, "CONECTION USB OK")
                conectada = true
                // Printing waits for USB success, and printTicket itself also requires
                // isConnected, which only checks the binder.
                printTicket(ticket)
            }
        })
    }

    /*** Paso 4, cortar el papel*/
    fun cutPaper() {
        if (binder != null) {
            // The lambda's last expression is the list sent to the printer: an initialize command
            // followed by the cut command.
            binder!!.sendData(object : TaskCallback {
                override fun onfailed() {
                    Log.d(printerName, "ERRROR IMPRIMIENDO")
                }

                override fun onsucess() {
                    Log.d(printerName, "OK IMPRIMIENDO")
                }
            }) {
                //agregamos al arreglo lo que queremos mandar a la impresora
                val printdata: MutableList<ByteArray> = ArrayList()
                var datac = EscPosCommands.initialize()
                printdata.add(datac)
                //corte total o parcial
                datac = EscPosCommands.cut(66, 1)
                printdata.add(datac)
                printdata //retornamos un tipo List<byte[]>
            }
        }
    }

    /**
     * Line width in characters, passed to Line.generatePrintData when printTicket lays out text
     * and separator items.
     */
    override val charAmount: Int
    get() = 48

    override fun closePrinter(context: Context) {
        // Releases the binding that bindService or openPrinter made, once the service is bound.
        if (binder != null) context.unbindService(connectionUSBBinding)
        // binder is cleared even when unbindService was not called, so isConnected is false
        // afterwards.
        binder = null
    }

    override val printerName: String
    get() = "USB XPrinter POS"

    override val printerType: Int
    get() = PrintType.USB_XPRINTER_POS

    override fun isConnected(): Boolean {
        // Reports only that the service is bound, not that the USB connection succeeded; conectada
        // is the field set by the connect callbacks.
        return binder!=null
    }

    override fun openPrinter(context: Context) {
        val intent = Intent(context, PosprinterService::class.java)
        // Binds the same way as bindService. On connection, only the ticket property set at
        // construction is printed, not a ticket given here.
        context.bindService(intent, connectionUSBBinding, Context.BIND_AUTO_CREATE)
    }

    override fun openPrinter(context: Context, ticket: JsonObject?) {
        // Delegates to the Printer interface's own implementation.
        super.openPrinter(context, ticket)
    }

    override fun printBarcodeOrQRCode(str: String, type: Int) {
        if (binder != null) {
            binder!!.sendData(object : TaskCallback {
                override fun onfailed() {
                    Log.d(printerName, "ERRROR IMPRIMIENDO")
                }

                override fun onsucess() {
                    Log.d(printerName, "OK IMPRIMIENDO")
                }
            }) {
                //agregamos al arreglo lo que queremos mandar a imprimir en esta caso un codigo
                val printdata: MutableList<ByteArray> = ArrayList()
                var datac = EscPosCommands.initialize()
                printdata.add(datac)

                datac = EscPosCommands.selectAlignment(1)
                printdata.add(datac)

                var imagen: Bitmap? = null
                // Type 0 builds a 600x80 Code 128 image, and type 1 builds a 250x250 QR code
                // centred by Util.centrarLogo250 with 600. Any other type leaves imagen null, so
                // imagen!! throws inside the job lambda.
                when (type) {
                    0 -> {
                        imagen = createCode(str, BarcodeFormat.CODE_128, 600, 80)
                        POS_PrintBMP(imagen, 384, 0)
                        Log.d(printerName, "IMPRIMIENDO CODEBAR, CON OTROS")
                    }
                    1 -> {
                        Log.d(printerName, " IMPRIMIENDO QR, CON OTROS")
                        imagen = Util.encodeQRAsBitmap(str,250,250)
                        imagen=Util.centrarLogo250(imagen,600)
                        POS_PrintBMP(imagen, 500, 0)
                    }
                }
                // The image is cut into 250-row slices and each one becomes a separate raster
                // command, so a 250-row QR code fits in one slice.
                val bitmaps = cutBitmap(250, imagen!!)
                if (bitmaps != null && bitmaps.size != 0) {
                    for (i in bitmaps.indices) {
                        datac = EscPosCommands.printRasterBitmap(
                            0,
                            bitmaps[i],
                            BitmapOptions.BmpType.Threshold,
                            BitmapOptions.AlignType.Center,
                            576
                        )
                        printdata.add(datac)
                    }
                }
                printdata //retornamos un tipo List<byte[]>
            }
        }
    }

    override fun printImage(pathImg: String) {
        val file = File(pathImg)
        // A missing path is only logged: no job is sent and no blank line follows.
        if (file.exists()) {
            if (binder != null) {
                binder!!.sendData(object : TaskCallback {
                    override fun onfailed() {
                        Log.d(printerName, "ERRROR IMPRIMIENDO")
                    }

                    override fun onsucess() {
                        Log.d(printerName, "OK IMPRIMIENDO")
                    }
                }) {
                    //agregamos al arreglo lo que queremos mandar a imprimir en esta caso una imagen
                    val printdata: MutableList<ByteArray> = ArrayList()
                    var datac = EscPosCommands.initialize()
                    printdata.add(datac)
                    datac = EscPosCommands.selectAlignment(1)
                    printdata.add(datac)
                    val option = BitmapFactory.Options()
                    // With inScaled false the image is decoded at its file pixel size, with no
                    // density scaling. If decoding fails, bmp!! below throws.
                    option.inScaled = false
                    val bmp = FileInputStream(file).use { BitmapFactory.decodeStream(
                        it, null, option
                    ) }
                    // The image is resized with 360 and 180, given a white background, centred
                    // with 600 and then sliced every 350 rows for raster printing.
                    var photo = resizeBitmap(bmp!!,360,180);
                    photo = Util.fondoBlancoLogo(photo)
                    photo=Util.centrarLogo250(photo,600)
                    val bitmaps = cutBitmap(350, photo)
                    if (bitmaps != null && bitmaps.size != 0) {
                        for (i in bitmaps.indices) {
                            datac = EscPosCommands.printRasterBitmap(
                                0,
                                bitmaps[i],
                                BitmapOptions.BmpType.Threshold,
                                BitmapOptions.AlignType.Center,
                                576
                            )
                            printdata.add(datac)
                        }
                    }
                    printdata //retornamos un tipo List<byte[]>
                }
            }
            // Sends a separate one-space text job after the image job. printText checks the binder
            // itself, so this line is harmless when unbound.
            printText(" ")
        }
        else{
            Log.d(printerName,"IMAGEN NO EXISTE: Print Image:$pathImg")
        }
    }

    override fun printText(str: String) {
        if (binder != null) {
            binder!!.sendData(
                    object : TaskCallback {
                        override fun onfailed() {
                            Log.d(printerName, "ERRROR IMPRIMIENDO")
                        }

                        override fun onsucess() {
                            Log.d(printerName, "OK IMPRIMIENDO")
                        }
                    }) {
                //agregamos al arreglo lo que queremos mandar a imprimir en esta caso un texto
                val printdata: MutableList<ByteArray> = ArrayList()
                var datac = EscPosCommands.initialize()
                printdata.add(datac)
                // StringUtils.strTobytes supplies the byte encoding, and printAndFeedLine ends the
                // line, so each call prints at least one line.
                datac = StringUtils.strTobytes(str)
                printdata.add(datac)
                datac = EscPosCommands.printAndFeedLine()
                printdata.add(datac)
                printdata //retornamos un tipo List<byte[]>
            }
        }
    }

    override fun printText(text: String, bold: Boolean, size: Int) {
        super.printText(text, bold, size)
    }

    override fun printTicket(ticket: JsonObject) {
        try {
            // With Gson, a body that is not an array makes asJsonArray throw rather than return
            // null. The catch below then handles it and nothing prints.
            if (ticket.get("body") != null && ticket.get("body").asJsonArray != null && isConnected()) {
                // Defaults to 0, the Code 128 branch, when there is no printer object. A printer
                // object without barCodeType makes get return null, and .asInt then throws into
                // the catch.
                var barCodeType= if(ticket.get("printer")!=null) ticket.get("printer").asJsonObject.get("barCodeType").asInt else 0
                val body = ticket.get("body").asJsonArray
                for (i in 0 until body.size()) {
                    val item = body.get(i).asJsonObject
                    // Only the first entry of options decides the item kind, and items of any
                    // other type are skipped without output.
                    if (item.get("options").asJsonArray.get(0).asJsonObject.get("type").asInt == ItemType.TEMPLATE_TYPE_TXT ||
                        item.get("options").asJsonArray.get(0).asJsonObject.get("type").asInt == ItemType.TEMPLATE_TYPE_SEPARATOR
                    ) {
                        //Imprimir texto
                        val line = Line(item, printerType)
                        val text = line.generatePrintData(charAmount)
                        Log.d(printerName,"texto a imprimir:"+text)
                        printText(text)
                    } else if (item.get("options").asJsonArray.get(0).asJsonObject.get("type").asInt == ItemType.TEMPLATE_TYPE_IMG) {
                        //Imprimir imagen
                        val line = Line(item, printerType)
                        // An image is printed only when the line holds exactly one text, which is
                        // used as the file path; other counts are skipped.
                        if (line.text.size == 1) {
                            // An exception stops the loop in the catch below, so cutPaper is not
                            // queued. Jobs already sent are not withdrawn.
                            val path = line.text[0]
                            printImage(path)
                        }
                    } else if (item.get("options").asJsonArray.get(0).asJsonObject.get("type").asInt == ItemType.TEMPLATE_TYPE_CODEBAR) {
                        //Imprimir Codigo de Barras
                        val line = Line(item, printerType)
                        if (line.text.size == 1) {
                            val code = line.text[0]
                            // Empty codes are skipped, and barCodeType chooses between barcode and
                            // QR for every code in the ticket.
                            if (code.length > 0) {
                                printBarcodeOrQRCode(code, barCodeType)
                            }
                        }
                    }
                }
                // The cut is requested only after the whole body has been handled. It is not
                // requested when the body or the connection check fails.
                cutPaper()
                //cortamos
            }
        } catch (e: Exception) {
            // Errors are logged and swallowed, so the caller gets no signal that the ticket
            // failed.
            Log.d(printerName,"ERROR IMPRIMIENDO TICKET")
            e.printStackTrace()
        }
    }

    override fun scan(): String? {
        // Delegates to the Printer interface's own implementation.
        return super.scan()
    }
}
