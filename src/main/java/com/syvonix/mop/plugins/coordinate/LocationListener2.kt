/*
 * Location callback contract: implementers must supply onLocation and onFailure, while onDenied
 * and onComplete do nothing by default.
 */
package com.syvonix.mop.plugins.coordinate

import android.location.Location

interface LocationListener2 {
    fun onLocation(loc: Location)
    fun onFailure(msg: String? = null)
    fun onDenied(deniedPermissions: Array<String>) {}
    fun onComplete() {}
}
