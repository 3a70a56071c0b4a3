// Stand-in for AMap's com.amap.api.maps.CameraUpdate; not the SDK itself: a change to the camera.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLngBounds;
import java.util.function.UnaryOperator;

public final class CameraUpdate {
    final UnaryOperator<CameraPosition> change;
    final LatLngBounds bounds; // a bounds update: the map takes the zoom that fits them inside its view less the padding
    final int[] padding;

    CameraUpdate(UnaryOperator<CameraPosition> change) { this(change, null); }

    CameraUpdate(UnaryOperator<CameraPosition> change, LatLngBounds bounds, int... padding) {
        this.change = change;
        this.bounds = bounds;
        this.padding = padding;
    }
}
