/*
 * Stand-in for the applet runtime's permission requests: no system dialog here. go() calls
 * onGranted when every permission is granted; else onDenied with those not granted while applets
 * may ask for permissions (appletsMayAskPermissions), else onDisallowByApplet.
 */
package com.syvonix.lib.applet.modules.permission

import android.app.Activity
import android.content.pm.PackageManager

var appletsMayAskPermissions = true

class PermissionRequest(private val activity: Activity, private val permissions: Array<out String>) {
    private var granted: () -> Unit = {}
    private var denied: (Array<String>) -> Unit = {}
    private var disallowed: () -> Unit = {}

    fun onGranted(callback: () -> Unit) = apply { granted = callback }

    fun onDenied(callback: (Array<String>) -> Unit) = apply { denied = callback }

    fun onDisallowByApplet(callback: () -> Unit) = apply { disallowed = callback }

    fun go() {
        val notGranted = permissions.filter {
            activity.checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED
        }
        when {
            notGranted.isEmpty() -> granted()
            appletsMayAskPermissions -> denied(notGranted.toTypedArray())
            else -> disallowed()
        }
    }
}

fun askForPermissions(activity: Activity, vararg permissions: String) = PermissionRequest(activity, permissions)

@JvmName("askForPermissionsOf")
fun Activity.askForPermissions(vararg permissions: String) = PermissionRequest(this, permissions)
