/*
 * Callback for a location request: a LocationValue on success or an error message on failure,
 * while the scan and start hooks default to doing nothing.
 */
package net.quarora.apaas.lbs.listener;

import net.quarora.apaas.lbs.location.LocationValue;

public interface OnLocationResultListener {

    void onLocationResult(LocationValue locationValue);

    void onLocationFailed(String errorMessage);

    default void onLocationScan(boolean isScan) {
    }

    default void onLocationStart() {

    }

}
