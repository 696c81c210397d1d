package com.example.printer_manager

import android.app.Activity
import android.content.Intent
import android.os.Environment
import com.example.printer_manager.example.Host
import org.apache.ftpserver.FtpServerFactory
import org.apache.ftpserver.listener.ListenerFactory
import org.apache.ftpserver.usermanager.impl.BaseUser
import org.apache.ftpserver.usermanager.impl.ConcurrentLoginPermission
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.io.File
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
class DownloadUpdateTest {
    @get:Rule
    val served = TemporaryFolder()

    @Test
    fun downloadUpdateInstallsAnApkAndOnlyDownloadsOtherFiles() {
        // A seeded 100 000-byte random payload, so the byte-for-byte comparison below catches any
        // truncated or altered transfer.
        val apk = Random(1).nextBytes(100_000)
        served.newFolder("updates").let { File(it, "app.apk").writeBytes(apk); File(it, "notes.txt").writeText("notes") }
        // Port 0 asks for any free port; listener.port is read back after start and written into
        // the request JSON.
        val listener = ListenerFactory().apply { serverAddress = "127.0.0.1"; port = 0 }.createListener()
        val factory = FtpServerFactory().apply { addListener("default", listener) }
        factory.userManager.save(BaseUser().apply {
            // The FTP home is the temporary folder's root, so the request's path "updates" is the
            // folder created above.
            name = "user"; password = "secret"; homeDirectory = served.root.path; authorities = listOf(ConcurrentLoginPermission(0, 0))
        })
        val server = factory.createServer().apply { start() }
        val host = Host(Robolectric.buildActivity(Activity::class.java).setup().get()).attach()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        val update = File(Environment.getExternalStorageDirectory(), "Acmesoft")
        // Sends one downloadUpdate request, then polls done every 20 ms for at most 500 tries
        // (about 10 s) without failing; the assertions after each call decide the outcome.
        fun download(name: String, done: () -> Boolean) {
            assertEquals("ok", host.call("downloadUpdate",
                """{"host":"127.0.0.1","port":${listener.port},"user":"user","password":"secret","path":"updates","filename":"$name"}""").value)
            var n = 0
            while (!done() && n++ < 500) host.pause(20)
        }

        download("app.apk") { app.peekNextStartedActivity() != null }
        val install = app.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("content://com.example.printer_manager.fileProvider/update/app.apk", install.data.toString())
        // Only the NEW_TASK bit is masked, so other flags on the install intent do not affect the
        // check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, install.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
        assertArrayEquals(apk, File(update, "app.apk").readBytes())

        // This message under the plugin's tag is the only signal the test has that the text file's
        // download has finished.
        download("notes.txt") { ShadowLog.getLogsForTag("PrinterManagerPlugin").any { it.msg == "ERRROR DESCARGANDO ACTUALIZACION" } }
        assertEquals("notes", File(update, "notes.txt").readText())
        // The text file must not queue any activity after the install intent was taken above.
        assertNull(app.nextStartedActivity)
        server.stop()
    }
}
