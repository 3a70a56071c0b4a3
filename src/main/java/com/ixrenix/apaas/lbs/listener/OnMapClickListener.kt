/*
 * Callback for a map click, given a LocationValue that may be null.
 */
package com.ixrenix.apaas.lbs.listener

import com.ixrenix.apaas.lbs.location.LocationValue

interface OnMapClickListener {
    fun onMapClick(address: LocationValue?)
}
