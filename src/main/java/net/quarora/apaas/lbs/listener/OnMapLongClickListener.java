package net.quarora.apaas.lbs.listener;

import android.view.View;

import net.quarora.apaas.lbs.location.LocationValue;

public interface OnMapLongClickListener {

    /**
     * QuaroraMapView calls this only after reverse geocoding of the pressed point returns a result.
     */
    void onLongClick(View mapView, LocationValue locationValue);

}
