/*
 * Runs two parts of the applet library once and prints what they do, asserting nothing.
 * KeyboardHeightPopup sees a 2000 px display whose height is lowered by the -Dheight keyboard
 * height, 800 by default, and then set back, with a global layout dispatched after each change.
 * ReportEventStore then goes through save, add, upsert and remove before its file lines and loaded
 * list are printed.
 */
package com.syvonix.lib.applet

import android.app.Activity
import android.os.Looper
import com.syvonix.lib.applet.db.entity.ReportEvent
import com.syvonix.lib.applet.keyboard.KeyboardHeightPopup
import com.syvonix.lib.applet.store.file.ReportEventStore
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDisplay

/** Example of the applet library: the keyboard height popup and the report-event store. */
@RunWith(RobolectricTestRunner::class)
class AppletLibExample {
    @Test
    fun example() {
        val display = shadowOf(ShadowDisplay.getDefaultDisplay())
        display.setHeight(2000)
        val popup = KeyboardHeightPopup(Robolectric.buildActivity(Activity::class.java).setup().get())
        popup.addKeyboardListener { height, orientation -> println("keyboard height $height, orientation $orientation") }
        popup.show()
        // Lets whatever show() queued on the main looper run before layouts are dispatched.
        shadowOf(Looper.getMainLooper()).idle()
        // With the default 800 the bottoms are 1200 then 2000, so the listener should see 800 and
        // then 0, as KeyboardHeightPopupTest expects.
        for (bottom in listOf(2000 - System.getProperty("height", "800").toInt(), 2000)) {
            display.setHeight(bottom)
            popup.contentView.viewTreeObserver.dispatchOnGlobalLayout()
            println("getKeyboardHeight(): ${popup.keyboardHeight}")
        }
        popup.release()

        // ReportEventStoreTest expects a store made with another URL to load nothing, so -DapiUrl
        // picks which stored events are seen.
        val store = ReportEventStore(RuntimeEnvironment.getApplication(), System.getProperty("apiUrl", "https://report.example.com/api"))
        store.save(listOf(ReportEvent("1", "applet open"), ReportEvent("2", "page view")))
        store.add(ReportEvent("3", "share"))
        store.upsert(ReportEvent("1", "applet open again"))
        store.remove("2")
        // Lines are encrypted by BaseStore, so they print as Base64 text rather than JSON.
        store.file("data").readLines().forEach { println("stored line: $it") }
        store.loadAll()?.forEach { println("loaded: $it") }
    }
}
