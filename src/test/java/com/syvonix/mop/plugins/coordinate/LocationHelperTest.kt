/*
 * Drives LocationHelper with simulated fixes and main-looper time, records every listener callback
 * in order, and compares that list. Other tests cover isBetterLocation and
 * CoordinateTransform.wgs84ToGcj02. The stub flag appletsMayAskPermissions is global and is reset
 * after every test.
 */
package com.syvonix.mop.plugins.coordinate

import android.Manifest
import android.app.Activity
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import com.syvonix.lib.applet.modules.permission.appletsMayAskPermissions
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LocationHelperTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val manager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    /**
     * Callbacks are stored in order as a Location, a failure message (possibly null), the denied
     * permissions as a list, or "complete".
     */
    private val results = mutableListOf<Any?>()
    private val listener = object : LocationListener2 {
        override fun onLocation(loc: Location) { results.add(loc) }
        override fun onFailure(msg: String?) { results.add(msg) }
        override fun onDenied(deniedPermissions: Array<String>) { results.add(deniedPermissions.toList()) }
        override fun onComplete() { results.add("complete") }
    }

    init {
        shadowOf(activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
    }

    /**
     * appletsMayAskPermissions is a top-level var, so clearing it in one test would otherwise
     * carry over into later tests.
     */
    @After
    fun allowPermissionRequests() {
        appletsMayAskPermissions = true
    }

    /**
     * All fixes share one position. Only the provider, the accuracy in metres and the time in ms
     * (1000 unless given) tell them apart.
     */
    private fun fix(provider: String, accuracy: Float, time: Long = 1000) = Location(provider).apply {
        latitude = 39.915
        longitude = 116.404
        this.accuracy = accuracy
        this.time = time
    }

    private fun feed(location: Location) {
        shadowOf(manager).simulateLocation(location)
        // Runs the listener callbacks posted to the main looper, so results is current when the
        // test asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun idleFor(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Test
    fun firstNetworkFixEndsARequestWithoutHighAccuracy() {
        LocationHelper(activity).requestLocation(false, listener)
        val network = fix(LocationManager.NETWORK_PROVIDER, 30f)
        feed(network)
        // The later, more accurate network fix adds nothing because the first one already ended
        // the request, and 30 idle seconds bring no timeout answer.
        feed(fix(LocationManager.NETWORK_PROVIDER, 5f))
        idleFor(30)
        assertEquals(listOf(network), results)
    }

    @Test
    fun highAccuracyKeepsNetworkFixesUntilGpsAndCopiesItsAltitudeAndSpeed() {
        LocationHelper(activity).requestLocation(true, listener)
        val network = fix(LocationManager.NETWORK_PROVIDER, 10f)
        feed(network)
        assertTrue(results.isEmpty())
        // The 10 m network fix is delivered rather than this 50 m GPS fix, carrying the GPS
        // altitude and speed. The apply on the next line writes these values into network itself.
        feed(fix(LocationManager.GPS_PROVIDER, 50f).apply { altitude = 120.0; speed = 3f })
        assertEquals(listOf(network.apply { altitude = 120.0; speed = 3f }), results)
    }

    @Test
    fun timeoutGivesBestFixElseLastKnownElseFailure() {
        LocationHelper(activity).requestLocation(true, listener)
        val network = fix(LocationManager.NETWORK_PROVIDER, 10f)
        feed(network)
        idleFor(25)
        assertEquals(listOf<Any?>(network), results)

        val lastGps = fix(LocationManager.GPS_PROVIDER, 8f)
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null)
        // No fix is fed this time, so the timeout falls back to the last known GPS location, and
        // assertSame shows that very object is passed on.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, lastGps)
        LocationHelper(activity).requestLocation(true, listener)
        idleFor(25)
        assertSame(lastGps, results[1])

        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null)
        LocationHelper(activity).requestLocation(true, listener)
        idleFor(25)
        // The third request had no fix and no last known location, so its timeout reported a null
        // message. With both providers disabled, the fourth request fails with the
        // open-location-service tip.
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        LocationHelper(activity).requestLocation(false, listener)
        idleFor(25)
        assertEquals(listOf(null, activity.getString(com.syvonix.mop.plugins.R.string.fin_mop_plugins_open_location_service_tip)), results.drop(2))
    }

    @Test
    fun noProviderDenialDisallowAndStopAll() {
        shadowOf(manager).removeProvider(LocationManager.NETWORK_PROVIDER)
        LocationHelper(activity).requestLocation(false, listener)
        // The failure arrives before any looper idling.
        assertEquals(listOf<Any?>("all location providers not supported!"), results)

        val helper = LocationHelper(activity)
        helper.requestLocation(true, listener)
        helper.stopAll()
        feed(fix(LocationManager.GPS_PROVIDER, 5f))
        idleFor(30)
        assertEquals(1, results.size)

        // Denying fine location gives onDenied with only that permission. Once applets may not
        // ask, the listener gets only onComplete.
        shadowOf(activity.application).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        LocationHelper(activity).requestLocation(false, listener)
        appletsMayAskPermissions = false
        LocationHelper(activity).requestLocation(false, listener)
        assertEquals(listOf(listOf(Manifest.permission.ACCESS_FINE_LOCATION), "complete"), results.drop(1))
    }

    /**
     * Against a 20 m network fix at 200 s: a fix 150 s newer wins even at 900 m, and one 150 s
     * older loses even at 1 m. A fix 10 s older but more accurate wins. A fix 30 s newer and 30 m
     * worse wins from the same provider but loses from GPS, and at 300 m it loses from the same
     * provider too.
     */
    @Test
    fun betterLocationRanksByAgeThenAccuracy() {
        val best = fix(LocationManager.NETWORK_PROVIDER, 20f, time = 200_000)
        assertTrue(isBetterLocation(best, null))
        assertTrue(isBetterLocation(fix(LocationManager.GPS_PROVIDER, 900f, time = 350_000), best))
        assertFalse(isBetterLocation(fix(LocationManager.GPS_PROVIDER, 1f, time = 50_000), best))
        assertTrue(isBetterLocation(fix(LocationManager.GPS_PROVIDER, 10f, time = 190_000), best))
        assertTrue(isBetterLocation(fix(LocationManager.NETWORK_PROVIDER, 50f, time = 230_000), best))
        assertFalse(isBetterLocation(fix(LocationManager.GPS_PROVIDER, 50f, time = 230_000), best))
        assertFalse(isBetterLocation(fix(LocationManager.NETWORK_PROVIDER, 300f, time = 230_000), best))
    }

    @Test
    fun wgs84ToGcj02ShiftsInsideTheBoxOnly() {
        val transform = CoordinateTransform()
        // The point at 116.404 moves about 0.0014 in latitude and 0.0062 in longitude, while a
        // point at longitude 150 comes back as given.
        val inside = transform.wgs84ToGcj02(39.915, 116.404)
        assertEquals(39.91640428150164, inside.latitude, 1e-9)
        assertEquals(116.41024449916938, inside.longitude, 1e-9)
        assertEquals(Coordinate(40.0, 150.0), transform.wgs84ToGcj02(40.0, 150.0))
    }
}
