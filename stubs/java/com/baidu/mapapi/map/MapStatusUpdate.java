// Stand-in for Baidu's com.baidu.mapapi.map.MapStatusUpdate; not the SDK itself: a change to the map status.
package com.baidu.mapapi.map;

import java.util.function.UnaryOperator;

public final class MapStatusUpdate {
    final UnaryOperator<MapStatus> change;

    MapStatusUpdate(UnaryOperator<MapStatus> change) { this.change = change; }
}
