/*
 * Converts WGS84 coordinates to GCJ-02, as the doc comment on wgs84ToGcj02 states. Points outside
 * a fixed latitude and longitude box are returned unchanged. Inside the box, transformLat and
 * transformLng evaluate offset series measured from longitude 105 and latitude 35. wgs84ToGcj02
 * then turns those offsets into degree deltas with latitude-dependent terms built from a and ee.
 */
package com.syvonix.mop.plugins.coordinate

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

class CoordinateTransform {

    companion object {
        private val a = 6378245.0
        private val ee = 0.00669342162296594323

    }

    /**
     * WGS84（全球卫星定位系统使用的坐标系）
     * 坐标转换成 GCJ-02（国测局坐标(火星坐标)）
     * @param lat lat
     * @param lon lon
     */
    fun wgs84ToGcj02(lat: Double, lon: Double): Coordinate {
        // For example, lat 40 with lon 150 lies east of 137.8347, so the input is returned as it
        // is.
        if (outOfChina(lat, lon)) {
            return Coordinate(lat, lon)
        }
        var dLat = transformLat(lon - 105.0, lat - 35.0)
        var dLon = transformLng(lon - 105.0, lat - 35.0)
        // Converts degrees to radians.
        val radLat = lat / 180.0 * PI
        var magic = sin(radLat)
        magic = 1 - ee * magic * magic
        val sqrtMagic = sqrt(magic)
        // The two divisors differ: the latitude one uses a*(1-ee)/magic^1.5, while the longitude
        // one also multiplies by cos(radLat). For the same raw offset, the longitude delta is
        // therefore larger further north.
        dLat = dLat * 180.0 / (a * (1 - ee) / (magic * sqrtMagic) * PI)
        dLon = dLon * 180.0 / (a / sqrtMagic * cos(radLat) * PI)
        return Coordinate(lat + dLat, lon + dLon)
    }

    fun transformLat(x: Double, y: Double): Double {
        var ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * sqrt(abs(x))
        ret += 2.0 * (20.0 * sin(6.0 * x * PI) + 20.0 * sin(2.0 * x * PI)) / 3.0
        ret += (20.0 * sin(y * PI) + 40.0 * sin(y / 3.0 * PI)) * 2.0 / 3.0
        ret += (160.0 * sin(y / 12.0 * PI) + 320 * sin(y * PI / 30.0)) * 2.0 / 3.0
        return ret
    }

    fun transformLng(x: Double, y: Double): Double {
        var ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * sqrt(abs(x))
        ret += 2.0 * (20.0 * sin(6.0 * x * PI) + 20.0 * sin(2.0 * x * PI)) / 3.0
        ret += (20.0 * sin(x * PI) + 40.0 * sin(x / 3.0 * PI)) * 2.0 / 3.0
        ret += (150.0 * sin(x / 12.0 * PI) + 300.0 * sin(x / 30.0 * PI)) * 2.0 / 3.0
        return ret
    }

    /**
     * Values on the edges count as inside, so lon exactly 72.004 or lat exactly 55.8271 is not out
     * of range.
     */
    private fun outOfChina(lat: Double, lon: Double): Boolean {
        if (lon < 72.004 || lon > 137.8347) {
            return true
        }
        if (lat < 0.8293 || lat > 55.8271) {
            return true
        }
        return false
    }
}
