/*
 * Stand-in for the applet runtime's answer to a scope request.
 */
package com.syvonix.lib.applet.modules.applet_scope.callback

interface AppletScopeRequestCallback {
    fun allow(success: Boolean)
}
