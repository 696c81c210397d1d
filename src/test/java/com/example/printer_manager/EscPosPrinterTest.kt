/*
 * Tests ESC/POS ticket printing by capturing the raw bytes the plugin writes. A Listener accepts
 * one TCP connection on 127.0.0.1. A Recorder thread copies everything it reads, from that socket
 * or from Robolectric's Bluetooth socket sink, into a buffer that print() drains after each
 * ticket. Each test connects with connectToDevice and polls isPrinterConnected. It then sends
 * printTicket with a printer value that selects the model, and searches the captured text for
 * expected command sequences. The last test overrides the plugin's server port through a system
 * property to check that a printer that hangs up reads as disconnected until it connects back.
 */
package com.example.printer_manager

import android.Manifest
import android.app.Activity
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.graphics.Bitmap
import android.graphics.Color
import com.example.printer_manager.example.Host
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.UUID
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A ticket line of one full-width column (type: 0 image path, 1 text, 2 code, 3 separator); the tests share it. */
internal fun line(type: Int, text: String, bold: Boolean = false, fontsize: Int = 0) =
    """{"options":[{"colwidth":100,"bold":$bold,"fontsize":$fontsize,"align":0,"type":$type}],"text":["$text"]}"""

/** ESC/POS printers over TCP (a silent listener on 127.0.0.1) and Bluetooth (Robolectric's socket). */
@RunWith(RobolectricTestRunner::class)
class EscPosPrinterTest {
    /**
     * JUnit creates a new instance for each test method, so every test gets its own activity and
     * Host.
     */
    private val host = Host(Robolectric.buildActivity(Activity::class.java).setup().get()).attach()

    /** Keeps what is read from the stream; it never answers. */
    private class Recorder(input: () -> InputStream) {
        private val bytes = ByteArrayOutputStream()
        init {
            // A daemon thread, so a read that never returns does not keep the JVM running after
            // the tests.
            thread(isDaemon = true) {
                val buffer = ByteArray(4096)
                while (true) {
                    // An IOException counts as zero bytes and is retried after 10 ms; only end of
                    // stream (-1) ends the loop.
                    val n = try { input().read(buffer) } catch (e: IOException) { Thread.sleep(10); 0 }  // a pipe whose writer thread ended
                    if (n < 0) break
                    // Writes and take() lock the same buffer, so take() sees each chunk either
                    // whole or not at all.
                    synchronized(bytes) { bytes.write(buffer, 0, n) }
                }
            }
        }
        /** What arrived since the last take, as ISO-8859-1 text. */
        fun take(): String = synchronized(bytes) { String(bytes.toByteArray(), Charsets.ISO_8859_1).also { bytes.reset() } }
    }

    /** A network printer on 127.0.0.1. */
    private class Listener {
        /**
         * Port 0 picks a free port and backlog 1 allows one pending connection; the plugin is
         * given server.localPort as the printer address.
         */
        val server = ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))
        /**
         * Because this is lazy, accept() blocks in the recorder thread's first read, not in the
         * constructor; later reads reuse the same socket.
         */
        val socket: Socket by lazy { server.accept() }
        val recorder = Recorder { socket.getInputStream() }
    }

    /**
     * value selects the printer model and barCodeType the code kind (0 is checked as Code 128, 1
     * as QR); the body is a bold size-1 TOTAL, a plain line, a separator, an optional image line
     * and the code line.
     */
    private fun ticket(value: Int, barCodeType: Int, code: String, cashier: Boolean = false, image: String? = null) =
        """{"printer":{"value":$value,"printerType":0,"address":null,"barCodeType":$barCodeType},"cashier":$cashier,"body":[""" +
            listOfNotNull(line(1, "TOTAL", bold = true, fontsize = 1), line(1, "Gracias"), line(3, " "),
                image?.let { line(0, it) }, line(2, code)).joinToString(",") + "]}"

    /**
     * Polls up to 50 times, 100 ms apart (about 5 s), and returns false instead of failing, so
     * each caller asserts the result.
     */
    private fun connected(): Boolean {
        repeat(50) {
            if (host.call("isPrinterConnected").value == true) return true
            host.pause(100)
        }
        return false
    }

    private fun connect(address: String): Boolean {
        host.call("connectToDevice", address)
        return connected()
    }

    private fun print(recorder: Recorder, ticket: String): String {
        assertEquals("ok", host.call("printTicket", ticket).value)
        // take() resets the buffer, so after the 300 ms pause it returns only the bytes of this
        // ticket.
        host.pause(300)
        return recorder.take()
    }

    /**
     * The start of the bold, size-1 TOTAL line as the ticket sends it; most tests search for it.
     */
    private val boldWideTotal = "\u001b!\u0008\u001b!(TOTAL"
    /**
     * A separator line is 32 dashes; the KP80 test expects 13 more, 45 in all.
     */
    private val separator = "-".repeat(32)

    @Test
    fun dpp250PrintsTextSeparatorCodesAndDrawerPulse() {
        val printer = Listener()
        assertTrue(connect("127.0.0.1:${printer.server.localPort}"))
        assertEquals("SUCCESS CONNECTION", host.call("getStatus").value)

        // Only this ticket sets cashier, and only its output is checked for the drawer pulse.
        val code128 = print(printer.recorder, ticket(0, 0, "12345", cashier = true))
        assertTrue(code128.contains(boldWideTotal) && code128.contains("Gracias") && code128.contains(separator))
        assertTrue(code128.contains("\u001dk\u0049\u0005{C\u0001\u0017\u002d"))  // GS k Code 128, set C "012345"
        assertTrue(code128.contains("\u001bp\u0000\u003c\u00ff"))                // drawer pulse

        val qr = print(printer.recorder, ticket(0, 1, "https://example.com/t/1"))
        assertTrue(qr.contains("\u001d(k\u001a\u00001P0https://example.com/t/1\u001d(k\u0003\u00001Q0"))

        // An empty code leaves out any GS k command, while the text and separator still print.
        val noCode = print(printer.recorder, ticket(0, 0, ""))
        assertTrue(noCode.contains(boldWideTotal) && noCode.contains(separator) && !noCode.contains("\u001dk"))
    }

    @Test
    fun kp80PrintsRasterCodesAndEndsWithACut() {
        val printer = Listener()
        assertTrue(connect("127.0.0.1:${printer.server.localPort}"))

        // With value 9, lines are wider: TOTAL is followed by at least 40 spaces, and the
        // separator runs to 45 dashes.
        val code128 = print(printer.recorder, ticket(9, 0, "12345"))
        assertTrue(code128.contains(boldWideTotal + " ".repeat(40)) && code128.contains(separator + "-".repeat(13)))
        assertTrue(code128.contains("\u001dv0\u0000\u003f\u0000\u0064\u0000"))  // GS v 0: 500 dots (63 bytes) x 100
        assertTrue(code128.endsWith("\u001dVB\u0005\u001b@"))                   // cut, then a new job

        val qr = print(printer.recorder, ticket(9, 1, "https://example.com/t/1"))
        assertTrue(qr.contains("\u001dv0\u0000\u003f\u0000") && qr.endsWith("\u001dVB\u0005\u001b@"))
    }

    @Test
    fun m58AndPos585PrintImagesAndCodesAsRasters() {
        val image = File(host.context.cacheDir, "logo.png")
        // A solid black 40 x 20 PNG supplies the image line; each model below either prints it as
        // a 384-dot raster or leaves it out.
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLACK) }
            .compress(Bitmap.CompressFormat.PNG, 100, image.outputStream())
        val raster384 = "\u001dv0\u0000\u0030\u0000"  // GS v 0, 384 dots (48 bytes) wide
        val printer = Listener()
        assertTrue(connect("127.0.0.1:${printer.server.localPort}"))

        val m58ii = print(printer.recorder, ticket(1, 0, "12345", image = image.path))
        // split returning n parts means n - 1 occurrences, so size 3 means two raster headers.
        assertTrue(m58ii.contains(boldWideTotal) && m58ii.split(raster384).size == 3)  // image and code

        val m58ll = print(printer.recorder, ticket(2, 0, "12345", image = image.path))
        assertTrue(m58ll.contains(boldWideTotal) && m58ll.split(raster384).size == 2)  // the image is dropped

        val pos585 = print(printer.recorder, ticket(8, 0, "12345", image = image.path))
        // GS ! 0, ESC t 255, FS ., ESC M 0, then the plain text; a cut after the image and after the code
        assertTrue(pos585.contains("\u001d!\u0000\u001bt\u00ff\u001c.\u001bM\u0000TOTAL"))
        // Two rasters and two cuts, each giving three parts when split.
        assertTrue(pos585.split(raster384).size == 3 && pos585.split("\u001dVB\u0001").size == 3)
    }

    @Test
    fun printsOverBluetoothToABondedDevice() {
        // The Bluetooth permissions are granted before the plugin looks up bonded devices and
        // connects.
        shadowOf(host.context as Application).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        val adapter = BluetoothAdapter.getDefaultAdapter()
        val device = adapter.getRemoteDevice("00:11:22:33:AA:BB")
        shadowOf(adapter).setBondedDevices(setOf(device))
        val socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))
        // The recorder reads this socket's output sink, which receives the bytes written over the
        // RFCOMM connection to the bonded device.
        val recorder = Recorder { shadowOf(socket).outputStreamSink }

        assertTrue(connect(adapter.bondedDevices.first().address))
        val bytes = print(recorder, ticket(0, 0, "12345"))
        assertTrue(bytes.contains(boldWideTotal) && bytes.contains("\u001dk\u0049\u0005{C"))
    }

    @Test
    fun aPrinterThatHangsUpIsNoLongerConnectedUntilItConnectsBack() {
        // Opening and closing a ServerSocket on port 0 finds a port that is free at that moment;
        // the plugin takes it from this property as its own server port.
        val serverPort = ServerSocket(0).use { it.localPort }
        System.setProperty("printer_manager.server_port", serverPort.toString())
        try {
            val printer = Listener()
            assertTrue(connect("127.0.0.1:${printer.server.localPort}"))
            // Closing the accepted socket hangs up on the plugin; within 500 ms it must report
            // that it is not connected.
            printer.socket.close()
            host.pause(500)
            assertFalse(host.call("isPrinterConnected").value as Boolean)
            // the plugin now waits for the printer to connect to it (PrinterServer)
            val back = Socket("127.0.0.1", serverPort)
            // Connecting to the plugin's own port must make isPrinterConnected true again within
            // the connected() polling.
            assertTrue(connected())
            back.close()
        } finally {
            // Cleared in finally, so the override does not leak into later tests in the same JVM.
            System.clearProperty("printer_manager.server_port")
        }
    }
}
