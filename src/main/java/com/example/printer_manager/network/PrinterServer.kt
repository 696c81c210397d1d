package com.example.printer_manager.network

import android.util.Log
import java.io.IOException
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import kotlin.concurrent.thread

/**
 * Waits, in a thread, for a printer that connects to the terminal and hands its socket to onAccept.
 * Settings: printer_manager.server_host (default every interface) and printer_manager.server_port (default 9100).
 */
class PrinterServer(private val onAccept: (Socket) -> Unit) {
   private val tag = "PrinterServer"
   private val serverSocket = ServerSocket(System.getProperty("printer_manager.server_port", "9100").toInt(), 1,
      System.getProperty("printer_manager.server_host")?.let { InetAddress.getByName(it) })

   init {
      Log.d(tag, "Waiting for a printer on ${serverSocket.localSocketAddress}")
      thread(isDaemon = true) {
         try {
            val socket = serverSocket.accept()
            Log.d(tag, "Printer connected from ${socket.remoteSocketAddress}")
            onAccept(socket)
         } catch (e: IOException) {
            Log.d(tag, "Server closed: ${e.message}")
         }
      }
   }

   fun close() {
      serverSocket.close()
   }
}
