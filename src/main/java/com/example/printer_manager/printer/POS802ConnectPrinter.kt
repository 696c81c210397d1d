/*
 * Drives a receipt printer through the AutoReplyPrint native library over TCP or USB, as the two
 * flags choose, with JNA calls. Discovery builds address lists, openPort turns the configured
 * address into a port handle, and printTicket walks the ticket's body array, sending each row as
 * text, a raster image or a barcode or QR code, then feeds and half-cuts the paper. One TCP handle
 * and its address live in top-level variables shared by every instance, so later tickets reuse it
 * while it stays valid; a USB handle is opened and closed per ticket. The overrides that only call
 * super reach the interface's empty defaults.
 */
package com.example.printer_manager.printer

import android.content.Context
import android.graphics.BitmapFactory
import android.util.Log

import com.caysn.autoreplyprint.AutoReplyPrint
import com.example.printer_manager.util.ItemType
import com.example.printer_manager.util.Line
import com.example.printer_manager.util.PrintType
import com.example.printer_manager.util.createCode
import com.example.printer_manager.util.resizeBitmap
import com.sun.jna.Pointer
import com.sun.jna.WString
import com.sun.jna.ptr.IntByReference

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException

import com.google.gson.JsonObject

import com.google.zxing.BarcodeFormat

class POS802ConnectPrinter(
  var activity: Context,
  var ethernet: Boolean,
  var usb: Boolean,
  var address: String
) : Printer {
  val TAG = "POS802ConnectPrinter"

  /**
   * Ethernet takes precedence: with both flags set only network discovery runs, and with neither
   * flag an empty list is returned. Each read runs discovery again.
   */
  val listOfPrinterAvailable: ArrayList<String>
    get() {
      return if (ethernet)
        enumNet()
      else {
        if (usb)
          enumUsb()
        else
          ArrayList()
      }
    }

  private fun enumNet(): ArrayList<String>{
    val listOfPrinter= ArrayList<String>()
    var pPrintersBufferSize = IntByReference(0)
    // Entries are IP addresses, which openPort connects to, and a printer reported more than once
    // is listed once.
    val pfnCallback: com.caysn.autoreplyprint.AutoReplyPrint.CP_OnNetPrinterDiscovered_Callback? =
      com.caysn.autoreplyprint.AutoReplyPrint.CP_OnNetPrinterDiscovered_Callback { nSystemCode: String?, ip: String, mac: String, version: String?, context: Pointer? ->
        Log.d(TAG, "2- Ejecutando de ejecutar Hilo::${mac}::: $nSystemCode ::: $mac :: $version  ::: $context :: $ip ")
        if (!listOfPrinter.contains(ip)) listOfPrinter.add(ip)
      }

    // The list is returned right after this call, so it holds only the printers the callback
    // reported during the call; 3000 is the discovery time limit passed to the library.
    com.caysn.autoreplyprint.AutoReplyPrint.INSTANCE.CP_Port_EnumNetPrinter(3000, pPrintersBufferSize, pfnCallback, Pointer.NULL)
    return listOfPrinter
  }

  private fun enumUsb(): ArrayList<String> {
    var listOfPrinter: ArrayList<String> = ArrayList<String>()
    // A null result from the helper gives an empty list, and duplicate entries are dropped.
    val usbList = com.caysn.autoreplyprint.AutoReplyPrint.CP_Port_EnumUsb_Helper.EnumUsb()
    if (usbList != null) {
      for (s in usbList) {
        if (!listOfPrinter.contains(s)) listOfPrinter.add(s)
      }
    }

    return listOfPrinter
  }

  override val printerName: String get() = "POS80-2CONNECT"
  override val printerType: Int get() = PrintType.POS802CONNECT
  /**
   * 48 columns per line; printTicket formats text to one less, 47, and the image width below is
   * derived from 48.
   */
  override val charAmount: Int get() = 48

  override fun isConnected() : Boolean {
    if (ethernet) {
      // A valid cached handle to this address counts as connected without running discovery;
      // otherwise the address must appear in a fresh enumeration.
      var isConected =  com.caysn.autoreplyprint.AutoReplyPrint.INSTANCE.CP_Port_IsConnectionValid(POINTER_2CONNECT);
      if (!((POINTER_2CONNECT == Pointer.NULL) || !isConected) && address == ADDRESS_2CONNECT) return true

      // When the cached handle is not usable, the address must show up in a full discovery run,
      // which costs the whole enumeration time.
      val ports = enumNet()
      if (ports.size > 0 && ports.contains(address)) return true
    }

    // Also reached when ethernet is set but the address was not found, so with both flags the USB
    // list is checked too.
    if (usb) {
      val ports = enumUsb()
      if (ports.size > 0 && ports.contains(address)) return true
    }

    return false
  }

  override fun scan(): String? {
    return super.scan()
  }

  override fun openPrinter(context: Context) {
    super.openPrinter(context)
  }

  override fun closePrinter(context: Context) {
    super.closePrinter(context)
  }

  /**
   * Returns a handle for the configured address or throws when opening yields Pointer.NULL.
   */
  @Throws(Exception::class)
  private fun openPort(): Pointer?{
    var POINTER: Pointer? = null

    // The connection check runs before the pointer comparison
    if (com.caysn.autoreplyprint.AutoReplyPrint.INSTANCE.CP_Port_IsConnectionValid(POINTER_2CONNECT) && POINTER_2CONNECT != Pointer.NULL && ethernet && address == ADDRESS_2CONNECT){
      // A still-valid handle to the same address is reused, so repeated tickets over TCP share one
      // connection.
      POINTER = POINTER_2CONNECT
      return  POINTER
    }
    else if (ethernet){
      // Raw TCP on port 9100 with a 5000 timeout; only this handle is cached, while USB handles
      // are closed after each ticket. A handle to another address is closed first.
      if (com.caysn.autoreplyprint.AutoReplyPrint.INSTANCE.CP_Port_IsConnectionValid(POINTER_2CONNECT)) com.caysn.autoreplyprint.AutoReplyPrint.INSTANCE.CP_Port_Close(POINTER_2CONNECT)
      POINTER = com.caysn.autoreplyprint.AutoReplyPrint.INSTANCE.CP_Port_OpenTcp(null, address, 9100.toShort(), 5000, 1)
      // The shared handle and address are stored before the NULL check below, so a failed open
      // also replaces the cached handle with null.
      POINTER_2CONNECT = POINTER
      ADDRESS_2CONNECT = address
    }
    else if (usb){
      POINTER = com.caysn.autoreplyprint.AutoReplyPrint.INSTANCE.CP_Port_OpenUsb(address, 1)
    }

    // In JNA Pointer.NULL is null, so this also throws when neither flag is set and no port was
    // opened.
    if (POINTER === Pointer.NULL)
      throw Exception("Conexion con impresora fallo")
    return POINTER
  }

  override fun printText(str: String, bold: Boolean, size: Int) {
    super.printText(str, bold, size)
  }

  /**
   * The text is sent as UTF-8 with whatever scale and bold were last set on the handle.
   */
  fun printText(h: Pointer, str: String){
    com.caysn.autoreplyprint.AutoReplyPrint.INSTANCE.CP_Pos_PrintTextInUTF8(h, WString(str));
  }

  override fun printImage(pathImg: String) {
    super.printImage(pathImg)
  }

  @Throws(FileNotFoundException::class)
  private fun printImage(h: Pointer, pathImg: String){
    // A missing file is only logged: nothing is printed and no exception is thrown.
    val file = File(pathImg)
    if (file.exists()) {
      val options = BitmapFactory.Options()
      options.inScaled = false
      var mBitmap4Print = FileInputStream(file).use { BitmapFactory.decodeStream(it, null, options) }
      mBitmap4Print = mBitmap4Print!!.resizeBitmap(360, 161)
      Log.d(printerName, "IMPRIMIENDOOOOOO:WIZAR_POS:: Print Image:$pathImg");
      if (mBitmap4Print.width != 0 && mBitmap4Print.height != 0) {
        // 48 / 2 * 16 = 384 dots wide; the height keeps the aspect ratio, so a 300x150 bitmap
        // prints at 384 by 192, with fractions truncated by toInt.
        val paperWidth = (48f/2f) * 16f;
        val bitmapHeight = (mBitmap4Print.height.toDouble() / mBitmap4Print.width.toDouble()) * paperWidth
        // Centered for the image, then set back to left so the rows that follow print
        // left-aligned.
        com.caysn.autoreplyprint.AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(h, 1)
        com.caysn.autoreplyprint.AutoReplyPrint.CP_Pos_PrintRasterImageFromData_Helper.PrintRasterImageFromBitmap(h, paperWidth.toInt(), bitmapHeight.toInt(), mBitmap4Print, 0, 0)
        com.caysn.autoreplyprint.AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(h, 1)
        com.caysn.autoreplyprint.AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(h, 0)
      }
    } else {
      Log.d(printerName, "IMAGEN NO EXISTE:WIZAR_POS:: Print Image:$pathImg");
    }
  }

  private fun printBarcodeOrQRCode(h: Pointer, str: String, type: Int){
    when (type) {
      0 -> {
        // Odd-length data gets a leading zero so its length is even, for example "12345" becomes
        // "012345".
        val code = if (str.length % 2 != 0) "0$str" else str
        val png = createCode(code, BarcodeFormat.CODE_128, 400, 80)
        if(png.width != 0 && png.height != 0){
          // Scaled to 384 dots wide keeping the ratio; a 400x80 bitmap gives 384 * 0.2 = 76.8,
          // printed 76 high.
          val printWidth: Double = 384.0
          val heightScale: Double = png.height / png.width.toDouble()
          val printHeight: Double = printWidth * heightScale
          com.caysn.autoreplyprint.AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(h, 1)
          com.caysn.autoreplyprint.AutoReplyPrint.CP_Pos_PrintRasterImageFromData_Helper.PrintRasterImageFromBitmap(h, printWidth.toInt(), printHeight.toInt(), png, 1, 0)
          com.caysn.autoreplyprint.AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(h, 1)
          com.caysn.autoreplyprint.AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(h, 0)
        }
      }
      // The QR code is printed centered with unit width 8, and alignment is left centered after
      // this branch until a later image or Code 128 row sets it back. A type other than 0 or 1
      // prints nothing.
      1 -> {
        com.caysn.autoreplyprint.AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(h, 1)
        com.caysn.autoreplyprint.AutoReplyPrint.INSTANCE.CP_Pos_SetBarcodeUnitWidth(h, 8)
        com.caysn.autoreplyprint.AutoReplyPrint.INSTANCE.CP_Pos_PrintQRCode(h, 0, 1, str)
        com.caysn.autoreplyprint.AutoReplyPrint.INSTANCE.CP_Pos_FeedLine(h, 1)
      }
    }
  }

  @Throws(Exception::class)
  override fun printTicket(ticket: JsonObject) {
    // openPort throws before the try block, so when opening fails the finally block does not run.
    val h: Pointer? = openPort()
    try {
    // Reset and encoding setup run on every ticket, also on a reused TCP handle, so formatting
    // left from the previous ticket does not carry over.
    com.caysn.autoreplyprint.AutoReplyPrint.INSTANCE.CP_Pos_ResetPrinter(h);
    com.caysn.autoreplyprint.AutoReplyPrint.INSTANCE.CP_Pos_SetMultiByteMode(h);
    com.caysn.autoreplyprint.AutoReplyPrint.INSTANCE.CP_Pos_SetMultiByteEncoding(h, 1);
    com.caysn.autoreplyprint.AutoReplyPrint.INSTANCE.CP_Pos_SetAlignment(h, 0)

    // Without a body, or with a null handle, nothing is printed and the paper is not cut.
    if (ticket.get("body") != null && ticket.get("body").asJsonArray != null && h != Pointer.NULL) {
      // barCodeType chooses the Code 128 image (0) or the QR code (1); without a "printer" object
      // it defaults to 0.
      val typeQR = if (ticket.get("printer") != null) ticket.get("printer").asJsonObject.get("barCodeType").asInt else 0
      val arrayBody = ticket.get("body").asJsonArray
      val length = arrayBody.size()

      for (i in 0 until length) {
        val row = arrayBody.get(i).asJsonObject

        // Only the first option's type decides how the row prints; rows of any other type are
        // skipped.
        if (row.get("options").asJsonArray.get(0).asJsonObject.get("type").asInt == ItemType.TEMPLATE_TYPE_TXT || row.get("options").asJsonArray.get(0).asJsonObject.get("type").asInt == ItemType.TEMPLATE_TYPE_SEPARATOR) {
          val newRow = Line(row, PrintType.WIZAR_POS)
          val size = newRow.options[0].fontsize
          val bold = newRow.options[0].bold

          var nsize = 0
          // A font size of 14 or more sets text scale (0, 1), and a smaller one sets (0, 0): 12
          // gives 0, 16 gives 1.
          if (size >= 14){
            nsize = 1
          }
          else{
            nsize = 0
          }


          if(nsize == 1) {
          com.caysn.autoreplyprint.AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(h, 0, 1);
          }
          else{
          com.caysn.autoreplyprint.AutoReplyPrint.INSTANCE.CP_Pos_SetTextScale(h, 0, 0);
         }

          if(bold){
          Log.d(printerName, "FORMAT BOLD WIZARDPOST:::true size: nsize:${nsize} lnsize:${size}");
          com.caysn.autoreplyprint.AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(h, 1);
          }
          else{
          Log.d(printerName, "FORMAT BOLD WIZARDPOST:::false size: nsize:${nsize} lnsize:${size}");
          com.caysn.autoreplyprint.AutoReplyPrint.INSTANCE.CP_Pos_SetTextBold(h, 0);
          } 

          // Lines are laid out to charAmount - 1 = 47 columns.
          val text: String = newRow.generatePrintData(charAmount - 1)
          Log.d(this.printerName, "DATA TO PRINT WIZARDPOST:::$text");
          printText(h!!, text)

        } else if (row.get("options").asJsonArray.get(0).asJsonObject.get("type").asInt == ItemType.TEMPLATE_TYPE_IMG) {
          val newRow = Line(row, PrintType.WIZAR_POS)
          // Only a row with exactly one text entry prints; that entry is used as the image file
          // path.
          if (newRow.text.size == 1) {
            printImage(h!!, newRow.text[0])
          }
        } else if (row.get("options").asJsonArray.get(0).asJsonObject.get("type").asInt == ItemType.TEMPLATE_TYPE_CODEBAR) {
          val newRow = Line(row, PrintType.WIZAR_POS)
          if (newRow.text.size == 1 && newRow.text[0].isNotEmpty()) {
            printBarcodeOrQRCode(h!!, newRow.text[0], typeQR)
          }
        }
      }

      // One feed and half cut after all rows.
      com.caysn.autoreplyprint.AutoReplyPrint.INSTANCE.CP_Pos_FeedAndHalfCutPaper(h)

    }
    } finally {
      // A USB handle is closed after every ticket, also one without a body or that failed.
      if(usb){
        com.caysn.autoreplyprint.AutoReplyPrint.INSTANCE.CP_Port_Close(h);
      }
    }
  }

}

/** The handle openPort opened, shared by every instance, and the address it was opened to. */
var POINTER_2CONNECT: Pointer? = Pointer.NULL
var ADDRESS_2CONNECT: String? = null
