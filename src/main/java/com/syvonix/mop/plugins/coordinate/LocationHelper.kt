/*
 * Keeps every LocationClient still running for an activity and starts a new one only after the
 * runtime location permissions are granted. Each client's callback removes that client from the
 * list before passing the result on, so the list holds only unfinished requests. stopAll cancels
 * those requests without reporting anything to their callbacks.
 */
package com.syvonix.mop.plugins.coordinate

import android.Manifest
import android.app.Activity
import android.location.Location

import com.syvonix.lib.applet.client.FinAppTrace
import com.syvonix.lib.applet.modules.permission.askForPermissions

internal class LocationHelper(private val activity: Activity) {

    private val locationClients by lazy { mutableListOf<LocationClient>() }

    fun requestLocation(highAccuracy: Boolean, callback: LocationListener2) {
        // Denial goes to onDenied; when the applet may not ask for permissions, onComplete is
        // called and no location is sent.
        activity.askForPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                .onGranted { startLocationClient(activity, highAccuracy, callback) }
                .onDenied {
                    FinAppTrace.d(TAG, "定位失败，未授予定位权限!")
                    callback.onDenied(it)
                }
                .onDisallowByApplet {
                    FinAppTrace.d(TAG, "定位失败，SDK被禁止了主动发起运行时权限申请!")
                    callback.onComplete()
                }
                .go()
    }

    private fun startLocationClient(activity: Activity, highAccuracy: Boolean, callback: LocationListener2) {
        // Declared before construction so the callback can refer to its own client; it is assigned
        // before startLocating can deliver anything.
        var locationClient: LocationClient? = null
        locationClient = LocationClient(activity, highAccuracy, object : LocationListener2 {
            override fun onLocation(location: Location) {
                locationClient?.let { locationClients.remove(it) }
                callback.onLocation(location)
            }

            override fun onFailure(errMsg: String?) {
                locationClient?.let { locationClients.remove(it) }
                callback.onFailure(errMsg)
            }
        })
        // Added before startLocating, because startLocating can call onFailure synchronously and
        // that removal must find the client in the list.
        locationClients.add(locationClient)
        locationClient.startLocating()
    }

    fun stopAll() {
        locationClients.forEach { locationClient ->
            locationClient.stop()
        }
        // Cleared here because stopped clients never call back, so their callbacks would never
        // remove them.
        locationClients.clear()
    }

    companion object {
        private const val TAG = "LocationHelper"
    }
}
