/*
 * Checks the plugin's simplest method calls through a Host: the "Android <release>" version
 * string, the notImplemented answer for an unknown method, and whether the recorded installer
 * package is "com.android.vending".
 */
package com.example.printer_manager

import android.app.Activity
import android.os.Build
import com.example.printer_manager.example.Host
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PluginTest {
    private val host = Host(Robolectric.buildActivity(Activity::class.java).setup().get()).attach()

    @Test
    fun getPlatformVersionAnswersTheRelease() {
        assertEquals("Android ${Build.VERSION.RELEASE}", host.call("getPlatformVersion").value)
        assertEquals("notImplemented", host.call("noSuchMethod").kind)
    }

    @Test
    fun isFromPlayStoreAnswersForTheInstaller() {
        val packageManager = host.context.packageManager
        // The installer is read on each call, so changing it between the two calls flips the
        // answer from true to false.
        packageManager.setInstallerPackageName(host.context.packageName, "com.android.vending")
        assertEquals(true, host.call("isFromPlayStore").value)
        packageManager.setInstallerPackageName(host.context.packageName, "com.example.store")
        assertEquals(false, host.call("isFromPlayStore").value)
    }
}
