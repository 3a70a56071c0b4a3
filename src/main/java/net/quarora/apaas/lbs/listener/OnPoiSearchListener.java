/*
 * Callback that delivers a list of LocationPoiValue results, or an error code string.
 */
package net.quarora.apaas.lbs.listener;

import java.util.List;

import net.quarora.apaas.lbs.location.LocationPoiValue;

public interface OnPoiSearchListener {

    void onResult(List<LocationPoiValue> poiValues);

    void onFailed(String errorCode);

}
