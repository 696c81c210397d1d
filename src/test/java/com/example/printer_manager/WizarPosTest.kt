package com.example.printer_manager

import android.app.Activity
import android.content.ComponentName
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.webkit.WebView
import com.example.printer_manager.example.Host
import com.meltatia.POSTerminal
import com.meltatia.apiadapter.aidl.IApiAdapterService
import com.meltatia.jniinterface.PrinterInterface
import com.meltatia.sdk.cashdrawer.impl.CashDrawerDeviceImpl
import com.meltatia.sdk.printer.html.PrinterHtmlListener
import com.meltatia.sdk.printer.html.PrinterHtmlUtil
import com.meltatia.sdk.printer.impl.PrinterDeviceImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWebView
import java.io.File

@RunWith(RobolectricTestRunner::class)
class WizarPosTest {
    private fun host(): Host {
        ShadowBuild.setModel("WIZARPOS Q2")
        return Host(Robolectric.buildActivity(Activity::class.java).setup().get()).attach()
    }

    @Test
    fun printsTicketOnTheTerminalPrinter() {
        val host = host()
        assertEquals(true, host.call("isPrinterConnected").value)
        val png = File(host.context.cacheDir, "logo.png")
        val logo = Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLACK) }
        png.outputStream().use { logo.compress(Bitmap.CompressFormat.PNG, 100, it) }
        PrinterInterface.written.clear()
        val body = listOf(line(1, "Hola WizarPOS"), line(3, ""), line(0, png.path), line(2, "12345")).joinToString(",")
        val ticket = """{"printer":{"value":0,"printerType":0,"address":null,"barCodeType":0},"cashier":false,"body":[$body]}"""
        assertEquals("ok", host.call("printTicket", ticket).value)

        val sent = String(PrinterInterface.written.fold(ByteArray(0)) { all, bytes -> all + bytes }, Charsets.ISO_8859_1)
        // text, separator, a 384 x 161 raster image, then Code 128 of "012345" in code set C
        val at = listOf("Hola WizarPOS", "--------", "\u001dv0\u00000\u0000\u00a1\u0000", "\u001dkI\u0005{C\u0001\u0017\u002d").map { sent.indexOf(it) }
        assertTrue("$at", at[0] >= 0 && at == at.sorted())
    }

    @Test
    fun scanAnswersTheScannedValue() {
        System.setProperty("printer_manager.scan_value", "7501234567890")
        assertEquals("7501234567890", host().call("scan").value)
    }

    @Test
    fun getSerialNumberAnswersTheTerminalSerial() {
        ShadowBuild.setSerial("WP-Q2-000042")
        assertEquals("WP-Q2-000042", host().call("getSerialNumber").value)
    }

    /** D3 terminals reach the printer and the cash drawer through the API adapter service, served here by its stand-in. */
    private fun bindAdapter(): IApiAdapterService.Stub {
        val app = RuntimeEnvironment.getApplication()
        POSTerminal.getInstance(app)
        return IApiAdapterService.Stub().also { shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName("com.wizarpos.apiadapter", "com.wizarpos.apiadapter.service.MainService"), it) }
    }

    @Test
    fun d3OpensTheDrawerWhileTheAdapterBindsAndPrintsWholeRasterRows() {
        ShadowBuild.setModel("D3")
        bindAdapter()
        val drawer = CashDrawerDeviceImpl.getInstance()
        drawer.open()
        shadowOf(Looper.getMainLooper()).idle()
        drawer.kickOut()
        drawer.close()
        // the printer's model is read once per process: this one is set to D3 and put back afterwards
        val statics = listOf("model", "INTERNAL_PRINTEER_WIDTH").map { PrinterDeviceImpl::class.java.getDeclaredField(it).apply { isAccessible = true } }
        val saved = statics.map { it.get(null) }
        statics[0].set(null, "D3")
        try {
            val adapter = bindAdapter()
            val printer = object : PrinterDeviceImpl() {}
            printer.open()
            shadowOf(Looper.getMainLooper()).idle()
            printer.printBitmap(Bitmap.createBitmap(384, 2, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLACK) })
            // GS v 0 with as many bytes a row as the data has: 72 (576 dots), 2 rows
            val sent = adapter.written.single().map { it.toInt() and 0xFF }
            assertEquals(listOf(0x1D, 0x76, 0x30, 0, 72, 0, 2, 0), sent.take(8))
            assertEquals(8 + 2 * 72, sent.size)
        } finally {
            statics.forEachIndexed { i, field -> field.set(null, saved[i]) }
        }
    }

    /** Keeps the picture listener that a page's WebView is given, so a test can deliver its pictures. */
    @Implements(WebView::class)
    class PictureWebView : ShadowWebView() {
        @Implementation
        protected fun setPictureListener(listener: WebView.PictureListener?) { pictures = listener }
        companion object { var pictures: WebView.PictureListener? = null }
    }

    /** Each state the listener is told, with whether it was told on the main thread. */
    private class Told : PrinterHtmlListener {
        val states = mutableListOf<Pair<Int, Boolean>>()
        override fun onGet(bitmap: Bitmap?, state: Int) { states += state to (Looper.myLooper() == Looper.getMainLooper()) }
        override fun onFinishPrinting(state: Int) { states += state to (Looper.myLooper() == Looper.getMainLooper()) }
    }

    @Test
    @Config(shadows = [PictureWebView::class])
    fun htmlPrintTellsItsListener() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // no overlay permission: no page is shown, and printing fails
        ShadowSettings.setCanDrawOverlays(false)
        val refused = Told()
        PrinterHtmlUtil().printHTML(RuntimeEnvironment.getApplication(), "<p>Hola</p>", refused)
        assertEquals(listOf(0 to true), refused.states)
        // D3: a page that gives two pictures is drawn 500 ms after the second, on the main thread, and sent to the adapter
        ShadowSettings.setCanDrawOverlays(true)
        ShadowBuild.setModel("D3")
        val adapter = IApiAdapterService.Stub().apply { open(null) }
        val told = Told()
        PrinterHtmlUtil(adapter).printHTML(activity, "<p>Hola</p>", told)
        // a page of 384 x 40 on screen (Robolectric's WebView neither measures nor places itself)
        val page = object : WebView(activity) { override fun onMeasure(w: Int, h: Int) = setMeasuredDimension(384, 40) }
        activity.setContentView(page)
        View::class.java.getDeclaredField("mRight").apply { isAccessible = true }.setInt(page, 384)
        repeat(2) { PictureWebView.pictures!!.onNewPicture(page, null) }
        repeat(50) { if (told.states.isEmpty()) { Thread.sleep(100); shadowOf(Looper.getMainLooper()).idle() } }
        assertEquals(listOf(1 to true), told.states)
        assertTrue(adapter.written.isNotEmpty())
    }
}
