/*
 * Runs two location backends, AmpLocationService and BdLbsService, behind one LocationService.
 * Privacy, key and stop calls go to both, always AmpLocationService first. Start calls run both
 * backends: the caller's listener gets AmpLocationService callbacks directly, and from
 * BdLbsService it gets only the extraResult maps. Running state, the cached location and every
 * search come from AmpLocationService alone.
 */
package com.ixrenix.apaas.lbs.location

import android.content.Context
import com.ixrenix.apaas.lbs.LbsOption
import com.ixrenix.apaas.lbs.listener.OnGeoSearchListener
import com.ixrenix.apaas.lbs.listener.OnLocationResultListener
import com.ixrenix.apaas.lbs.listener.OnPoiSearchListener
import com.ixrenix.apaas.lbs.listener.OnTipSearchListener

class ABMixLbsService(val context: Context, val option: LbsOption):LocationService {
    /**
     * Both backends are created once from the constructor's context and option and are never
     * reassigned here.
     */
    private var bdLbsService = BdLbsService(context,option)
    private var amapLbsService = AmpLocationService(context,option)
    override fun updateUserAgreePrivacy() {
        amapLbsService.updateUserAgreePrivacy()
        bdLbsService.updateUserAgreePrivacy()
    }

    override fun setApiKey(key: String) {
        amapLbsService.setApiKey(key)
        bdLbsService.setApiKey(key)
    }

    override fun stop() {
        amapLbsService.stop()
        bdLbsService.stop()
    }

    override fun start(
        listener: OnLocationResultListener?,
        lbsOption: LbsOption,
        stop: () -> Any?
    ) {
        amapLbsService.start(listener,lbsOption,stop)
        // The wrapper ignores BdLbsService location values, so the caller's onLocationResult is
        // fed by AmpLocationService alone, while BdLbsService's extraResult maps still reach the
        // caller. The empty block means only AmpLocationService is handed the caller's stop
        // callback.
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
        amapLbsService.startConsecutiveLocation(listener,lbsOption)
        // Continuous mode wraps BdLbsService the same way, so it passes on only extraResult maps.
        bdLbsService.startConsecutiveLocation(object : OnLocationResultListener {
            override fun onLocationResult(locationInfo: LocationValue) {

            }
            override fun extraResult(result: Map<String, Any?>) {
                listener?.extraResult(result)
            }
        }, lbsOption)
    }

    /**
     * Reflects AmpLocationService only, so BdLbsService's state has no effect on the answer.
     */
    override fun isStarted(): Boolean {
        return amapLbsService.isStarted()
    }

    override fun getLocationCache(): LocationValue? {
        return getCache()
    }

    /**
     * The returned location is AmpLocationService's cache, and getLocationCache returns the same
     * value through this method.
     */
    override fun getCache(): LocationValue? {
        bdLbsService.getCache()
        return amapLbsService.getCache()
    }

    override fun doPoiSearch(
        currentPage: Int,
        cityCode: String?,
        item: LocationValue?,
        listener: OnPoiSearchListener?
    ) {
        amapLbsService.doPoiSearch(currentPage,cityCode,item,listener)
    }

    override fun doPoiSearchAround(item: LocationValue?, listener: OnPoiSearchListener?) {
        amapLbsService.doPoiSearchAround(item,listener)
    }

    override fun doGeoSearch(content: String?, listener: OnGeoSearchListener?) {
        amapLbsService.doGeoSearch(content,listener)
    }

    override fun doTipSearch(
        content: String?,
        lat: Double,
        lon: Double,
        listener: OnTipSearchListener?
    ) {
        amapLbsService.doTipSearch(content,lat,lon,listener)
    }

    override fun geoPointSearch(lat: Double, lon: Double, listener: OnGeoSearchListener) {
        amapLbsService.geoPointSearch(lat,lon,listener)
    }
}
