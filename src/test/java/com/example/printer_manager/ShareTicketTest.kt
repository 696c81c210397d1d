/*
 * Tests sharing through the plugin. generateTicketToShare renders each ticket that has a body to a
 * temporary image, writes one PDF page per such ticket to ticket.pdf in the external files folder,
 * and starts a share chooser. shareFiles sends several files under one MIME type. The plugin
 * starts the chooser from its own thread, so shared() polls for the started activity and unwraps
 * the intent inside it. Native graphics mode and the shadow PdfDocument let the test decode the
 * tmp-N-.tmp images and count the pages of the written PDF.
 */
package com.example.printer_manager

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import androidx.core.content.FileProvider
import com.example.printer_manager.example.Host
import com.example.printer_manager.example.ShadowPdfDocument
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.util.ReflectionHelpers
import java.io.File

@OptIn(ExperimentalStdlibApi::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ShadowPdfDocument::class])
@RunWith(RobolectricTestRunner::class)
class ShareTicketTest {
    private val host = Host(Robolectric.buildActivity(Activity::class.java).setup().get()).attach()
    private val app = shadowOf(RuntimeEnvironment.getApplication())
    /**
     * getExternalFilesDir may return null; the !! would then fail the test during construction.
     */
    private val folder = host.context.getExternalFilesDir(null)!!

    private fun ticket(vararg lines: String) =
        """{"printer":{"value":0,"printerType":0,"address":null,"barCodeType":0},"cashier":false,"body":[${lines.joinToString(",")}]}"""

    /** The intent inside the share chooser, once the plugin's thread has started it. */
    private fun shared(): Intent {
        var n = 0
        // Polls every 20 ms, up to 500 times; if nothing started, nextStartedActivity is null and
        // the next call throws.
        while (app.peekNextStartedActivity() == null && n++ < 500) host.pause(20)
        return app.nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT)!!
    }

    /** FileProvider keeps its roots in a static cache, which outlives each test's storage folders. */
    @After
    fun forgetProviderRoots() = ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()

    /**
     * Counts the pixels in row y whose red channel is below 128, so dark pixels count and white
     * ones do not.
     */
    private fun darkDots(image: Bitmap, y: Int) = (0 until image.width).count { Color.red(image.getPixel(it, y)) < 128 }

    @Test
    fun generateTicketToShareSharesAPdfOfOnePageATicket() {
        // An empty content list still answers "ok", but writes no PDF and starts no chooser.
        assertEquals("ok", host.call("generateTicketToShare", """{"content":[]}""").value)
        host.pause(500)
        assertNull(app.nextStartedActivity)
        assertFalse(File(folder, "ticket.pdf").exists())

        val logo = File(folder, "logo.png")
        logo.outputStream().use { Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLACK) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val content = listOf(ticket(line(1, "CAFE 2.50"), line(3, ""), line(2, "1111"), line(0, logo.path)),
            "{}", ticket(line(1, "TOTAL 9.00"), line(3, ""), line(2, "2222"))) // a header with no body makes no page
        assertEquals("ok", host.call("generateTicketToShare", """{"content":$content}""").value)

        val send = shared()
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("application/pdf", send.type)
        assertEquals("content://com.example.printer_manager.flutter.share_provider/share/ticket.pdf",
            send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString())
        // The trailing space keeps "/Type /Pages" from matching, so two matches mean two pages:
        // the header-only "{}" adds none.
        assertEquals(2, Regex("/Type /Page ").findAll(File(folder, "ticket.pdf").readText(Charsets.ISO_8859_1)).count())
        // The rows drawn of each ticket: text on top, the code at the foot, the logo (scaled to 384 x 192) below it.
        val (first, second) = (0..1).map { BitmapFactory.decodeFile("$folder/tmp-$it-.tmp") }
        // Only the first ticket has the logo, scaled to 192 rows, so it is exactly 192 rows taller
        // than the second.
        assertEquals(second.height + 192, first.height)
        // Row 12 falls in the top text and a row 30 above the bottom falls in the code, with
        // thresholds of more than 20 and more than 100 dark dots.
        assertTrue(darkDots(second, 12) > 20 && darkDots(second, second.height - 30) > 100)
        // Ten rows from the bottom, the black logo darkens every one of the 384 dots.
        assertEquals(384, darkDots(first, first.height - 10))
    }

    @Test
    fun shareFilesSendsSeveralFilesWithTheReducedType() {
        val png = File(host.context.filesDir, "a.png").apply { writeText("png") }
        val jpg = File(Environment.getExternalStorageDirectory(), "b.jpg").apply { writeText("jpg") }
        host.plugin.shareFiles(listOf(png.path, jpg.path), listOf("image/png", "image/jpeg"), null, null)
        val send = shared()
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.action)
        assertEquals("image/*", send.type)
        // The internal file is copied to the share folder; the one on external storage is shared where it is.
        assertEquals(listOf("/share/a.png", "/external/b.jpg"), send.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!.map { it.path })
    }
}
