/*
 * Launches MainActivity once under Robolectric, with its inputs taken from -D system properties so
 * a run can try other launches without editing code: the launch URI, the JMessageExtra text, the
 * device brand and whether the activity is task root. After setup it listens on the event channel,
 * sends setHuaweiPushAuto over the method channel and pushes one text through
 * FlutterEventPlugin.sendContent. It then prints what the native side left behind: the stored
 * offline push data, whether the activity is finishing, HMS auto-init and the latest toast.
 * Nothing is asserted; results only reach standard output.
 */
package com.evvovik.stock.dslt

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.huawei.hms.push.HmsMessaging
import io.flutter.plugin.common.MethodCall
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowToast

/** Start of the app: launches MainActivity from -D inputs and plays the Dart side. */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    /**
     * The default is used only when the property is unset; a property set to an empty value comes
     * back empty, and the steps below treat that as "leave it out".
     */
    private fun arg(name: String, default: String): String = System.getProperty(name, default)

    @Test
    fun start() {
        val intent = Intent(Intent.ACTION_MAIN)
        // With the default empty uri the intent carries no data.
        arg("uri", "").takeIf { it.isNotEmpty() }?.let { intent.data = Uri.parse(it) }
        // Running with -Dextra= and no value drops the extra, because only non-empty text is put.
        arg("extra", """{"n_title":"Offline push"}""").takeIf { it.isNotEmpty() }?.let { intent.putExtra("JMessageExtra", it) }
        ShadowBuild.setBrand(arg("brand", "HUAWEI"))
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent)
        // The flag goes on the shadow before setup() runs onCreate; MainActivityTest expects a
        // launch that is not task root to finish.
        shadowOf(controller.get()).setIsTaskRoot(arg("taskRoot", "true").toBoolean())
        val activity = controller.setup().get()
        val dart = activity.flutterEngine!!.dartExecutor
        dart.dartListen("plugins.flutter.io/FlutterEventPlugin") { message, _ -> println("Dart received: $message") }
        val isAuto = arg("isAuto", "true")
        // An empty isAuto sends an empty map, which MainActivityTest expects to leave auto-init
        // unchanged; any other text but "true", in any case, becomes false through toBoolean.
        val args = if (isAuto.isEmpty()) emptyMap() else mapOf("isAuto" to isAuto.toBoolean())
        dart.dartSend("com.evvovik.stock.dslt.flutter.io/MethodChannel", MethodCall("setHuaweiPushAuto", args)) {
            println("setHuaweiPushAuto answered: $it")
        }
        FlutterEventPlugin.sendContent(arg("text", "Hello from native"))
        val stored = activity.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
            .getString("flutter.offline_jpush_data", null)
        println("flutter.offline_jpush_data: $stored")
        println("finishing: ${activity.isFinishing}")
        println("HMS auto-init: ${HmsMessaging.getInstance(activity).isAutoInitEnabled}")
        println("toast: ${ShadowToast.getTextOfLatestToast()}")
        controller.pause().stop().destroy()
    }
}
