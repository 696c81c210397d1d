/*
 * Drives a receipt printer reached through a bound Android service. openPrinter binds with a fixed
 * action-and-package intent, and the connection callback stores the AtService stub that every
 * print method then calls through. printTicket walks the Gson ticket's body array and sorts each
 * item by the type of its first option into text, image or barcode output, routing it to
 * printText, printImage or printBarcodeOrQRCode. Binding is asynchronous, so print calls made
 * before onServiceConnected runs do nothing, because each goes through the nullable atService;
 * printTicket also skips the whole body while isConnected is false.
 */
package com.example.printer_manager.printer

import android.annotation.SuppressLint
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
import com.example.printer_manager.util.Util
import com.example.printer_manager.util.createCode
import com.example.printer_manager.util.resizeBitmap
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.zxing.BarcodeFormat
import java.io.File
import java.io.FileInputStream
import printservice.AtService

class MobiIOTPrinter : Printer {

    @SuppressLint("LongLogTag")
    private val TAG = "PrinterServiceUtil"
    /**
     * Set by the connection callbacks: non-null after connect, null again after disconnect or
     * closePrinter. isConnected and every print call depend on it.
     */
    var atService: AtService?=null
    /**
     * Kept so closePrinter can unbind the same connection object that bindService registered; null
     * when not bound.
     */
    private var serviceConnection: ServiceConnection? = null

    @SuppressLint("LongLogTag")
    fun bindService(mContext:Context) {
        // These callbacks run some time after bindService returns, so atService stays null for a
        // while after openPrinter, and callers must check isConnected before printing.
        val serviceConnection: ServiceConnection = object : ServiceConnection {
            override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
                Log.e(TAG, "aidl connect success")
                atService = AtService.Stub.asInterface(iBinder)
            }
            override fun onServiceDisconnected(componentName: ComponentName) {
                Log.e(TAG, "aidl connect fail")
                atService = null
            }
        }
        // Stored before binding, so closePrinter can unbind it even if onServiceConnected never
        // fires.
        this.serviceConnection = serviceConnection
        mContext.bindService(getPrintIntent(), serviceConnection, Context.BIND_AUTO_CREATE)
    }

    override fun openPrinter(context: Context) {
        bindService(context)
    }

    override fun closePrinter(context: Context) {
        super.closePrinter(context)
        // Unbinds only if a connection was registered, so calling closePrinter twice, or before
        // openPrinter, never reaches unbindService.
        serviceConnection?.let { context.unbindService(it) }
        serviceConnection = null
        // Cleared directly so that isConnected reports false as soon as the connection is
        // released.
        atService = null
    }

    override val printerName: String
        get() = "MOBI IOT Printer"

    override val printerType: Int
        get() = PrintType.MOBIIOT

    override fun isConnected(): Boolean {
        return atService != null
    }

    override val charAmount: Int
        get() = 32

    override fun printText(str: String, bold: Boolean, fontSize: Int) {
        // fontSize is passed through as the service's size argument, and printTicket sends only 0
        // or 1 here; the remaining numeric and boolean arguments are fixed.
        atService?.printText(str, fontSize,0, 0, 0, bold, false)
    }

    override fun printImage(pathImg: String) {
        val file= File(pathImg)
        if(file.exists()){
            // Decodes at the file's own pixel size, since inScaled is off, then resizes to 360x161
            // before sending; a file that exists but cannot be decoded makes decodeStream return
            // null, which the !! turns into a NullPointerException.
            val bitmap= FileInputStream(file).use { BitmapFactory.decodeStream(it,null, BitmapFactory.Options().apply {
                inScaled=false
            }) }
            val bitreiz = resizeBitmap(bitmap!!,360,161)
            atService?.printBitmap(bitreiz)
        }else{
            Log.d(printerName,"IMAGEN NO EXISTE::: Print Image:$pathImg")
        }

    }

    // barcodeMode: 1 prints a QR code, 0 a CODE_128 barcode
    override fun printBarcodeOrQRCode(str: String, barcodeMode: Int) {
        var imgBarComp: Bitmap?=null
        // Any barcodeMode other than 0 or 1 matches no branch, so nothing is printed.
        when(barcodeMode){
            1->{
                imgBarComp=   Util.encodeQRAsBitmap(str,384,200)
                atService?.printBitmap(imgBarComp)
            }
            0 ->{
                // Odd-length content gets one leading zero so the length is even, e.g. "12345"
                // becomes "012345", while "1234" stays as it is.
                val newContent=  if((str.length)%2!=0) "0"+str else str
                imgBarComp= newContent.createCode(BarcodeFormat.CODE_128,384,40)
                atService?.printBitmap(imgBarComp)
            }
        }
    }

    override fun printTicket(ticket: JsonObject) {
        try {
            // Needs a body array and a live service, otherwise the ticket is dropped without
            // error; a missing body key short-circuits before asJsonArray, but a body that is not
            // an array throws and is rethrown below.
            if (ticket?.get("body") != null && ticket.get("body").asJsonArray != null && isConnected()) {
                // barCodeType is read only when a printer object exists; if that object lacks the
                // key, asInt is called on null and throws, and the default 0 selects CODE_128.
                val barcodeType =  if (ticket?.get("printer") != null) ticket.get("printer").asJsonObject.get("barCodeType").asInt else 0
               ticket.get("body").asJsonArray.forEach {

                    val item = it.asJsonObject
                    // Only the first entry of options decides the item kind, and an item whose
                    // type matches none of the branches is skipped.
                    if ((item["options"] as JsonElement).asJsonArray.get(0).asJsonObject.get("type").asInt == ItemType.TEMPLATE_TYPE_TXT||(item["options"] as JsonElement).asJsonArray.get(0).asJsonObject.get("type").asInt == ItemType.TEMPLATE_TYPE_SEPARATOR) {
                        val innerLine = Line(item,PrintType.WIZAR_POS)
                        // Font sizes above 14 select size 1 with 16 characters per line, otherwise
                        // size 0 with 32; e.g. fontsize 16 leads to generatePrintData(16) and
                        // printText with size 1.
                        val sizeLetter = if (innerLine.options[0].fontsize > 14) 1 else 0
                        val charAmount = when (sizeLetter) {
                            0 -> 32
                            1 -> 16
                            else -> {
                                32
                            }
                        }
                        val dataToPrint= innerLine.generatePrintData(charAmount)
                        Log.d(printerName,"DATA TO PRINT WIZARDPOST:::"+dataToPrint)
                        printText(dataToPrint, innerLine.options[0].bold, sizeLetter)
                    } else if ((item["options"] as JsonElement).asJsonArray.get(0).asJsonObject.get("type").asInt == ItemType.TEMPLATE_TYPE_IMG) {
                        val innerLine = Line(item,PrintType.WIZAR_POS)
                        // Image items must carry exactly one text entry, the file path; any other
                        // count prints nothing.
                        if (innerLine.text.size == 1) {
                            val textData = innerLine.text[0]
                            printImage(textData)
                        }
                    } else if ((item["options"] as JsonElement).asJsonArray.get(0).asJsonObject.get("type").asInt == ItemType.TEMPLATE_TYPE_CODEBAR) {
                        val innerLine = Line(item,PrintType.WIZAR_POS)
                        if (innerLine.text.size == 1) {
                            val textData = innerLine.text[0]
                            // Empty codes are skipped, since there is nothing to encode.
                            var hasText = textData.length > 0
                            if (hasText) {
                                printBarcodeOrQRCode(textData,barcodeType)
                            }
                        }
                    }
                }
            }
        }catch (e:Exception){
            // Logs and rethrows, so items printed before the failure stay printed while the caller
            // still receives the original exception.
            Log.d(printerName,"ERROR IMPRIMIENDO TICKET")
            e.printStackTrace()
            throw e
        }

    }

    /**
     * The action together with setPackage makes an explicit intent, which bindService requires on
     * current Android versions.
     */
    fun getPrintIntent(): Intent {
        val printIntent = Intent()
        printIntent.action = "sagereal.intent.action.START_PRINTER_SERVICE_AIDL"
        printIntent.setPackage("com.sagereal.printer")
        return printIntent
    }

    /**
     * Returns the same nullable stub as atService, null until the service connects.
     */
    fun getPrinterService():AtService?{
        return atService
    }

}
