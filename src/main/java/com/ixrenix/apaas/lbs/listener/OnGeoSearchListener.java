/*
 * Callback interface that hands one LocationValue to its implementer through onResult.
 */
package com.ixrenix.apaas.lbs.listener;

import com.ixrenix.apaas.lbs.location.LocationValue;

public interface OnGeoSearchListener {
    void onResult(final LocationValue locationValue);
}
