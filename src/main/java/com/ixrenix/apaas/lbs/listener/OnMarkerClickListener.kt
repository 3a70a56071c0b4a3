package com.ixrenix.apaas.lbs.listener

import com.ixrenix.apaas.lbs.location.QuaroraMarker

/**
 * The marker may be null; every implementation must still return a Boolean.
 */
interface OnMarkerClickListener {
    fun onMarkerClick(marker:QuaroraMarker?):Boolean
}
