/*
 * Splits a flat list of view points into the subsets one path needs: ordered markers, and the
 * points for its polyline. It also maps a marker index to a 1-based sequence number. A blank path
 * key yields an empty list, and both filters keep the input order.
 */
package com.ixrenix.apaas.widget.view.itinerarymap

object ItineraryMapUtil {

    const val PATH_POINT_KEY = "__pathpoint"

    fun isPathPointKey(pointKey: String) = pointKey == PATH_POINT_KEY

    // 轨迹有序点序列
    fun markerPointsOfPath(
        data: List<FormItineraryMap.ViewPoint>,
        pathKey: String,
        selectedPointKeys: Collection<String>
    ): List<FormItineraryMap.ViewPoint> {
        if (pathKey.isBlank()) {
            return emptyList()
        }
        // Markers are the selected points of this path that are not path points, so path points
        // never get a marker.
        return data.filter { point ->
            point.pathKey == pathKey && !point.isPathPoint && selectedPointKeys.contains(point.pointKey)
        }
    }

    // 轨迹无序多段点序列
    fun polylinePointsOfPath(
        data: List<FormItineraryMap.ViewPoint>,
        pathKey: String,
        selectedPointKeys: Collection<String>
    ): List<FormItineraryMap.ViewPoint> {
        if (pathKey.isBlank()) {
            return emptyList()
        }
        // Path points go into the polyline whether or not they are selected; other points go in
        // only when selected.
        return data.filter { point ->
            point.pathKey == pathKey &&
                    (point.isPathPoint || selectedPointKeys.contains(point.pointKey))
        }
    }

    // 有序点序号（从1开始）
    fun seqNumOf(markerIndex: Int, enableSeqNum: Boolean): Int {
        // Marker index 0 gives 1 and index 2 gives 3; a negative index, or numbering turned off,
        // gives 0.
        return if (enableSeqNum && markerIndex >= 0) {
            markerIndex + 1
        } else {
            0
        }
    }

}
