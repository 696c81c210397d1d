/*
 * Robolectric tests that send ticket JSON through Host.call and check what each printer path hands
 * to its device API: AutoReplyPrint for value 70, the PrinterBinder bound through
 * PosprinterService for value 80, and SerialPortConnection for value 81. System properties decide
 * which network addresses and USB names exist for AutoReplyPrint and PosprinterService, so a test
 * sets them before calling. Each test clears the static recording list it checks before printing,
 * because those lists outlive a single test.
 */
package com.example.printer_manager

import android.app.Activity
import android.content.Intent
import app.connection.SerialPortConnection
import com.caysn.autoreplyprint.AutoReplyPrint
import com.example.printer_manager.example.Host
import java.io.File
import net.posprinter.service.PosprinterService
import net.posprinter.service.PrinterBinder
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf

/** POS80-2Connect (70), USB Xprinter (80) and RK3288 (81): each ticket reaches its stand-in. */
@RunWith(RobolectricTestRunner::class)
class UsbNetPrinterTest {
    /**
     * JUnit builds a new instance for each test, so every test gets a freshly set-up Activity and
     * its own attached Host.
     */
    private val host = Host(Robolectric.buildActivity(Activity::class.java).setup().get()).attach()
    private fun printer(value: Int, printerType: Int, address: String?) = """{"value":$value,"printerType":$printerType,"address":${address?.let { "\"$it\"" }},"barCodeType":0}"""
    /**
     * The expected output in the tests below shows what the three body lines produce, in order:
     * text starting with HOLA for kind 1, a dashed line for the empty kind 3, and a raster image
     * for "12345" of kind 2.
     */
    private fun ticket(printer: String) = """{"printer":$printer,"cashier":false,"body":[${line(1, "HOLA")},${line(3, "")},${line(2, "12345")}]}"""

    /** Prints the ticket, then getStatus and isPrinterConnected answer for the printer. */
    private fun printsAndAnswers(printer: String) {
        assertEquals("ok", host.call("printTicket", ticket(printer)).value)
        assertEquals("SUCCESS CONNECTION", host.call("getStatus", printer).value)
        assertEquals(true, host.call("isPrinterConnected", printer).value)
    }

    @Test
    fun pos802ConnectPrintsToAnAddress() {
        // CP_Port_OpenTcp in AutoReplyPrint opens only the addresses listed in this property, so
        // without it printTicket could not reach 127.0.0.1.
        System.setProperty("printer_manager.discovered_printers", "127.0.0.1")
        AutoReplyPrint.printed.clear()
        printsAndAnswers(printer(70, 1, "127.0.0.1"))
        val p = AutoReplyPrint.printed
        assertEquals(listOf("open:tcp 127.0.0.1:9100", "bitmap:384x76", "feed:1", "cut:half"), p.filterNot { it.startsWith("text:") })
        assertTrue(p[1].startsWith("text:HOLA ") && p[2].startsWith("text:-----"))
    }

    @Test
    fun listsTheDiscoveredPrintersByTheAddressEachPrintsTo() {
        // Each entry is "ip/mac", and the assertion below shows that the list holds only the IP
        // part.
        System.setProperty("printer_manager.discovered_printers", "127.0.0.2/00:11:22:33:44:55,127.0.0.3/00:11:22:33:44:66")
        val list = JSONArray(host.call("getListOfPrinterAvailable", printer(70, 1, null)).value as String)
        assertEquals("""["127.0.0.2","127.0.0.3"]""", list.toString())
        AutoReplyPrint.printed.clear()
        // Each listed address is printed to in turn, which proves a list entry works as a printer
        // address.
        for (i in 0 until list.length()) assertEquals("ok", host.call("printTicket", ticket(printer(70, 1, list.getString(i)))).value)
        assertEquals(listOf("open:tcp 127.0.0.2:9100", "open:tcp 127.0.0.3:9100"), AutoReplyPrint.printed.filter { it.startsWith("open:") })
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)  // BitmapFactory that refuses a file that is no image
    fun pos802ConnectClosesItsUsbPortWhenATicketFails() {
        System.setProperty("printer_manager.usb_printers", "/dev/bus/usb/001/002")
        // The file has a .png name but holds plain text, so decoding it as an image fails and the
        // ticket fails after the port has opened.
        val notAnImage = File(host.context.cacheDir, "logo.png").apply { writeText("not an image") }
        AutoReplyPrint.printed.clear()
        val reply = host.call("printTicket", """{"printer":${printer(70, 2, "/dev/bus/usb/001/002")},"cashier":false,"body":[${line(0, notAnImage.path)}]}""")
        assertEquals("error", reply.kind)
        // Because only the open and close entries are recorded, a failed ticket prints nothing yet
        // still closes the USB port it opened.
        assertEquals(listOf("open:usb /dev/bus/usb/001/002", "close"), AutoReplyPrint.printed)
    }

    @Test
    fun usbXprinterPrintsOnceBound() {
        System.setProperty("printer_manager.usb_printers", "/dev/bus/usb/001/002")
        val service = Intent(host.context, PosprinterService::class.java)
        // bindService for this intent is answered with the binder that PosprinterService.onBind
        // returns; the USB Xprinter path prints through that binder.
        shadowOf(host.activity.application).setComponentNameAndServiceForBindServiceForIntent(service, service.component, Robolectric.setupService(PosprinterService::class.java).onBind(service))
        PrinterBinder.printed.clear()
        printsAndAnswers(printer(80, 2, "/dev/bus/usb/001/002"))
        // ISO-8859-1 maps each byte to exactly one char, so ESC/POS control bytes can be compared
        // as string characters.
        val jobs = PrinterBinder.printed.map { String(it, Charsets.ISO_8859_1) }
        assertEquals(4, jobs.size)
        assertTrue(jobs[0].startsWith("\u001b@HOLA ") && jobs[1].contains("-----"))
        assertTrue(jobs[2].contains("\u001dv0") && jobs[3] == "\u001b@\u001dVB\u0001")
    }

    @Test
    fun rk3288PrintsOverItsSerialPort() {
        SerialPortConnection.written.clear()
        printsAndAnswers(printer(81, 1, null))
        val sent = SerialPortConnection.written.joinToString("") { String(it, Charsets.ISO_8859_1) }
        // The indices show the order: HOLA, then the dashed separator, then the GS v 0 raster
        // image, all inside the joined serial output.
        assertTrue(sent.indexOf("HOLA") >= 0 && sent.indexOf("HOLA") < sent.indexOf("-----") && sent.indexOf("-----") < sent.indexOf("\u001dv0"))
        assertTrue(sent.contains("\u001bi"))
    }
}
