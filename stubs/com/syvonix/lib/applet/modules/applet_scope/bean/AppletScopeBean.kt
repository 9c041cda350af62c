/*
 * Stand-in for the applet runtime's scope definitions: a bean for the scopes it knows.
 */
package com.syvonix.lib.applet.modules.applet_scope.bean

import android.content.Context

class AppletScopeBean(val scope: String) {
    companion object {
        private val KNOWN = setOf("scope.record", "scope.userLocation")

        fun getBean(context: Context, key: String): AppletScopeBean? =
            if (key in KNOWN) AppletScopeBean(key) else null
    }
}
