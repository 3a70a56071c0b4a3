// Stand-in for AMap's com.amap.api.maps.CameraUpdate; not the SDK itself: a change to the camera.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import java.util.function.UnaryOperator;

public final class CameraUpdate {
    final UnaryOperator<CameraPosition> change;

    CameraUpdate(UnaryOperator<CameraPosition> change) { this.change = change; }
}
