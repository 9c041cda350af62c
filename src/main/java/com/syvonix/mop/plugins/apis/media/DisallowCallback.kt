/*
 * Answers a start when the applet may not ask for the RECORD_AUDIO permission.
 */
package com.syvonix.mop.plugins.apis.media

import com.syvonix.lib.applet.api.fail
import com.syvonix.lib.applet.interfaces.ICallback

class DisallowCallback(private val callback: ICallback) : () -> Unit {
    override fun invoke() {
        fail(callback, "start:fail applet is not allowed to request permissions")
    }
}
