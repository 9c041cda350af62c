/*
 * Answers a start whose RECORD_AUDIO permission was denied.
 */
package com.syvonix.mop.plugins.apis.media

import com.syvonix.lib.applet.api.fail
import com.syvonix.lib.applet.interfaces.ICallback

/**
 * Receives the denied permission names; joinToString puts them after the message with ", "
 * between, such as android.permission.RECORD_AUDIO.
 */
class DeniedCallback(private val callback: ICallback) : (Array<String>) -> Unit {
    override fun invoke(deniedPermissions: Array<String>) {
        fail(callback, "start:fail system permission denied: ${deniedPermissions.joinToString()}")
    }
}
