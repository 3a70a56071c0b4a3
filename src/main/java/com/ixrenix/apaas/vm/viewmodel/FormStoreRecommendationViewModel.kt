/*
 * Drives a form control that finds the device's location, queries stores near it and reports
 * search progress to whoever listens. initView subscribes this instance to
 * StoreRecommendationMapChannel under a random key and picks the tip or map view by displayMode.
 * viewDidLoad wires that view and builds the StoreQuery. viewWillDisplay, onResume and search all
 * call beginSearch, which requests a location. The location callbacks then either reuse the last
 * result or run a new store query, and report through searchCallback. isSearching keeps searches
 * from overlapping, and release detaches from the channel and cancels any work still running.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.content.Context
import android.content.Intent
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.model.LatLng
import com.google.gson.Gson
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.vm.MemoryVM
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.lbs.LbsOption
import com.ixrenix.apaas.lbs.QuaroraLBSService
import com.ixrenix.apaas.lbs.listener.OnLocationResultListener
import com.ixrenix.apaas.lbs.location.LocErrorDesc
import com.ixrenix.apaas.lbs.location.LocationValue
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.vm.model.widget.FormStoreRecommendationBean
import com.ixrenix.apaas.vm.scene.storerecommendation.StoreQuery
import com.ixrenix.apaas.widget.view.storerecommendation.FormStoreRecommendationCallback
import com.ixrenix.apaas.widget.view.storerecommendation.FormStoreRecommendationMap
import com.ixrenix.apaas.widget.view.storerecommendation.FormStoreRecommendationTip
import com.ixrenix.apaas.widget.view.storerecommendation.RespData
import com.ixrenix.apaas.widget.view.storerecommendation.SearchStatus
import com.ixrenix.apaas.widget.view.storerecommendation.StoreInfo
import com.ixrenix.apaas.widget.view.storerecommendation.StoreRecommendationMapActivity
import com.ixrenix.apaas.widget.view.storerecommendation.StoreRecommendationMapCallback
import com.ixrenix.apaas.widget.view.storerecommendation.StoreRecommendationMapChannel
import java.util.UUID

internal class FormStoreRecommendationViewModel : FormControlViewModel(), SimpleValueProtocol,
    FormStoreRecommendationCallback, OnLocationResultListener, StoreRecommendationMapCallback {

    /**
     * Random key for this instance, used to subscribe to StoreRecommendationMapChannel and handed
     * to the map view and the map activity so they reach this instance.
     */
    private val subscribeKey = UUID.randomUUID().toString()

    /**
     * Data from the last successful store query, reported again when a new fix is within the move
     * distance of validLocationValue.
     */
    private var lastQueryData: Map<String, Any>? = null
    /**
     * Set through listenSearchStatus; it gets SEARCHING when a search starts and FINISH with the
     * data or error flag when it ends.
     */
    private var searchCallback: ((status: SearchStatus, isError: Boolean, uploadData: RespData?, e: Exception?) -> Unit)? =
        null

    /**
     * Location the last query was run for; cleared on a query error so the next fix always queries
     * again.
     */
    private var validLocationValue: LocationValue? = null
    private var storeQuery: StoreQuery? = null

    /**
     * True from beginSearch until a location failure or result, or the query callback, ends the
     * search; repeat calls to beginSearch are ignored meanwhile.
     */
    private var isSearching = false

    override fun clone(): Any {
        return super.clone()
    }

    override fun setModel(model: ControlBean) {
        super.setModel(model)
    }

    override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {
    }

    /**
     * The control holds no form value: updateValue ignores its input and this returns an empty
     * string.
     */
    override fun fetchValue(propertyMixture: GetterPropertyMixture?): String {
        return ""
    }

    private fun getModel(): FormStoreRecommendationBean {
        return model as FormStoreRecommendationBean
    }

    override fun initView(context: Context): FormViewBehavior<*> {
        StoreRecommendationMapChannel.subscribe(subscribeKey, this)
        // Only "tip" gets the tip view; any other displayMode, including null, gets the map view.
        return if (getModel().displayMode == "tip") {
            FormStoreRecommendationTip(context)
        } else {
            FormStoreRecommendationMap(context)
        }
    }

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>?) {
        // The casts rely on behavior being the view initView chose for the same displayMode.
        if (getModel().displayMode == "tip") {
            (behavior as FormStoreRecommendationTip).run {
                callback = this@FormStoreRecommendationViewModel
                tip = getModel().tip
            }
        } else {
            (behavior as FormStoreRecommendationMap).run {
                this.subscribeKey = this@FormStoreRecommendationViewModel.subscribeKey
            }
        }

        getModel().apply {
            // storeQuery stays null until this runs, and its go and cancel calls are skipped while
            // it is null.
            storeQuery = StoreQuery(url, getVailPageSize(), getVailDistance())
        }
    }

    override fun viewWillDisplay() {
        // Display and resume both start a search; beginSearch returns at once if one is already
        // running.
        beginSearch()
    }

    override fun onResume() {
        super.onResume()
        beginSearch()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun release() {
        super.release()
        // The listener is cleared first so cancelling the search below reports nothing more.
        StoreRecommendationMapChannel.listenSearchStatus(subscribeKey, null)
        StoreRecommendationMapChannel.unsubscribe(subscribeKey)
        endSearch()
    }

    override fun goReview() {
        activity?.apply {
            // Only tip mode opens the map activity, passing subscribeKey so the activity can reach
            // this instance through the channel.
            if (getModel().displayMode == "tip") {
                startActivity(Intent(this, StoreRecommendationMapActivity::class.java).also {
                    it.putExtra("subscribeKey", subscribeKey)
                })
            }
        } ?: return
    }

    override fun selectItem(storeInfo: StoreInfo) {

        // Nothing happens unless the model has an event whose trigger is "onclicked".
        val callbackModel =
            getModel().eventList.firstOrNull { it.trigger == "onclicked" }
                ?: return

        val vmList = mutableListOf<MemoryVM>().apply {
            add(MemoryVM("__storeid", storeInfo.id))
            add(MemoryVM("__storename", storeInfo.name))
            // Address is sent as JSON with the coordinates as strings and an empty timestamp.
            add(MemoryVM("__storeaddress", Gson().toJson(mapOf("address" to storeInfo.address,
                "latitude" to storeInfo.latitude.toString(),
                "longitude" to storeInfo.longitude.toString(),
                "poiname" to storeInfo.name,
                "timestamp" to "")
            )))
            add(MemoryVM("__storecategory", Gson().toJson(mapOf("category1_new" to storeInfo.category1New,
                "category2_new" to storeInfo.category2New,
                "category3_new" to storeInfo.category3New)
            )))
            add(MemoryVM("__storedistance", storeInfo.distance))
            add(MemoryVM("__storeraw", Gson().toJson(storeInfo.map)))
        }
        execEvent2(callbackModel, vmList, null, null)
    }

    private fun beginSearch() {
        if (isSearching) return

        // Listeners hear SEARCHING before any leftover location request or query is cancelled and
        // the new request is made.
        searchCallback?.invoke(SearchStatus.SEARCHING, false, null, null)
        endSearch()
        isSearching = true

        val option = LbsOption().setScene("终端推荐控件")

        QuaroraLBSService.doLocation(
            ApplicationContext.context, option, this
        )
    }

    private fun endSearch() {
        // 取消正在进行的即时定位
        QuaroraLBSService.stopInsByOnLocationResultListener(this)
        // 取消正在进行的周围门店查询
        storeQuery?.cancel()
    }

    override fun onLocationResult(locationInfo: LocationValue?) {
        // No location ends the search with no location and empty data, not as an error.
        if (locationInfo == null) {
            isSearching = false
            searchCallback?.invoke(SearchStatus.FINISH, false, RespData(null, mapOf()), null)
            return
        }

        // If the new fix is no farther from the last queried location than getVailMoveDistance,
        // e.g. 40 against a limit of 100, the old data is reported with the new location and no
        // query runs.
        validLocationValue?.apply {
            if (AMapUtils.calculateLineDistance(
                    LatLng(locationInfo.latitude, locationInfo.longitude),
                    LatLng(latitude, longitude)
                ) <= getModel().getVailMoveDistance()
            ) {
                // 定位偏移在有效范围，忽略
                isSearching = false

                searchCallback?.invoke(
                    SearchStatus.FINISH,
                    false,
                    RespData(locationInfo, lastQueryData ?: mapOf()),
                    null
                )
                return
            }
        }

        // 定位偏移超出有效范围，执行查询
        validLocationValue = locationInfo
        // validLocationValue is set before the query so the result's RespData carries this
        // location.
        storeQuery?.go(
            locationInfo.longitude.toString(), locationInfo.latitude.toString()
        ) { isError, data, exp ->
            isSearching = false
            if (isError) {
                // 处理异常
                validLocationValue = null
                searchCallback?.invoke(SearchStatus.FINISH, isError, null, null)
            } else {
                lastQueryData = data
                val uploadData = RespData(validLocationValue, data)

                if (getModel().displayMode == "tip") {
                    (behavior as FormStoreRecommendationTip).apply {
                        // The tip shows only when the list is non-empty, and the height change
                        // tells the form to lay out again.
                        present(uploadData.list.isNotEmpty())
                        this@FormStoreRecommendationViewModel.onViewHeightChange()
                    }
                }

                searchCallback?.invoke(SearchStatus.FINISH, isError, uploadData, exp)
            }
        }

    }

    override fun onLbsFailedWithDetail(code: LocErrorDesc, reason: String) {
        // A location failure ends the search the same way as a null location, with the error flag
        // false.
        isSearching = false
        searchCallback?.invoke(
            SearchStatus.FINISH,
            false,
            RespData(null, mapOf()),
            null
        )
    }

    override fun search() {
        beginSearch()
    }

    override fun listenSearchStatus(callback: ((status: SearchStatus, hasError: Boolean, uploadData: RespData?, e: Exception?) -> Unit)?) {
        searchCallback = callback
        // A listener added mid-search gets SEARCHING at once; passing null detaches it.
        if (callback != null && isSearching) {
            callback.invoke(SearchStatus.SEARCHING, false, null, null)
        }
    }
}
