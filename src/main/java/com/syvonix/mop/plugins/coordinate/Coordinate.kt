/*
 * Immutable latitude and longitude pair in degrees, returned by CoordinateTransform.
 */
package com.syvonix.mop.plugins.coordinate

data class Coordinate(
        val latitude: Double,
        val longitude: Double
)
