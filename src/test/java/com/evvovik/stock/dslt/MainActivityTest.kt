/*
 * Checks MainActivity from the outside under Robolectric: what it stores under
 * flutter.offline_jpush_data in FlutterSharedPreferences for each kind of launch, whether it
 * finishes, what it tells the Dart side about the lifecycle, how setHuaweiPushAuto changes HMS
 * auto-init, and where FlutterEventPlugin.sendContent text goes. The tests stand in for the Dart
 * side by talking to the engine's DartExecutor, listening on the event channel or sending method
 * calls on the method channel.
 */
package com.evvovik.stock.dslt

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.huawei.hms.push.HmsMessaging
import io.flutter.plugin.common.MethodCall
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Both names must match the channels MainActivity uses, or the listeners and calls below would
     * reach no handler.
     */
    private val eventChannel = "plugins.flutter.io/FlutterEventPlugin"
    private val methodChannel = "com.evvovik.stock.dslt.flutter.io/MethodChannel"

    /**
     * setup() takes the activity through create, start and resume; each call makes a new activity
     * with its own engine.
     */
    private fun launch(intent: Intent = Intent(Intent.ACTION_MAIN)) =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()

    /**
     * Reads through the application, so it sees what any launched activity wrote; null means
     * nothing was stored.
     */
    private fun stored() = RuntimeEnvironment.getApplication()
        .getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
        .getString("flutter.offline_jpush_data", null)

    /**
     * Returns a list that fills as events arrive; it needs the engine, so it can only be called
     * after launch.
     */
    private fun received(activity: MainActivity) = mutableListOf<Any?>().also { events ->
        activity.flutterEngine!!.dartExecutor.dartListen(eventChannel) { message, _ -> events.add(message) }
    }

    @Test
    fun launchStoresPushPayloadAndTellsResume() {
        // Only create() runs here, so the lifecycle handler below is in place before start and
        // resume.
        val controller = Robolectric.buildActivity(MainActivity::class.java,
            Intent().putExtra("JMessageExtra", """{"msg_id":"7","n_title":"hi"}""")).create()
        val lifecycle = mutableListOf<Any?>()
        // Expected to receive exactly one message, AppLifecycleState.resumed, from the
        // start().resume() that follows.
        controller.get().flutterEngine!!.dartExecutor.setDartHandler("flutter/lifecycle") { m, _ -> lifecycle.add(m) }
        controller.start().resume()
        assertEquals("""{"msg_id":"7","n_title":"hi"}""", stored())
        assertFalse(controller.get().isFinishing)
        assertEquals(listOf("AppLifecycleState.resumed"), lifecycle)
    }

    @Test
    fun uriWinsOverExtraAndLinksNonJsonOrEmptyLaunchStoreNothing() {
        // Both a data URI and an extra are given; the stored value is expected to be the URI text,
        // so the URI wins.
        launch(Intent(Intent.ACTION_VIEW, Uri.parse("""{"from":"uri"}""")).putExtra("JMessageExtra", "{}"))
        assertEquals("""{"from":"uri"}""", stored())
        // Clearing between the two halves lets the single assertNull below cover all four
        // launches: a non-JSON deep link, a non-JSON extra, an http link and a bare launch.
        RuntimeEnvironment.getApplication().getSharedPreferences("FlutterSharedPreferences", 0).edit().clear().commit()
        launch(Intent(Intent.ACTION_VIEW, Uri.parse("dsltapp://stock/1")))
        launch(Intent().putExtra("JMessageExtra", "https://example.com/a"))
        launch(Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/a")))
        launch()
        assertNull(stored())
    }

    @Test
    fun launchThatIsNotTaskRootStoresAndFinishes() {
        val controller = Robolectric.buildActivity(MainActivity::class.java, Intent().putExtra("JMessageExtra", "{\"a\":1}"))
        // Set before create() so the check made during creation sees false.
        shadowOf(controller.get()).setIsTaskRoot(false)
        controller.create()
        assertEquals("{\"a\":1}", stored())
        assertTrue(controller.get().isFinishing)
    }

    @Test
    fun setHuaweiPushAutoSwitchesOnlyOnHuaweiWithIsAuto() {
        val messaging = HmsMessaging.getInstance(RuntimeEnvironment.getApplication())
        // Starting from false means a true afterwards can only come from the method call.
        messaging.setAutoInitEnabled(false)
        val dart = launch().flutterEngine!!.dartExecutor
        val call = { args: Map<String, Any> -> dart.dartSend(methodChannel, MethodCall("setHuaweiPushAuto", args)) { } }
        // The brand is not yet set, and this call with isAuto true is expected to leave auto-init
        // off.
        call(mapOf("isAuto" to true))
        assertFalse(messaging.isAutoInitEnabled)
        // Lower case here while AppStart uses HUAWEI; the test expects the brand check to accept
        // this spelling.
        ShadowBuild.setBrand("huawei")
        // With no isAuto argument nothing is expected to change, even on the right brand.
        call(emptyMap())
        assertFalse(messaging.isAutoInitEnabled)
        call(mapOf("isAuto" to true))
        assertTrue(messaging.isAutoInitEnabled)
    }

    @Test
    fun sendContentToastsAndReachesTheListeningDartSide() {
        val activity = launch()
        val events = received(activity)
        // Expected both as a toast and as one event on the listening Dart side.
        FlutterEventPlugin.sendContent("price alert")
        assertEquals("price alert", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("price alert"), events)
    }

    @Test
    fun sendContentWithoutListenerOrAfterCancelOrDetachOnlyToasts() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val dart = controller.get().flutterEngine!!.dartExecutor
        val events = received(controller.get())
        // Cancelling before any send, so "one" must not reach events.
        dart.dartCancel(eventChannel)
        FlutterEventPlugin.sendContent("one")
        assertEquals("one", ShadowToast.getTextOfLatestToast())
        controller.pause().stop().destroy()
        // A new listener attached after destroy; "two" still toasts but must reach neither list.
        val afterDetach = received(controller.get())
        FlutterEventPlugin.sendContent("two")
        assertEquals("two", ShadowToast.getTextOfLatestToast())
        assertEquals(emptyList<Any?>(), events + afterDetach)
    }
}
