/*
 * Backs a form control where the user types a store name or picks one from a search picker,
 * keeping the typed text, the confirmed query result, the chosen store and the paged search list
 * in step with the FormStoreInput view. viewDidLoad configures the view and creates the
 * StoreQuery, so search and cancelSearch do nothing before it runs. While displayed, it runs
 * continuous location updates, which stop on the onBackground event and restart on onForeground,
 * and passes each fix to a picker subscribed through StoreInputPickerChannel. Confirming a store
 * or typing pushes a JSON location payload into the associated control. release removes observers,
 * stops location, unsubscribes and cancels any pending query.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.content.Context
import com.google.gson.Gson
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.FormViewModel
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.bean.ViewBean
import com.ixrenix.apaas.base.component.util.ColorUtil
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.base.component.vm.FormViewType
import com.ixrenix.apaas.engine.bizuiengine.category.PageDataVMSet
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ConstraintCheckProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.lbs.LbsOption
import com.ixrenix.apaas.lbs.QuaroraLBSService
import com.ixrenix.apaas.lbs.listener.OnLocationResultListener
import com.ixrenix.apaas.lbs.location.LocationValue
import com.ixrenix.apaas.servicese.truetime.TrueTime
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.GlobalObservable
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.vm.model.widget.FormStoreInputBean
import com.ixrenix.apaas.vm.protocol.BluePrintContent
import com.ixrenix.apaas.vm.protocol.BluePrintContentProtocol
import com.ixrenix.apaas.vm.protocol.BluePrintTextContent
import com.ixrenix.apaas.vm.protocol.TextAlign
import com.ixrenix.apaas.vm.protocol.TextContentCtrl
import com.ixrenix.apaas.vm.scene.storeinput.StoreQuery
import com.ixrenix.apaas.widget.view.storeinput.FormStoreInput
import com.ixrenix.apaas.widget.view.storeinput.FormStoreInputCallback
import com.ixrenix.apaas.widget.view.storeinput.QueryResult
import com.ixrenix.apaas.widget.view.storeinput.StoreInfo
import com.ixrenix.apaas.widget.view.storeinput.StoreInputPickerCallback
import com.ixrenix.apaas.widget.view.storeinput.StoreInputPickerChannel
import kotlin.math.max
import kotlin.math.min

/**
 * 门店输入控件ViewModel
 *
 */
open class FormStoreInputViewModel : FormControlViewModel(), SimpleValueProtocol, ConstraintCheckProtocol,
    BluePrintContentProtocol, TextContentCtrl, StoreInputPickerCallback, FormStoreInputCallback,
    OnLocationResultListener {
    // -- ctrl info --
    private val model: FormStoreInputBean get() = super.model as FormStoreInputBean
    /**
     * Result confirmed in the picker; its location feeds fetchValue "all" and is the second choice
     * for the association payload. Cleared by updateValue.
     */
    private var queryResult: QueryResult? = null
    /**
     * Store confirmed in the picker; set to null whenever text is typed or the value is set from
     * outside, so it only reflects the latest pick.
     */
    private var currentPoi: StoreInfo? = null
    /**
     * Latest location fix, seeded from the cache in viewWillDisplay and replaced by each non-null
     * onLocationResult; may stay null.
     */
    private var currentLocation: LocationValue? = null
    /**
     * Search results gathered across pages and offered back to the picker as a cache; cleared on
     * confirm and on updateValue.
     */
    private val currentStoreInfoList: MutableList<StoreInfo> = mutableListOf()
    private var storeQuery: StoreQuery? = null
    /**
     * Set by the picker to receive every non-null location fix; dropped in release.
     */
    private var listenLocationChangedCallback: StoreInputPickerCallback.ListenLocationChangedCallback? = null
    /**
     * Null until a query result has been confirmed.
     */
    private val queryLocation: LocationValue?
        get() {
            return queryResult?.location
        }

    public override fun clone(): Any {
        return super.clone()
    }

    // -- init --
    override fun setModel(model: ControlBean) {
        super.setModel(model)
        // A null or empty model value starts the control as an empty string.
        this.textValue = if (model.value.isNullOrEmpty()) "" else model.value
    }

    override fun initView(context: Context): FormViewBehavior<*> {
        return FormStoreInput(context, mode, 0, super.model as ViewBean)
    }

    override fun getFormViewType(): FormViewType {
        return FormViewType.Input
    }

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>?) {
        // The stored value is resolved here so the refresh at the end of this method shows the
        // resolved text.
        textValue = parseLogicExpressionNoException(textValue)
        // If the behavior is not a FormStoreInput the view setup is skipped, but storeQuery is
        // still created.
        val formViewInput = formViewBehavior as? FormStoreInput

        if (formViewInput != null) {
            formViewInput.setTitle(title)
            formViewInput.setReadonly(this.isReadonly)
            formViewInput.setRequired(isRequired)
            // An empty placeholder falls back to a fixed default text; either one goes through
            // translate.
            formViewInput.setPlaceholder((if (placeholder.isNullOrEmpty()) "请输入或者选择" else placeholder).translate())
            formViewInput.setContentColor(model.color)
            formViewInput.setBackgroundColor(ColorUtil.parseColor(getBackGroundColor(), 0))
            formViewInput.setFontSize(model.fontSize)
            formViewInput.setFontWeight(model.fontWeight == "bold")
            // Registering as observer and callback routes view edits back through onViewDataChange
            // and textChange.
            formViewInput.viewObservable = this
            formViewInput.callback = this
            formViewInput.refresh(FormViewData(textValue))
        }
        this.storeQuery = StoreQuery(this.model.url, 0)

    }

    override var fontSize: Int = 14

    override var alignment: TextAlign = TextAlign.Left

    // -- life --
    override fun viewWillDisplay() {
        super.viewWillDisplay()
        // Seeding from the cache lets getCurrentLocation return a value before the first live fix
        // arrives.
        currentLocation = QuaroraLBSService.getLocationCache(
            ApplicationContext.context, LbsOption()
        )
        doLocation()
        // Both observers are registered with this as owner so release can remove them in one call.
        GlobalObservable.addObserver(this, "onForeground") {
            doLocation()
        }
        GlobalObservable.addObserver(this, "onBackground") {
            stopLocation()
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun release() {
        super.release()
        // Observers go first so a late onForeground event cannot restart location after
        // stopLocation.
        GlobalObservable.deleteObserverWithObserver(this)
        stopLocation()
        // Clears the channel subscription made in willEnterPickerView.
        StoreInputPickerChannel.subscribe(null)
        this.listenLocationChangedCallback = null
        storeQuery?.cancel()
    }

    // -- updateData --
    override fun onViewDataChange(formViewData: FormViewData<*>) {
        textValue = formViewData.value.toString()
    }

    // -- protocol --
    override var textValue: String? = null
    /**
     * An outside value clears all pick state so fetchValue and the association never report a
     * stale store; unlike confirm, it does not call valueWillChange or valueDidChange.
     */
    override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {
        currentPoi = null
        queryResult = null
        currentStoreInfoList.clear()
        updateView(value?.toString() ?: "")
    }

    override fun fetchValue(propertyMixture: GetterPropertyMixture?): String? {
        // Example: component "all" gives JSON with text, a location block taken from queryResult
        // with empty strings when none was confirmed, and the chosen store's map or an empty map;
        // "text", an unknown component or a null mixture all return textValue.
        return when (propertyMixture?.component ?: "") {
            "text" -> textValue
            "all" -> Gson().toJson(
                mutableMapOf(
                    "text" to (textValue ?: ""), "location" to mutableMapOf(
                        "address" to (queryLocation?.address ?: ""),
                        "latitude" to (queryLocation?.latitude?.toString() ?: ""),
                        "longitude" to (queryLocation?.longitude?.toString() ?: ""),
                        "poiname" to (queryLocation?.poiname ?: "")
                    ), "poi" to (currentPoi?.map ?: mapOf())
                )
            )

            else -> textValue
        }
    }

    override fun setCheckResult(isLegal: Boolean, msg: String?) {
        behavior?.refreshViewAfterValidate(isLegal, msg)
    }

    override fun printContent(limitCharNumber: Int): List<BluePrintContent> {
        val list = mutableListOf<BluePrintContent>()
        // Prints a single "title : text" line, with an empty text when there is no value.
        list.add(BluePrintTextContent(super.model.title + " : " + (textValue ?: "")))
        return list
    }

    // -- InfoCtrl --

    override fun getProperty(propertyName: String): String? {
        return when (propertyName) {
            "title" -> (behavior as? FormStoreInput)?.titleView?.title
            else -> super.getProperty(propertyName)
        }
    }

    override fun setProperty(key: String?, value: String?) {
        // The base class handles the key first; title and title color are then also forwarded to
        // the view.
        super.setProperty(key, value)
        when (key) {
            "titlecolor" -> setTitlecolor(value)
            "title" -> setTitle(value ?: "")
        }
    }

    private fun setTitlecolor(titlecolor: String?) {
        (behavior as? FormStoreInput)?.setTitlecolor(titlecolor)
    }

    private fun setTitle(title: String) {
        (behavior as? FormStoreInput)?.let {
            it.setTitle(title)
        }
    }

    // -- interface --

    override fun textChange(text: String) {
        textValue = text
        // Typing means the text no longer matches a picked store, so the association falls back to
        // the query location or the current location.
        currentPoi = null
        updateAssociationAddressView()
    }

    override fun willEnterPickerView() {
        // The picker reaches this view model through the channel from here until release.
        StoreInputPickerChannel.subscribe(this)
    }

    override fun getCacheConfirmInfo(): Triple<QueryResult, String, StoreInfo>?
        {
            // A cache is offered only when the result, the text and the store are all present.
            return if (queryResult == null || textValue == null || currentPoi == null) {
                null
            } else {
                Triple(queryResult!!, textValue!!, currentPoi!!)
            }
        }

    override fun getCacheQueryList(): List<StoreInfo>?
        {
            // Returns null rather than an empty list when no page has been loaded.
            return if (currentStoreInfoList.isEmpty()) {
                null
            } else {
                currentStoreInfoList
            }
        }

    override fun clearCacheConfirmInfo() {
    }

    override fun confirm(result: QueryResult?, storeName: String?, storeInfo: StoreInfo?) {
        // valueWillChange runs before any state changes and valueDidChange only after the view,
        // validation and association are updated.
        valueWillChange()
        queryResult = result
        currentPoi = storeInfo
        // The picker is done, so the page cache is dropped and the next picker session starts
        // without cached pages.
        currentStoreInfoList.clear()
        updateView(storeName ?: "")
        constraintCheck(null)
        updateAssociationAddressView()
        valueDidChange()
    }

    override fun search(
        searchText: String,
        location: LocationValue,
        pageIndex: Int,
        completeHandler: (Boolean, QueryResult) -> Unit
    ) {
        // The model distance is read in kilometres and clamped to 5..10: "7.8" becomes 7 and gives
        // "7000", "20" gives "10000", "2" or an unreadable value gives "5000".
        var km = (model.distance.orEmpty().toFloatOrNull()?.toInt() ?: 5)
        km = max(min(km, 10), 5)
        val distance = (km * 1000).toString()
        // Requests 20 stores per page around the given location.
        storeQuery?.go(
            searchText, pageIndex, 20, location.longitude.toString(), location.latitude.toString(), distance
        ) { isError, searchName, storeInfoList ->
            val result = QueryResult(
                searchName, location, pageIndex, storeInfoList
            )
            // On error the cached list stays untouched; the handler still receives the result.
            if (!isError) {
                // Page 0 or 1 starts a new list, later pages append to it.
                if (pageIndex <= 1) {
                    currentStoreInfoList.clear()
                }
                currentStoreInfoList.addAll(result.list)
            }
            completeHandler(isError, result)
        }
    }

    override fun cancelSearch() {
        storeQuery?.cancel()
    }

    // -- tools --
    private fun updateView(value: String) {
        textValue = value
        behavior?.refresh(FormViewData(textValue))
        // Each value change is validated immediately and the outcome shown on the view.
        val result = ctrlConstraintCheck(null)
        setCheckResult(result.isTrue, result.message)
    }

    private fun updateAssociationAddressView() {
        val associationControlCode = model.association
        // No association code means there is no linked control to update.
        if (associationControlCode.isEmpty()) return
        // Takes the first view model with the matching code; returns when there is no page set or
        // no match.
        val vm = (getFormViewModelCallback()?.getPageDataVMSet() as? PageDataVMSet)?.readVM {
            it.firstOrNull { vm ->
                (vm as? FormViewModel)?.code == associationControlCode
            }
        } ?: return
        var value = ""
        // The fallback address is a fixed text when the location has none, and the timestamp comes
        // from TrueTime.
        if (currentPoi == null) {
            // Without a chosen store, fall back to the current location
            val map = mutableMapOf<String, String>()
            map["location"] = "${currentLocation?.latitude},${currentLocation?.longitude}"
            map["address"] = currentLocation?.address ?: "当前定位地址"
            val info = StoreInfo(map)
            value = Gson().toJson(
                mutableMapOf(
                    "address" to info.address, "latitude" to info.latitude, "longitude" to info.longitude,
                    "poiname" to info.name, "timestamp" to TrueTime.getTrueTime()
                )
            )
        }
        // Precedence is chosen store, then query location, then the current-location fallback;
        // only the query location carries its own timestamp.
        if (currentPoi != null) {
            value = Gson().toJson(
                mutableMapOf(
                    "address" to (currentPoi!!.address), "latitude" to (currentPoi!!.latitude), "longitude" to (currentPoi!!.longitude), "poiname" to currentPoi!!.name, "timestamp" to TrueTime.getTrueTime()
                )
            )
        } else if (queryLocation != null) {
            value = Gson().toJson(
                mutableMapOf(
                    "address" to (queryLocation!!.address), "latitude" to (queryLocation!!.latitude), "longitude" to (queryLocation!!.longitude), "poiname" to queryLocation!!.poiname, "timestamp" to queryLocation!!.timestamp
                )
            )
        }
        // Targets that don't implement SimpleValueProtocol are left unchanged.
        if (vm is SimpleValueProtocol) {
            vm.updateValue(value, null)
        }
    }

    // -- LocationPicker --
    override fun listenLocationChanged(callback: StoreInputPickerCallback.ListenLocationChangedCallback?) {
        this.listenLocationChangedCallback = callback
    }

    override fun getCurrentLocation(): LocationValue? {
        return currentLocation
    }

    override fun refreshLocation() {
        // Stopping first avoids a second running request for this listener.
        stopLocation()
        doLocation()
    }

    private fun doLocation() {
        // Requests a fix every 5000 ms in consecutive mode, tagged with a scene label.
        QuaroraLBSService.doLocation(
            ApplicationContext.context, LbsOption().setLbsInterval(5000).setConsecutiveMode(true)
                .setScene("终端输入控件"), this
        )
    }

    private fun stopLocation() {
        QuaroraLBSService.stopInsByOnLocationResultListener(this)
    }

    override fun onLocationResult(locationInfo: LocationValue?) {
        // A null result keeps the previous fix and does not notify the picker.
        if (locationInfo == null) {
            return
        }
        currentLocation = locationInfo
        listenLocationChangedCallback?.locationChanged(locationInfo)
    }
}
