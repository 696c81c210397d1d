// Stand-in for the Flutter engine's part: attaches the plugin to a context and an activity and sends it method calls.
package com.example.printer_manager.example

import android.app.Activity
import android.content.Context
import android.os.Looper
import com.example.printer_manager.PrinterManagerPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.robolectric.Shadows.shadowOf

/**
 * kind is "success", "error", "notImplemented" or "none"; "none" means no answer came before the
 * timeout, and for an error the value is "code: message" built from the error callback.
 */
data class Reply(val kind: String, val value: Any?)

@OptIn(ExperimentalStdlibApi::class)
class Host(val activity: Activity) : BinaryMessenger {
    val context: Context = activity.applicationContext
    val plugin = PrinterManagerPlugin()
    val binding = ActivityPluginBinding(activity)
    /**
     * These are keyed by channel name. A null handler removes the entry, so a channel the plugin
     * clears is no longer found by call.
     */
    private val handlers = HashMap<String, MethodChannel.MethodCallHandler>()

    override fun setMessageHandler(channel: String, handler: MethodChannel.MethodCallHandler?) {
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }

    /**
     * The engine binding comes first so that the plugin registers its channel here before it sees
     * the activity; the method returns this so it can be chained.
     */
    fun attach(): Host {
        plugin.onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(context, this))
        plugin.onAttachedToActivity(binding)
        return this
    }

    fun call(method: String, argument: Any? = null, timeoutMs: Long = 10_000): Reply {
        var reply: Reply? = null
        // getValue throws if the plugin never registered "printer_manager". Each callback
        // overwrites reply, and the wait below ends as soon as any one of them has run.
        handlers.getValue("printer_manager").onMethodCall(MethodCall(method, argument), object : MethodChannel.Result {
            override fun success(result: Any?) { reply = Reply("success", result) }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { reply = Reply("error", "$errorCode: $errorMessage") }
            override fun notImplemented() { reply = Reply("notImplemented", null) }
        })
        val end = System.currentTimeMillis() + timeoutMs
        // Polling through pause runs main-looper work, so a plugin that answers by posting to the
        // main thread can finish while this waits.
        while (reply == null && System.currentTimeMillis() < end) pause(10)
        return reply ?: Reply("none", null)
    }

    fun pause(ms: Long) {
        val end = System.currentTimeMillis() + ms
        // The loop is do-while, so even pause(0) idles the main looper once; the 5 ms sleeps leave
        // time for background threads to post their results.
        do {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        } while (System.currentTimeMillis() < end)
    }
}
