/*
 * Sets the contract each printer driver implements: a name, a type code, a line width in
 * characters and a connection check are required, while opening, closing, printing and scanning
 * have do-nothing defaults, with scan returning null, so a driver overrides only what its device
 * supports. printTicket receives the whole ticket as one Gson object.
 */
package com.example.printer_manager.printer

import android.content.Context
import android.os.RemoteException

import com.meltatia.DeviceException
import com.telpo.tps550.api.TelpoException

import java.io.IOException

import com.google.gson.JsonObject

interface Printer {

  val printerName : String
  val printerType: Int
  val charAmount: Int

  fun isConnected() : Boolean

  fun openPrinter (context: Context) {}
  fun openPrinter (context: Context, config: JsonObject?) {}

  fun closePrinter(context: Context) {}

  @Throws(RemoteException::class)
  fun printText (str: String) {}
  @Throws(RemoteException::class, TelpoException::class)
  fun printText (str: String, bold: Boolean, size: Int){}
  @Throws(RemoteException::class, DeviceException::class, TelpoException::class, IOException::class)
  fun printImage (pathImg: String) {}
  @Throws(RemoteException::class, DeviceException::class, TelpoException::class, IOException::class)
  fun printBarcodeOrQRCode (str: String, type: Int = 0) {}
  @Throws(Exception::class)
  fun printTicket (ticket: JsonObject) {}
  fun scan (): String? { return null }

}
