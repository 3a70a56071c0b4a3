/*
 * Reports camera latitude and longitude while the map camera moves and when it finishes.
 */
package com.ixrenix.apaas.lbs.listener

interface OnMapCameraChangeFinish {
    fun onMapCameraChangeFinish(latitude:Double,longitude:Double)
    fun onCameraChange(latitude:Double,longitude:Double)
}
