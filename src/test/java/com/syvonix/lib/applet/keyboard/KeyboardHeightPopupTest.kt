/*
 * Checks that KeyboardHeightPopup reports the keyboard height with the orientation only when the
 * height changes, and nothing after release. Lowering the default display's height stands for the
 * keyboard covering the bottom, and each change is followed by a dispatched global layout.
 */
package com.syvonix.lib.applet.keyboard

import android.app.Activity
import android.content.res.Configuration
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDisplay

@RunWith(RobolectricTestRunner::class)
class KeyboardHeightPopupTest {
    private val display = shadowOf(ShadowDisplay.getDefaultDisplay())

    @Test
    fun keyboardRiseAndReturnAreReportedOnceWithOrientation() {
        display.setHeight(2000)
        val popup = KeyboardHeightPopup(Robolectric.buildActivity(Activity::class.java).setup().get())
        val reported = mutableListOf<Pair<Int, Int>>()
        popup.addKeyboardListener { height, orientation -> reported.add(height to orientation) }
        popup.show()
        shadowOf(Looper.getMainLooper()).idle()
        val bottom = { height: Int ->
            display.setHeight(height)
            popup.contentView.viewTreeObserver.dispatchOnGlobalLayout()
        }
        bottom(1200)
        // The same bottom again must not give a second 800 report.
        bottom(1200)
        assertEquals(800, popup.keyboardHeight)
        bottom(2000)
        // A 10 px gap below 2000 is expected to go unreported.
        bottom(1990)
        // 2000 minus 1490 gives the third report, 500.
        bottom(1490)
        popup.release()
        // After release() the listener must get nothing from this change.
        bottom(1990)
        val portrait = Configuration.ORIENTATION_PORTRAIT
        assertEquals(listOf(800 to portrait, 0 to portrait, 500 to portrait), reported)
    }
}
