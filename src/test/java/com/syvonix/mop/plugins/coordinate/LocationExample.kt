/*
 * Runs LocationHelper against Robolectric's simulated LocationManager and prints each fix or
 * failure it reports, with each fix also converted to GCJ-02. The JVM system properties
 * highAccuracy, timeout, latitude, longitude and accuracy pick the request mode and the simulated
 * fix.
 */
package com.syvonix.mop.plugins.coordinate

import android.Manifest
import android.app.Activity
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Example of the location library: fixes fed through Robolectric's LocationManager. */
@RunWith(RobolectricTestRunner::class)
class LocationExample {
    private fun arg(name: String, default: String): String = System.getProperty(name, default)

    @Test
    fun example() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        shadowOf(activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val manager = shadowOf(activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        manager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        LocationHelper(activity).requestLocation(arg("highAccuracy", "false").toBoolean(), object : LocationListener2 {
            override fun onLocation(loc: Location) {
                println("fix: $loc")
                println("GCJ-02: ${CoordinateTransform().wgs84ToGcj02(loc.latitude, loc.longitude)}")
            }

            override fun onFailure(msg: String?) = println("failure: $msg")
        })
        // With timeout set, only a network fix is fed, so a high-accuracy request gets no GPS fix
        // and can only end by its timeout.
        val providers = if (arg("timeout", "false").toBoolean()) listOf(LocationManager.NETWORK_PROVIDER)
        else listOf(LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER)
        for (provider in providers) {
            manager.simulateLocation(Location(provider).apply {
                latitude = arg("latitude", "39.915").toDouble()
                longitude = arg("longitude", "116.404").toDouble()
                accuracy = arg("accuracy", "20").toFloat()
                time = System.currentTimeMillis()
                altitude = 50.0
            })
            // Runs the callbacks posted to the main looper, so each fix reaches the helper before
            // the next is simulated.
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Advancing 25 simulated seconds lets a request that is still open end by timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25))
    }
}
