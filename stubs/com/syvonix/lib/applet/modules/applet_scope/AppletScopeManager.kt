/*
 * Stand-in for the applet runtime's scope manager: answers with the user's choice for this applet
 * and scope, kept in the SharedPreferences file applet_scope under "appId:scope"; allow where none
 * is kept.
 */
package com.syvonix.lib.applet.modules.applet_scope

import android.content.Context
import com.syvonix.lib.applet.modules.applet_scope.bean.AppletScopeBean
import com.syvonix.lib.applet.modules.applet_scope.callback.AppletScopeRequestCallback

class AppletScopeManager(private val context: Context, private val appId: String) {
    fun requestScope(bean: AppletScopeBean, callback: AppletScopeRequestCallback) {
        val choices = context.getSharedPreferences("applet_scope", Context.MODE_PRIVATE)
        callback.allow(choices.getBoolean("$appId:${bean.scope}", true))
    }
}
