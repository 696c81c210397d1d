package com.example.printer_manager.network

import android.util.Log
import java.io.IOException
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import kotlin.concurrent.thread

/**
 * Waits, in a thread, for a printer that connects to the terminal and hands its socket to onAccept.
 * The address and port are settings: printer_manager.server_host (default 127.0.0.1) and
 * printer_manager.server_port (default 9100, 0 for any free port).
 */
class PrinterServer @Throws(IOException::class) constructor(private val onAccept: (Socket) -> Unit) {
   private val tag = "PrinterServer"
   private val serverSocket: ServerSocket

   init {
      val host = System.getProperty("printer_manager.server_host", "127.0.0.1")
      val port = System.getProperty("printer_manager.server_port", "9100").toInt()
      serverSocket = ServerSocket(port, 1, InetAddress.getByName(host))
      Log.d(tag, "Waiting for a printer on $host:${serverSocket.localPort}")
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

   @Throws(IOException::class)
   fun close() {
      serverSocket.close()
   }
}
