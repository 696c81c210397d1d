/*
 * Prints tickets through a service reached via the AidlUtil singleton, whose woyouService handle
 * carries every call: raw command bytes, fonts, alignment, bitmaps and line feeds. openPrinter
 * must run first, because it records the context that printTicket reuses to reconnect and fills
 * the list of model names treated as 80 mm devices. printTicket rebuilds the binding if needed,
 * initialises the printer and walks the Gson body array. For each item it picks font size and
 * characters per line from the device model, paper value and fontsize, then sends text, images or
 * codes, and finally feeds and cuts. scanTicket separately starts a scanner activity for a result.
 */
package com.example.printer_manager.printer

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.util.Log
import com.example.printer_manager.printhelpersunmi.utils.AidlUtil
import com.example.printer_manager.printhelpersunmi.utils.ESCUtil
import com.example.printer_manager.util.ItemType
import com.example.printer_manager.util.Line
import com.example.printer_manager.util.PrintType
import com.example.printer_manager.util.Util
import com.example.printer_manager.util.createCode
import com.example.printer_manager.util.resizeBitmap
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.zxing.BarcodeFormat
import java.io.File
import java.io.FileInputStream
import java.util.ArrayList
import java.util.Locale

class OrangePrinter : Printer {

    /**
     * Context from the most recent openPrinter, reused by printTicket to reconnect when the
     * service handle is gone.
     */
    private var lastcontext:Context?=null
    /**
     * Set by openPrinter according to whether connectPrinterService threw; nothing in this class
     * clears it, closePrinter included.
     */
    private var init=false
    /**
     * Upper-case model names matched against Build.MODEL to choose the wider 80 mm layouts; each
     * openPrinter call appends them again, so duplicates build up, but contains still gives the
     * same answer.
     */
    private val models80mm=ArrayList<String>()

    val RESULT_CODE_SCAN=1234

    override fun openPrinter(context: Context) {
        lastcontext=context
        Log.d(printerName,"CONECTANDO A PRINTER SUNMI")
        try {
            // Binding completes asynchronously, so init only records that the connect request did
            // not throw, not that woyouService is ready.
            AidlUtil.getInstance().connectPrinterService(context)
            init = true
        }catch (e:Exception){
            init = false
            Log.d(printerName,"ERROR CONECTANDO A PRINTER")
        }
        models80mm.add("T1-G")
        models80mm.add("T2-G")
        models80mm.add("T2")
    }

    /**
     * Only disconnects; init, lastcontext and models80mm keep their values, so isConnected can
     * still report true afterwards.
     */
    override fun closePrinter(context: Context) {
        AidlUtil.getInstance().disconnectPrinterService(context)
    }

    override val printerName: String
        get() = "V1s G POS"

    override val printerType: Int
        get() = PrintType.V1s_G_POS

    override fun isConnected(): Boolean {
        // Depends on init rather than woyouService, so it reports true between a successful
        // connect request and the actual binding.
        return AidlUtil.getInstance() != null && init
    }

    override val charAmount: Int
        get() = 32


    override fun printText(str: String, bold: Boolean, fontSize: Int) {
        // Bold is switched by raw command bytes before the text and stays in effect until changed,
        // which is why every call sets it one way or the other.
        if (bold) {
            AidlUtil.getInstance().woyouService.sendRAWData(ESCUtil.boldOn(),null)
        } else {
            AidlUtil.getInstance().woyouService.sendRAWData(ESCUtil.boldOff(),null)
        }

        // Each line of str is printed separately and followed by one line feed, so "a\nb" yields
        // two printed lines; fontSize is handed to the service as a float.
        str.split("\n").forEach {
            AidlUtil.getInstance().woyouService.printTextWithFont(it, null, fontSize.toFloat(), null)
            AidlUtil.getInstance().woyouService.lineWrap(1,null)
        }
    }

    override fun printImage(pathImg: String) {
        val file= File(pathImg)
        if(file.exists()){
            // Sets alignment mode 1 before the image; nothing here resets it afterwards, so later
            // output prints with the same setting.
            AidlUtil.getInstance().woyouService.setAlignment(1,null)
            // Decodes without density scaling and resizes to 360x275 before Util.centrarLogo; an
            // undecodable file gives null, which the !! turns into an exception.
            val bitmap= FileInputStream(file).use { BitmapFactory.decodeStream(it,null, BitmapFactory.Options().apply {
                inScaled=false
            }) }
            val bitreiz = resizeBitmap(bitmap!!,360,275)
            Log.d(printerName," MODELO DE DISPOSITIVO::NARANGA::IMPRIMIENDO IMAGEN")
            Log.d(printerName,"IMPRIMIENDO IMAGEN::: Print Image:$pathImg")
            AidlUtil.getInstance().woyouService.printBitmap(Util.centrarLogo(bitreiz),null)
        }else{
            Log.d(printerName,"IMAGEN NO EXISTE::: Print Image:$pathImg")
        }
    }

    // barcodeMode: 1 prints a QR code, 0 a CODE_128 barcode; 80mm models get a wider image
    override fun printBarcodeOrQRCode(str: String, barcodeMode: Int) {
        var imgBarComp: Bitmap?
        AidlUtil.getInstance().woyouService.setAlignment(1,null)
        // Upper-cased in the default locale to match the upper-case entries of models80mm, e.g.
        // "t2" becomes "T2".
        var modelNaranga: String=Build.MODEL.toString().uppercase(Locale.getDefault())
        var modelDevicesNaranga= models80mm.contains(modelNaranga)
        // Modes other than 0 and 1 return before printBitmap, so nothing is printed.
        when(barcodeMode){
            1->{
                // 80 mm models get a QR image 550 pixels wide and others 384, with the height
                // fixed at 200 either way.
                var widthBC=if(modelDevicesNaranga) 550 else 384
                Log.d(printerName,"IMPRIMIENDO QR, CON NARANGA:: model80mm:$modelDevicesNaranga:: $widthBC")
                imgBarComp=   Util.encodeQRAsBitmap(str,widthBC,200)
            }
            0 ->{
                Log.d(printerName,"000 BARRR::: IMPRIMIENDO QR, CON NARANGA:: model80mm:$modelDevicesNaranga::: ")
                // Odd-length content gets a leading zero, e.g. "123" is encoded as "0123".
                val newContent=  if((str.length)%2!=0) "0"+str else str
                val widthBC2=if(modelDevicesNaranga) 550 else 384
                imgBarComp= newContent.createCode(BarcodeFormat.CODE_128,widthBC2,40)
            }
            else -> return
        }

        AidlUtil.getInstance().woyouService.printBitmap(imgBarComp,null)
    }

    override fun printTicket(ticket: JsonObject) {
        try {

            // Reconnects with the context from the last openPrinter and waits up to 5 s for the
            // binding, which arrives on the main thread, before initPrinter runs.
            if(AidlUtil.getInstance().woyouService==null){
                lastcontext?.let { openPrinter(it) }
                var wait = 50
                // Because the binding callback lands on the main thread, calling printTicket from
                // the main thread would block it for the whole wait; when the rounds run out the
                // loop just ends, and initPrinter is called whether or not the service arrived.
                while (AidlUtil.getInstance().woyouService == null && wait-- > 0) Thread.sleep(100)
            }
            // Called for every ticket before the body check, so it runs even when the ticket has
            // no body.
            AidlUtil.getInstance().initPrinter()

            var modelNaranga: String=Build.MODEL
            // Same model check as in printBarcodeOrQRCode, computed once per ticket for the text
            // layout.
            var modelDevicesNaranga= models80mm.contains(modelNaranga.toString().uppercase(Locale.getDefault()))

            if (ticket?.get("body") != null && ticket.get("body").asJsonArray != null && isConnected()) {
                // The 80 mm text table below is used only when the model is in models80mm and this
                // paper value equals 0.
                val  paper=AidlUtil.getInstance().woyouService.printerPaper
                Log.d(printerName,"paper::::"+paper+"::::::MODEL:"+modelNaranga.toString().uppercase(
                    Locale.getDefault())+"::models80mm:::$modelDevicesNaranga,::models80mm:"+models80mm)
                // A printer object without barCodeType makes asInt throw, whereas a missing
                // barcodeMultiple is caught by the ?: below and becomes false.
                val barcodeType =  if (ticket?.get("printer") != null) ticket.get("printer").asJsonObject.get("barCodeType").asInt else 0
                // Without barcodeMultiple, each code prints once in the barCodeType form.
                val bMult =  if (ticket?.get("printer") != null) ticket.get("printer").asJsonObject.get("barcodeMultiple")?.asBoolean ?: false else false
                ticket.get("body").asJsonArray.forEach {

                    val item = it.asJsonObject


                    // Only the first options entry decides the kind of item, and unmatched types
                    // print nothing.
                    if ((item["options"] as JsonElement).asJsonArray.get(0).asJsonObject.get("type").asInt == ItemType.TEMPLATE_TYPE_TXT||(item["options"] as JsonElement).asJsonArray.get(0).asJsonObject.get("type").asInt == ItemType.TEMPLATE_TYPE_SEPARATOR) {
                        val innerLine = Line(item,PrintType.V1_B18_POS)
                        var sizeLetter = 12
                        val sizeChar: Int

                        // Characters per line and font size depend on the model and the paper in use
                        if (modelDevicesNaranga && paper == 0) {
                            // On this layout fontsize 10 and 12 share one size, 14 has its own,
                            // and every other value falls to the largest; e.g. fontsize 16 gives
                            // 20 characters per line at size 55.
                            val sizeType = when (innerLine.options[0].fontsize) {
                                10 -> 1
                                12 -> 2
                                14 -> 3
                                else -> 4
                            }
                            when (sizeType) {
                                1, 2 -> {
                                    sizeChar = 38
                                    sizeLetter = 30
                                }
                                4 -> {
                                    sizeChar = 20
                                    sizeLetter = 55
                                }
                                else -> {
                                    sizeChar = 25
                                    sizeLetter = 45
                                }
                            }
                        } else {
                            // Unlisted fontsizes map to type 4, like 16, e.g. fontsize 11 prints
                            // 25 characters per line at size 30.
                            val sizeType = when (innerLine.options[0].fontsize) {
                                10 -> 1
                                12 -> 2
                                14 -> 3
                                16 -> 4
                                18 -> 5
                                20 -> 6
                                else -> 4
                            }
                            when (sizeType) {
                                1 -> {
                                    sizeChar = 38
                                    sizeLetter = 20
                                }
                                2 -> {
                                    sizeChar = 32
                                    sizeLetter = 24
                                }
                                3 -> {
                                    sizeChar = 27
                                    sizeLetter = 27
                                }
                                4 -> {
                                    sizeChar = 25
                                    sizeLetter = 30
                                }
                                5 -> {
                                    sizeChar = 22
                                    sizeLetter = 33
                                }
                                6 -> {
                                    sizeChar = 21
                                    sizeLetter = 36
                                }
                                else -> sizeChar = if (modelDevicesNaranga) 25 else 32
                            }
                        }

                        Log.d(printerName,"FONTSize que llega::"+innerLine.options[0].fontsize +"::resultado"+sizeLetter+":::json::"+item)

                        // sizeChar is the column count passed to generatePrintData and sizeLetter
                        // the font size for that same text, so the two tables above must change
                        // together.
                        val dataToPrint= innerLine.generatePrintData(sizeChar)
                        printText(dataToPrint, innerLine.options[0].bold, sizeLetter)

                    } else if ((item["options"] as JsonElement).asJsonArray.get(0).asJsonObject.get("type").asInt == ItemType.TEMPLATE_TYPE_IMG) {
                        val innerLine = Line(item,PrintType.V1_B18_POS)
                        if (innerLine.text.size == 1) {
                            val textData = innerLine.text[0]
                            Log.d(printerName,"IMG ENCONTRADA:: $textData")
                            printImage(textData)
                            // One line feed after each image separates it from the next item.
                            AidlUtil.getInstance().woyouService.lineWrap(1,null)
                        }
                    } else if ((item["options"] as JsonElement).asJsonArray.get(0).asJsonObject.get("type").asInt == ItemType.TEMPLATE_TYPE_CODEBAR) {
                        val innerLine = Line(item,PrintType.V1_B18_POS)
                        if (innerLine.text.size == 1) {
                            val textData = innerLine.text[0]
                            var hasText = textData.length > 0
                            if (hasText) {
                                // With barcodeMultiple the same value prints twice, CODE_128 first
                                // and then QR, ignoring barCodeType, with the feed placed between
                                // the two; the single case feeds a line after its code.
                                if (bMult) {
                                    printBarcodeOrQRCode(textData, 0)
                                    AidlUtil.getInstance().woyouService.lineWrap(1,null)
                                    printBarcodeOrQRCode(textData, 1)
                                }else{
                                    printBarcodeOrQRCode(textData,barcodeType)
                                    AidlUtil.getInstance().woyouService.lineWrap(1,null)
                                }
                            }
                        }
                    }

                }

                // These trailer steps sit inside the body check, so a ticket without a body gets
                // no final feed or cut.
                AidlUtil.getInstance().print3Line()
                AidlUtil.getInstance().print3Line()
                // Feed and cut the paper
                val bs =  byteArrayOf(0x1D, 0x56, 0x41, 0x10);
                AidlUtil.getInstance().woyouService.sendRAWData(bs,null)
            }
        }catch (e:Exception){
            // Rethrows after logging, so items already sent stay printed and the caller still
            // receives the exception.
            Log.d(printerName,"ERROR IMPRIMIENDO TICKET")
            e.printStackTrace()
            throw e
        }

    }

    /**
     * The scan result is not handled here; it comes back to the given activity's onActivityResult
     * under RESULT_CODE_SCAN.
     */
    fun scanTicket(activity: Activity) {

        val i = Intent("com.summi.scan")
        i.setPackage("com.sunmi.sunmiqrcodescanner")
        activity.startActivityForResult(i, RESULT_CODE_SCAN)
    }



}
