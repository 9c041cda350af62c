/*
 * Stand-in for the applet runtime's plug-in base and its answer helpers: the host that loads
 * plug-ins can't be had here. Each helper answers the callback's onFail with a JSON errMsg.
 */
package com.syvonix.lib.applet.api

import android.app.Activity
import android.content.Context
import com.syvonix.lib.applet.interfaces.ICallback
import org.json.JSONObject

abstract class AppletApi(activity: Activity) {
    val context: Context = activity

    abstract fun apis(): Array<String>

    abstract fun invoke(appId: String, event: String, param: JSONObject, callback: ICallback)

    open fun onDestroy() {}
}

fun fail(callback: ICallback, errMsg: String) {
    callback.onFail(JSONObject().put("errMsg", errMsg))
}

fun authDeny(callback: ICallback, method: String) = fail(callback, "$method:fail auth deny")

fun invalidScope(callback: ICallback, event: String) = fail(callback, "$event:fail invalid scope")
