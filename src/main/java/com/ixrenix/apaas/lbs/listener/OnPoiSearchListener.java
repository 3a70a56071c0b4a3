/*
 * Callback pair: onResult receives a LocationPoiValue list plus an int total, and onFailed
 * receives a message string.
 */
package com.ixrenix.apaas.lbs.listener;

import com.ixrenix.apaas.lbs.location.LocationPoiValue;

import java.util.List;

public interface OnPoiSearchListener {
    void onResult(final List<LocationPoiValue> list, int total);
    void onFailed(final String msg);
}
