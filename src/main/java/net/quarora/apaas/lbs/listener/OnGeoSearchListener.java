/*
 * Single-method callback that passes one resolved LocationValue to its implementer.
 */
package net.quarora.apaas.lbs.listener;

import net.quarora.apaas.lbs.location.LocationValue;

/**
 * @功能描述：地理坐标解析回调
 */

public interface OnGeoSearchListener {

    void onResult(LocationValue locationValue);

}
