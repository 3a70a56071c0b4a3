/*
 * Runs TlbsService and BdLbsService behind one LocationService. Privacy, key and stop calls go to
 * both, always TlbsService first. Start calls run both backends: the caller's listener gets
 * TlbsService callbacks directly, and from BdLbsService it gets only the extraResult maps.
 * isStarted, the cached location and all searches use TlbsService alone.
 */
package com.ixrenix.apaas.lbs.location

import android.content.Context
import com.ixrenix.apaas.lbs.LbsOption
import com.ixrenix.apaas.lbs.listener.OnGeoSearchListener
import com.ixrenix.apaas.lbs.listener.OnLocationResultListener
import com.ixrenix.apaas.lbs.listener.OnPoiSearchListener
import com.ixrenix.apaas.lbs.listener.OnTipSearchListener

class TBMixLbsService(val context: Context, val option: LbsOption):LocationService {
    /**
     * Both backends are created once from the constructor's context and option and are never
     * reassigned here.
     */
    private var bdLbsService = BdLbsService(context,option)
    private var tLbsService = TlbsService(context,option)

    override fun updateUserAgreePrivacy() {
        tLbsService.updateUserAgreePrivacy()
        bdLbsService.updateUserAgreePrivacy()
    }

    override fun setApiKey(key: String) {
        tLbsService.setApiKey(key)
        bdLbsService.setApiKey(key)
    }

    override fun stop() {
        tLbsService.stop()
        bdLbsService.stop()
    }

    override fun start(
        listener: OnLocationResultListener?,
        lbsOption: LbsOption,
        stop: () -> Any?
    ) {
        tLbsService.start(listener,lbsOption,stop)
        // The wrapper ignores BdLbsService location values, so onLocationResult is driven by
        // TlbsService alone, while BdLbsService's extraResult maps still reach the caller. The
        // empty block leaves TlbsService as the only backend handed the caller's stop callback.
        bdLbsService.start(object : OnLocationResultListener {
            override fun onLocationResult(locationInfo: LocationValue) {

            }
            override fun extraResult(result: Map<String, Any?>) {
                listener?.extraResult(result)
            }
        }, lbsOption,{

        })
    }

    override fun startConsecutiveLocation(listener: OnLocationResultListener?, lbsOption: LbsOption) {
        tLbsService.startConsecutiveLocation(listener,lbsOption)
        // Continuous mode wraps BdLbsService the same way, passing on only extraResult maps.
        bdLbsService.startConsecutiveLocation(object : OnLocationResultListener {
            override fun onLocationResult(locationInfo: LocationValue) {

            }
            override fun extraResult(result: Map<String, Any?>) {
                listener?.extraResult(result)
            }
        }, lbsOption)
    }

    /**
     * Answers for TlbsService only.
     */
    override fun isStarted(): Boolean {
        return tLbsService.isStarted()
    }

    override fun getLocationCache(): LocationValue? {
        return getCache()
    }

    /**
     * Only TlbsService's cache is returned, and getLocationCache returns the same value through
     * here.
     */
    override fun getCache(): LocationValue? {
        bdLbsService.getCache()
        return tLbsService.getCache()
    }

    /**
     * Page, city code, item and listener pass to TlbsService unchanged.
     */
    override fun doPoiSearch(
        currentPage: Int,
        cityCode: String?,
        item: LocationValue?,
        listener: OnPoiSearchListener?
    ) {
        tLbsService.doPoiSearch(currentPage,cityCode,item,listener)
    }

    override fun doPoiSearchAround(item: LocationValue?, listener: OnPoiSearchListener?) {
        tLbsService.doPoiSearchAround(item,listener)
    }

    override fun doGeoSearch(content: String?, listener: OnGeoSearchListener?) {
        tLbsService.doGeoSearch(content,listener)
    }

    override fun doTipSearch(
        content: String?,
        lat: Double,
        lon: Double,
        listener: OnTipSearchListener?
    ) {
        tLbsService.doTipSearch(content,lat,lon,listener)
    }

    override fun geoPointSearch(lat: Double, lon: Double, listener: OnGeoSearchListener) {
        tLbsService.geoPointSearch(lat,lon,listener)
    }
}
