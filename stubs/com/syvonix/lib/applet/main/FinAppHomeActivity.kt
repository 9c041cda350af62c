/*
 * Stand-in for the applet runtime's activity that shows an applet: what it would hand to the
 * applet's service is kept, in order, for the applet side to read.
 */
package com.syvonix.lib.applet.main

import android.app.Activity
import com.syvonix.lib.applet.interfaces.ICallback
import java.util.concurrent.CopyOnWriteArrayList

open class FinAppHomeActivity : Activity() {
    val subscribed = CopyOnWriteArrayList<Pair<String, String>>()

    fun serviceSubscribeCallbackHandler(event: String, params: String, webViewId: Int, callback: ICallback?) {
        subscribed.add(event to params)
    }
}
