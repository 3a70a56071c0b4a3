/*
 * Marker click callback that receives a QuaroraMarker and returns a Boolean.
 */
package com.ixrenix.apaas.lbs.listener

import com.ixrenix.apaas.lbs.location.QuaroraMarker

interface OnMarkerClickListener {
    fun onMarkerClick(marker:QuaroraMarker):Boolean
}
