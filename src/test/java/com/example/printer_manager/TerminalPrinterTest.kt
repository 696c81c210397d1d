/*
 * Tests printing on terminals with a built-in printer, chosen by model. Each test sets
 * Build.MODEL, may bind a service stub under a component name, attaches a Host and sends the same
 * ticket. Each stub records its calls as strings in a static printed list. assertPrints checks
 * that the given prefixes appear in that list in order, with other entries allowed between them.
 * Further tests cover the scanner's reply, printing after the bound service disconnects, and
 * printing again after a ticket without options.
 */
package com.example.printer_manager

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import com.example.printer_manager.example.Host
import com.example.printer_manager.printhelpersunmi.utils.AidlUtil
import com.iposprinter.iposprinterservice.IPosPrinterService
import com.meltatia.jniinterface.PrinterInterface
import com.telpo.tps550.api.printer.UsbThermalPrinter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import printerservice.PosPrinterService
import printservice.AtService
import woyou.aidlservice.jiuiv5.IWoyouService
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** The printers built into POS terminals, chosen by Build.MODEL, each served by its stand-in. */
@RunWith(RobolectricTestRunner::class)
class TerminalPrinterTest {
    /**
     * A 200 x 100 RGB PNG written with AWT; the assertions expect it as a 360 x 161 bitmap on most
     * models and as 384 x 275 on the V2.
     */
    private val image = File.createTempFile("logo", ".png").also { ImageIO.write(BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "png", it) }
    /**
     * Text, separator, image and code lines; barcodeMultiple is set to false here, and one test
     * removes that key.
     */
    private val ticket = """{"printer":{"value":0,"printerType":0,"address":null,"barCodeType":0,"barcodeMultiple":false},"cashier":false,"body":[${line(1, "Hola")},${line(3, "")},${line(0, image.path)},${line(2, "12345")}]}"""

    /** Attaches the plugin on a terminal of this model; the terminal's print service (package/class) is bound to binder. */
    private fun attach(model: String, service: String? = null, binder: IBinder? = null): Host {
        ShadowBuild.setModel(model)
        // unflattenFromString expands a class that starts with a dot using the package, e.g.
        // "a.b/.C" names class a.b.C in package a.b.
        if (service != null) shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(ComponentName.unflattenFromString(service), binder)
        // The 20 ms pause after attaching runs before the first call, while the service binding is
        // made.
        return Host(Robolectric.buildActivity(Activity::class.java).setup().get()).attach().also { it.pause(20) }
    }

    /** The terminal says its printer is connected, prints the ticket, and the stand-in got each part in this order. */
    private fun assertPrints(host: Host, printed: List<String>, vararg parts: String) {
        assertEquals(true, host.call("isPrinterConnected").value)
        assertEquals("ok", host.call("printTicket", ticket).value)
        var from = 0
        for (part in parts) {
            // The search starts after the previous match, which enforces order; for parts A, B on
            // [A, x, B], A is at 0 so from becomes 1, then B is at 1 in [x, B] so from becomes 3.
            val at = printed.subList(from, printed.size).indexOfFirst { it.startsWith(part) }
            assertTrue("$part after $from in $printed", at >= 0)
            from += at + 1
        }
    }

    @Test
    fun telpo() {
        // The printed lists are static, so each test clears them first to drop calls left by
        // earlier tests.
        UsbThermalPrinter.printed.clear()
        assertPrints(attach("TPS390"), UsbThermalPrinter.printed, "text:INIT", "text:Hola", "text:---", "bitmap:360x161", "bitmap:384x40", "feed:10")
    }

    @Test
    fun iPos() {
        IPosPrinterService.Stub.printed.clear()
        val host = attach("Q2", "com.iposprinter.iposprinterservice/.IPosPrintService", IPosPrinterService.Stub())
        assertPrints(host, IPosPrinterService.Stub.printed, "init", "text:Hola", "text:---", "bitmap:360x161", "barcode:012345", "feed:100")
    }

    @Test
    fun pos2ConnectV9() {
        PosPrinterService.Stub.printed.clear()
        val host = attach("POSC-OS01", "recieptservice.com.recieptservice/.service.PrinterService", PosPrinterService.Stub())
        assertPrints(host, PosPrinterService.Stub.printed, "text:Hola", "text:---", "bitmap:360x161", "bitmap:400x40", "feed:3")
    }

    @Test
    fun mobiIot() {
        AtService.Stub.printed.clear()
        val host = attach("MP3_PLUS", "com.sagereal.printer/.PrinterService", AtService.Stub())
        assertPrints(host, AtService.Stub.printed, "text:Hola", "text:---", "bitmap:360x161", "bitmap:384x40")
    }

    @Test
    fun sunmi() {
        IWoyouService.Stub.printed.clear()
        val host = attach("V2", "woyou.aidlservice.jiuiv5/.IWoyouService", IWoyouService.Stub())
        assertPrints(host, IWoyouService.Stub.printed, "raw:1b4500", "text:Hola", "text:---", "bitmap:384x275", "bitmap:384x40", "raw:1d564110")
    }

    @Test
    fun sunmiScanRepliesTheScannerResult() {
        val host = attach("V2", "woyou.aidlservice.jiuiv5/.IWoyouService", IWoyouService.Stub())
        assertEquals(true, host.call("isSunmiPOS").value)
        // Posted before scan is called, so it runs on the main looper once the scanner activity
        // has started, and returns the result through onActivityResult.
        Handler(Looper.getMainLooper()).post {
            val scanner = shadowOf(host.activity).nextStartedActivityForResult
            host.binding.onActivityResult(scanner.requestCode, Activity.RESULT_OK,
                Intent().putExtra("data", arrayListOf(hashMapOf("TYPE" to "QR_CODE", "VALUE" to "T-42"))))
        }
        assertEquals("T-42", host.call("scan").value)
    }

    @Test
    fun sunmiPrintsWithoutBarcodeMultipleAndAfterTheServiceWasLost() {
        IWoyouService.Stub.printed.clear()
        val host = attach("V2", "woyou.aidlservice.jiuiv5/.IWoyouService", IWoyouService.Stub())
        // The barcodeMultiple key is removed, so the ticket must print without it.
        assertEquals("ok", host.call("printTicket", ticket.replace(",\"barcodeMultiple\":false", "")).value)
        assertTrue("${IWoyouService.Stub.printed}", IWoyouService.Stub.printed.any { it.startsWith("text:Hola") })
        // Takes the last bound connection whose class is nested in AidlUtil and reports its
        // service lost; the next ticket must still reach the stub.
        shadowOf(RuntimeEnvironment.getApplication()).boundServiceConnections.last { it.javaClass.enclosingClass == AidlUtil::class.java }
            .onServiceDisconnected(ComponentName("woyou.aidlservice.jiuiv5", "woyou.aidlservice.jiuiv5.IWoyouService"))
        IWoyouService.Stub.printed.clear()
        assertPrints(host, IWoyouService.Stub.printed, "text:Hola", "raw:1d564110")
    }

    @Test
    fun wizarPosPrintsAgainAfterATicketThatFailed() {
        val host = attach("WIZARPOS Q2")
        // A body line with no options; its answer is not checked, only that the next ticket still
        // prints.
        host.call("printTicket", """{"body":[{"text":["no options"]}]}""")
        PrinterInterface.written.clear()
        assertEquals("ok", host.call("printTicket", ticket).value)
        // Joins every byte array written to PrinterInterface and decodes the result as ISO-8859-1
        // to search for the ticket text.
        assertTrue(String(PrinterInterface.written.fold(ByteArray(0)) { all, bytes -> all + bytes }, Charsets.ISO_8859_1).contains("Hola"))
    }
}
