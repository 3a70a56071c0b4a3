/*
 * Declares a contract for obtaining device locations once or continuously and for POI, tip and geo
 * searches, with each result delivered asynchronously through the matching listener.
 */
package net.quarora.apaas.lbs.location

import net.quarora.apaas.lbs.listener.OnGeoSearchListener
import net.quarora.apaas.lbs.listener.OnLocationResultListener
import net.quarora.apaas.lbs.listener.OnPoiSearchListener
import net.quarora.apaas.lbs.listener.OnTipSearchListener

interface LocationService {

    /**
     * Nullable, so readers must handle the case where no location value is held.
     */
    val locationCache: LocationValue?

    /**
     * 启动可取消的单次定位
     */
    fun start(listener: OnLocationResultListener, stop: () -> Any)

    /**
     * 启动连续定位
     */
    fun startConsecutiveLocation(listener: OnLocationResultListener)

    fun isStarted(): Boolean

    fun stop()

    /**
     * 搜索目标位置附近的POI
     */
    fun doPoiSearchAround(item: LocationValue, listener: OnPoiSearchListener)

    /**
     * 根据关键字、城市搜索相关POI数据
     */
    fun doPoiSearch(keyWorld: String?, cityCode: String?, listener: OnPoiSearchListener)

    /**
     * The query text may be null; implementations decide how to treat it.
     */
    fun doTipSearch(content: String?, listener: OnTipSearchListener)

    fun doGeoSearch(content: String?, listener: OnGeoSearchListener)
}
