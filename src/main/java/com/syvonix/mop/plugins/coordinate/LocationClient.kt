/*
 * Runs one location request against the platform LocationManager and reports a fix or a failure
 * through LocationListener2. startLocating clears the saved fixes and subscribes locationListener
 * to the network provider. In high accuracy mode it also subscribes to GPS, then arms a 25-second
 * timeout on the handler. Each fix goes to locationListener, which either ends the request at once
 * or, when GPS exists in high accuracy mode, keeps the best fix until a GPS fix arrives.
 * stopUpdates is the shared exit: it unsubscribes the listener and cancels the timeout, so
 * whichever of a deciding fix or the timeout comes first wins.
 */
package com.syvonix.mop.plugins.coordinate

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Handler

import com.syvonix.lib.applet.client.FinAppTrace
import com.syvonix.mop.plugins.R

@SuppressLint("MissingPermission")
internal class LocationClient(private val context: Context, private val highAccuracy: Boolean, private val callback: LocationListener2) {

    /**
     * Nullable because the service lookup may not yield a LocationManager; startLocating checks it
     * before any other member uses it with !!.
     */
    private val locationManager by lazy { context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager }
    /**
     * Handler() binds to the looper of the thread that builds the client, so that thread must have
     * one, and the timeout runs there.
     */
    private val handler = Handler()
    /**
     * Best fix seen so far as ranked by isBetterLocation; it is only updated in high accuracy mode
     * with a GPS provider present, and the timeout reads it.
     */
    private var bestLocation: Location? = null
    /**
     * Latest GPS fix, whose altitude, speed and vertical accuracy are copied onto a non-GPS best
     * fix.
     */
    private var gpsLocation: Location? = null
    /**
     * Fires 25 seconds after startLocating unless a fix ended the request first; it reports the
     * best fix so far, or else falls back to the last known fixes.
     */
    private val timeoutRunnable = object : Runnable {
        override fun run() {
            stopUpdates()
            // Local copy lets the smart cast to non-null work on the mutable property.
            val bestLocation = bestLocation
            if (bestLocation != null) {
                FinAppTrace.d(TAG, "定位超时，从网络定位取结果")
                callback.onLocation(bestLocation)
            } else {
                FinAppTrace.d(TAG, "定位超时，从LastKnownLocation取结果")
                // Not null here, since startLocating returns before posting this runnable when the
                // manager is null.
                callbackLastKnownLocation(locationManager!!)
            }
        }
    }
    private val locationListener: LocationListener = object : LocationListener {
        override fun onLocationChanged(location: Location?) {
            FinAppTrace.d(TAG,
                    "onLocationChanged provider:${location?.provider}, latitude:${location?.latitude}, longitude:${location?.longitude}" +
                    ", accuracy:${location?.accuracy}, altitude:${location?.altitude}, speed:${location?.speed}"
                            .let {
                                // verticalAccuracyMeters exists only from API 26, so the log adds
                                // it only there.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    it + ", verticalAccuracyMeters:${location?.verticalAccuracyMeters}"
                                } else {
                                    it
                                }
                            })
            if (location != null) {
                // In high accuracy mode with a GPS provider, only a GPS fix ends the locating
                if (highAccuracy && locationManager!!.allProviders.contains(LocationManager.GPS_PROVIDER)) {
                    if (highAccuracy && isBetterLocation(location, bestLocation)) {
                        FinAppTrace.d(TAG, "onLocationChanged location is better")
                        bestLocation = location
                    }

                    // Network fixes only update bestLocation and keep updates running; the first
                    // GPS fix ends the request.
                    if (location.provider == LocationManager.GPS_PROVIDER) {
                        gpsLocation = location
                        FinAppTrace.d(TAG, "onLocationChanged，高精度模式定位，GPS定位成功，终止定位")
                        stopUpdates()
                        // Non-null here: the first fix in this branch is compared against a null
                        // best, which isBetterLocation always accepts, so bestLocation is set
                        // before this line runs.
                        bestLocation!!.let { best ->
                            if (best.provider != LocationManager.GPS_PROVIDER) {
                                // Reached when an earlier network fix still ranks better than the
                                // GPS fix: its position is kept, but the GPS altitude, speed and
                                // vertical accuracy are copied onto it.
                                gpsLocation!!.let {
                                    if (it.hasAltitude()) {
                                        best.altitude = it.altitude
                                    }
                                    if (it.hasSpeed()) {
                                        best.speed = it.speed
                                    }

                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        if (it.hasVerticalAccuracy()) {
                                            best.verticalAccuracyMeters = it.verticalAccuracyMeters
                                        }
                                    }
                                }
                            }
                            callback.onLocation(best)
                        }
                    }
                } else if (!highAccuracy) {
                    // Without high accuracy only the network provider is subscribed, so its first
                    // fix is the result.
                    FinAppTrace.d(TAG, "onLocationChanged，非高精度模式定位，定位成功，终止定位")
                    stopUpdates()
                    callback.onLocation(location)
                } else {
                    // High accuracy was asked for but the device has no GPS provider, so the first
                    // network fix is taken at once.
                    FinAppTrace.d(TAG, "onLocationChanged，高精度模式定位，设备不支持GPS定位，网络定位成功，终止定位")
                    stopUpdates()
                    callback.onLocation(location)
                }
            }
        }

        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
        override fun onProviderEnabled(provider: String?) {}
        override fun onProviderDisabled(provider: String?) {}
    }

    /**
     * Shared by every exit path; removing an already removed listener or callback has no further
     * effect.
     */
    private fun stopUpdates() {
        locationManager?.removeUpdates(locationListener)
        handler.removeCallbacks(timeoutRunnable)
    }

    /**
     * Only decides which failure message onFailure gets when no last known fix exists.
     */
    private fun isAnyProviderEnabled(locationManager: LocationManager): Boolean {
        return (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
    }

    /**
     * Each provider is read in its own try, so an exception from one does not skip the other.
     */
    private fun callbackLastKnownLocation(locationManager: LocationManager) {
        var networkLocation: Location? = null
        try {
            networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
            FinAppTrace.d(TAG, "callbackLastKnownLocation networkLocation:$networkLocation")
        } catch (e: Exception) {
            e.printStackTrace()
        }

        var gpsLocation: Location? = null
        try {
            gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
            FinAppTrace.d(TAG, "callbackLastKnownLocation gpsLocation:$gpsLocation")
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // With no fix at all, disabled providers produce a message asking the user to turn
        // location on; otherwise onFailure gets no message.
        if (networkLocation == null && gpsLocation == null) {
            FinAppTrace.d(TAG, "callbackLastKnownLocation failure!")
            if (!isAnyProviderEnabled(locationManager)) {
                // 给用户提示，手机未打开定位。让用户去设置里面打开
                val errMsg = context.getString(R.string.fin_mop_plugins_open_location_service_tip)
                FinAppTrace.d(TAG, errMsg)
                callback.onFailure(errMsg)
            } else {
                callback.onFailure()
            }
            return
        }

        // 比较两个获取到的定位信息，取更好的一个返回。如果没有获取到Network定位信息，则取GPS定位信息
        val bestLocation =
                if (networkLocation == null) (gpsLocation!!)
                else if (isBetterLocation(networkLocation, gpsLocation)) {
                    networkLocation
                } else {
                    gpsLocation
                }

        FinAppTrace.d(TAG, "callbackLastKnownLocation bestLocation:$bestLocation")
        callback.onLocation(bestLocation!!)
    }

    fun startLocating() {
        if (locationManager == null) {
            FinAppTrace.e(TAG, "location service is null!")
            callback.onFailure("location service is null!")
            return
        }

        // Cleared so fixes from an earlier run on the same client are not compared in
        // isBetterLocation.
        bestLocation = null
        gpsLocation = null
        var networkEnabled = false
        var gpsEnabled = false
        if (locationManager!!.allProviders.contains(LocationManager.NETWORK_PROVIDER)) {
            // Updates every 2000 ms with no minimum distance; allProviders lists every provider
            // the device has, including disabled ones, so being enabled is not checked here.
            locationManager!!.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2000, 0f, locationListener)
            networkEnabled = true
        }
        if (highAccuracy && locationManager!!.allProviders.contains(LocationManager.GPS_PROVIDER)) {
            locationManager!!.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 0f, locationListener)
            gpsEnabled = true
        }

        // 定位超时25秒终止定位，并返回已获取的定位结果
        if (networkEnabled || gpsEnabled) {
            handler.postDelayed(timeoutRunnable, 25000)
        } else {
            // Reached when there is no network provider and no GPS subscription: without high
            // accuracy this happens even if GPS exists. No timeout is armed.
            callback.onFailure("all location providers not supported!")
        }
    }

    /**
     * Cancels without calling back, so the caller gets neither a fix nor a failure.
     */
    fun stop() {
        stopUpdates()
    }

    companion object {
        private const val TAG = "LocationClient"
    }
}
