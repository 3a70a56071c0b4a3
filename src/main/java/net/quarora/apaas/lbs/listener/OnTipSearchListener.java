/*
 * Callback that delivers a list of LocationValue results, or an error message string.
 */
package net.quarora.apaas.lbs.listener;

import java.util.List;

import net.quarora.apaas.lbs.location.LocationValue;

public interface OnTipSearchListener {

    void onResult(List<LocationValue> locationValueList);

    void onFailed(String errorMessage);

}
