// The example host: runs the plugin on Robolectric's Android and sends it the calls of a file, as a Flutter app would.
package com.example.printer_manager.example

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.ComponentName
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowSubscriptionManager
import java.io.File

/**
 * A calls file holds one call a line: the method name, then its argument (the rest of the line), if any.
 * Lines starting with @ set what belongs to the host device before or between calls:
 * `@model NAME` (Build.MODEL; the next call attaches a new plugin on it), `@serial SERIAL` (the device's serial
 * number), `@set NAME VALUE` (a setting of a stand-in),
 * `@installer PACKAGE`, `@sim MCCMNC`, `@paired ADDRESS NAME`, `@found ADDRESS NAME` (a device found by
 * discovery), `@service PACKAGE/CLASS BINDER_CLASS` (a bound service), `@scanner VALUE` (the scanner app answers
 * the next scan with VALUE), `@wait MS`. `#` starts a comment.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ShadowPdfDocument::class])
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        ShadowLog.stream = System.out
        val app = RuntimeEnvironment.getApplication()
        var host: Host? = null
        for (raw in File(System.getProperty("calls")).readLines()) {
            val line = raw.trim()
            if (line.isEmpty() || line.startsWith("#")) continue
            val word = line.substringBefore(' ')
            val rest = line.substringAfter(' ', "").trim()
            when (word) {
                "@model" -> {
                    ShadowBuild.setModel(rest)
                    host = null
                }
                "@serial" -> ShadowBuild.setSerial(rest)
                "@set" -> System.setProperty(rest.substringBefore(' '), rest.substringAfter(' '))
                "@installer" -> app.packageManager.setInstallerPackageName(app.packageName, rest)
                "@sim" -> {
                    shadowOf(app.getSystemService(TelephonyManager::class.java)).apply {
                        setSimOperator(rest)
                        setSimSerialNumber(rest)
                    }
                    shadowOf(app.getSystemService(SubscriptionManager::class.java)).setActiveSubscriptionInfos(
                        ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder().setSimSlotIndex(0)
                            .setMcc(rest.take(3)).setMnc(rest.drop(3)).buildSubscriptionInfo())
                }
                "@paired" -> shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(
                    setOf(device(rest, BluetoothDevice.BOND_BONDED)) + BluetoothAdapter.getDefaultAdapter().bondedDevices)
                "@found" -> app.sendBroadcast(Intent(BluetoothDevice.ACTION_FOUND)
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, device(rest, BluetoothDevice.BOND_NONE)))
                "@service" -> shadowOf(app).setComponentNameAndServiceForBindService(
                    ComponentName.unflattenFromString(rest.substringBefore(' ')),
                    Class.forName(rest.substringAfter(' ')).getDeclaredConstructor().newInstance() as IBinder)
                "@scanner" -> Handler(Looper.getMainLooper()).post {
                    val activity = host!!.activity
                    val started = shadowOf(activity).nextStartedActivityForResult
                    host!!.binding.onActivityResult(started.requestCode, Activity.RESULT_OK,
                        Intent().putExtra("data", arrayListOf(hashMapOf("TYPE" to "QR_CODE", "VALUE" to rest))))
                }
                "@wait" -> (host ?: attach().also { host = it }).pause(rest.toLong())
                else -> {
                    val h = host ?: attach().also { host = it }
                    val reply = h.call(word, rest.ifEmpty { null })
                    println(">> $word -> ${reply.kind}: ${reply.value}")
                }
            }
            while (true) println(">> started: " + describe(shadowOf(app).nextStartedActivity ?: break))
        }
    }

    private fun describe(intent: Intent): String = listOfNotNull(intent.action, intent.type, intent.data,
        intent.extras?.get(Intent.EXTRA_STREAM), intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)?.let(::describe)
    ).joinToString(" ")

    private fun attach() = Host(Robolectric.buildActivity(Activity::class.java).setup().get()).attach()

    private fun device(text: String, bondState: Int): BluetoothDevice {
        val device = ShadowBluetoothDevice.newInstance(text.substringBefore(' '))
        shadowOf(device).setName(text.substringAfter(' ', ""))
        shadowOf(device).setBondState(bondState)
        return device
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            System.setProperty("calls", args[0])
            val result = JUnitCore.runClasses(Example::class.java)
            result.failures.forEach { println(it.trace) }
            System.exit(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
