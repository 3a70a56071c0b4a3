/*
 * Loads stored location points for the signed-in account over the time range that
 * DateUtil.getCurrentDateDuration returns for a date, on a background coroutine, and publishes
 * them through LiveData on the main thread. loadData turns them into a map path of LatLng,
 * skipping zero coordinates and repeated positions, while loadDataForList publishes the raw points
 * unchanged. Both need UserInfo.accountInfo to be set before they are called.
 */
package com.ixrenix.apaas.app.enceladus.service.location.preview

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.amap.api.maps.model.LatLng
import com.ixrenix.apaas.app.enceladus.service.location.record.PersistentLocPoint
import com.ixrenix.apaas.app.enceladus.service.location.record.PersistentLocRepository
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.utils.DateUtil

import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class RouterPreviewViewModel : ViewModel() {

    /**
     * Path for the map, set only when the query returns at least one point.
     */
    private val _liveResultList = MutableLiveData<List<LatLng>>()
    val liveResultList: LiveData<List<LatLng>> = _liveResultList

    private val _liveDetailList = MutableLiveData<List<PersistentLocPoint>>()
    val liveDetailList: LiveData<List<PersistentLocPoint>> = _liveDetailList

    fun loadData(target: Date) {
        GlobalScope.launch {
            // The range's first and second dates are passed to the query as epoch milliseconds.
            val durationRange = DateUtil.getCurrentDateDuration(target)
            // If accountInfo is null, the !! throws a NullPointerException inside the coroutine
            // and nothing is published.
            val resultList = PersistentLocRepository.getLocPointsByDate(
                UserInfo.accountInfo!!.mbCode, durationRange.first.time, durationRange.second.time)
            //把第一个点加进去
            if (resultList.count() > 0) {
                val dealList = ArrayList<LatLng>()
                var lastPoint: PersistentLocPoint? = null
                resultList.forEach {
                    // A point is dropped if either coordinate is exactly 0.0.
                    if (it.longitude != 0.0 && it.latitude != 0.0) {
                        // Compared against the last accepted point, so only runs of the same
                        // position collapse: A, A, B, A gives A, B, A.
                        lastPoint?.run {
                            if (it.latitude != this.latitude || it.longitude != this.longitude) {
                                //加入的点和上一个点不相同
                                dealList.add(LatLng(it.latitude, it.longitude))
                                lastPoint = it
                            }
                        } ?: run {
                            dealList.add(LatLng(it.latitude, it.longitude))
                            lastPoint = it
                        }
                    }

                }
                // LiveData.value must be set on the main thread, hence the switch of dispatcher.
                GlobalScope.launch(Dispatchers.Main) {
                    _liveResultList.value = dealList
                }
            }

        }
    }

    fun loadDataForList(target: Date) {
        GlobalScope.launch {
            val durationRange = DateUtil.getCurrentDateDuration(target)
            val resultList = PersistentLocRepository.getLocPointsByDate(
                UserInfo.accountInfo!!.mbCode, durationRange.first.time, durationRange.second.time)

            // Unlike loadData, an empty result is still posted here.
            GlobalScope.launch(Dispatchers.Main) {
                _liveDetailList.value = resultList
            }
        }
    }
}
