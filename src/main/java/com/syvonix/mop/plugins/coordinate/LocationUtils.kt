/*
 * Ranks a new fix against the current best, judging by age first and accuracy second.
 * LocationClient uses it both for live fixes and for choosing between the last known network and
 * GPS fixes.
 */
package com.syvonix.mop.plugins.coordinate

import android.location.Location

internal fun isBetterLocation(location: Location, currentBestLocation: Location?): Boolean {
    if (currentBestLocation == null) {
        // A new location is always better than no location
        return true
    }

    // Check whether the new location fix is newer or older
    val timeDelta = location.time - currentBestLocation.time
    // TWO_MINUTES is 120000 ms, the same unit as Location.time; a fix 150000 ms newer wins at
    // once, and one 150000 ms older loses at once.
    val isSignificantlyNewer = timeDelta > TWO_MINUTES
    val isSignificantlyOlder = timeDelta < -TWO_MINUTES
    val isNewer = timeDelta > 0

    // If it's been more than two minutes since the current location, use the new location
    if (isSignificantlyNewer) {
        return true
        // If the new location is more than two minutes older, it must be worse
    } else if (isSignificantlyOlder) {
        return false
    }

    // Check whether the new location fix is more or less accurate
    val accuracyDelta = (location.accuracy - currentBestLocation.accuracy).toInt()
    val isLessAccurate = accuracyDelta > 0
    val isMoreAccurate = accuracyDelta < 0
    val isSignificantlyLessAccurate = accuracyDelta > 200

    // Check if the old and new location are from the same provider
    val isFromSameProvider = isSameProvider(location.provider,
            currentBestLocation.provider)

    // Determine location quality using a combination of timeliness and accuracy
    return if (isMoreAccurate) {
        // Example: a fix 30000 ms newer with accuracy 50 against 20 gives delta 30, which is less
        // accurate but not by more than 200, so it wins only if both fixes come from the same
        // provider.
        true
    } else if (isNewer && !isLessAccurate) {
        true
    } else isNewer && !isSignificantlyLessAccurate && isFromSameProvider
}

/**
 * Two null providers count as the same provider.
 */
private fun isSameProvider(provider1: String?, provider2: String?): Boolean {
    return if (provider1 == null) {
        provider2 == null
    } else provider1 == provider2
}

private const val TWO_MINUTES = 1000 * 60 * 2
