/*
 * Callback pair: onResult receives a LocationValue list, and onFailed receives a message string.
 */
package com.ixrenix.apaas.lbs.listener;

import com.ixrenix.apaas.lbs.location.LocationValue;

import java.util.List;

public interface OnTipSearchListener {
    void onResult(final List<LocationValue> list);
    void onFailed(final String msg);
}
