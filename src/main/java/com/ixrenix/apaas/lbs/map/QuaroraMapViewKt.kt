/*
 * Extension overloads that let callers leave out the camera-move option on QuaroraMapView marker
 * calls. Each passes its arguments unchanged to the same-named call with two arguments, and builds
 * a new default MoveToBounds or MoveToVisible when one is omitted.
 */
package com.ixrenix.apaas.lbs.map

import com.ixrenix.apaas.lbs.location.LocationPoiValue
import com.ixrenix.apaas.lbs.location.LocationValue

fun QuaroraMapView.setMarkers(
    locationInfos: List<LocationPoiValue>,
    moveToBounds: MoveToBounds = MoveToBounds(),
) {
    setMarkers(locationInfos, moveToBounds)
}

fun QuaroraMapView.addMarkers(
    locationInfos: List<LocationPoiValue>,
    moveToBounds: MoveToBounds = MoveToBounds(),
) {
    addMarkers(locationInfos, moveToBounds)
}

/**
 * The default MoveToVisible is built fresh on each call where it is omitted, so calls share no
 * option instance.
 */
fun QuaroraMapView.highlightMarker(
    locationInfo: LocationValue,
    moveToVisiable: MoveToVisible = MoveToVisible(),
) {
    highlightMarker(locationInfo, moveToVisiable)
}
