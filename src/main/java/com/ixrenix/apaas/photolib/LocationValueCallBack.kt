/*
 * A callback that receives a LocationValue along with a string-keyed map of further results.
 */
package com.ixrenix.apaas.photolib

import com.ixrenix.apaas.lbs.location.LocationValue

interface LocationValueCallBack {
    fun locValueCallBack(locationValue: LocationValue, result: Map<String, Any>)
}
