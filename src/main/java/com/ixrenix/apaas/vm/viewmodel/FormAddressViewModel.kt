/*
 * Holds one address for a form control and moves it between the model's stored value, the
 * on-screen view, the device location service, two picker activities and the form engine's get/set
 * calls. The model's displayMode picks either a map view or a text view, and every path writes the
 * shared `currentAddress` field. `fetchLocation` parses incoming values into that field.
 * `packUpValue` turns it back into JSON or single fields through the `AddressValue` or
 * `SubAddrValue` snapshots, depending on `markRegion`. `regionId` sits beside the address: the
 * region table lookup or the parsed JSON fills it, and the snapshots read it when packing.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.bean.ViewBean
import com.ixrenix.apaas.base.component.layout.FormLayoutSetting
import com.ixrenix.apaas.base.component.layout.YogaLayoutS
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.base.component.view.ValidateResult
import com.ixrenix.apaas.base.component.vm.FormViewType
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ConstraintCheckProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.engine.persistence.OfflineData
import com.ixrenix.apaas.lbs.LbsOption
import com.ixrenix.apaas.lbs.QuaroraLBSService
import com.ixrenix.apaas.lbs.listener.OnLocationResultListener
import com.ixrenix.apaas.lbs.location.LocationValue
import com.ixrenix.apaas.lbs.map.QuaroraLocationActivity
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.vm.model.widget.FormAddressBean
import com.ixrenix.apaas.vm.model.widget.FormLayoutBean
import com.ixrenix.apaas.vm.model.widget.FormPanelBean
import com.ixrenix.apaas.widget.util.RemoveDuplicateUtil
import com.ixrenix.apaas.widget.view.address.AddressPickerActivity
import com.ixrenix.apaas.widget.view.address.AddressPickerCallback
import com.ixrenix.apaas.widget.view.address.FormAddress
import com.ixrenix.apaas.widget.view.address.FormAddressCallback
import com.ixrenix.apaas.widget.view.address.FormMapAddress
import com.ixrenix.apaas.widget.view.address.FormMapAddressCallback
import java.io.Serializable
import kotlin.reflect.full.memberProperties

/**
 * Registers itself as the location listener, so the location service reports results to
 * `onLocationResult` on this same instance; `updateView(component, value)` and `release`
 * unregister it.
 */
class FormAddressViewModel : FormControlViewModel(), SimpleValueProtocol,
    ConstraintCheckProtocol, OnLocationResultListener {
    /**
     * The single working value of the control; null means no address, and `packUpValue` then
     * returns "" for every component.
     */
    private var currentAddress: LocationValue? = null
    /**
     * True unless the model's autoLocate is exactly "0", so a missing setting turns auto-location
     * on; a middle/clear confirm in the picker turns it off for later displays and picker
     * launches.
     */
    private var isAutoLocate = false
    var oriDataHasPhoneNumber = false // 已经配置了手机号属性
    var oriDataHasSignboard = false // 已经配置了招牌属性
    /**
     * Filled by `requestRegionData` (first matching row's regionid, or "" on no match) or by a
     * "regionid" key in parsed JSON; the snapshot classes read it rather than the address object's
     * own region id.
     */
    private var regionId: String? = null
    /**
     * Makes the first `onEditTextChanged` call a no-op, treating it as the view's initial fill
     * rather than user typing.
     */
    private var isInit: Boolean = true
    /**
     * Computed once from `getMode()` at construction; `setCustomMode` recomputes it whenever the
     * model or mode changes.
     */
    private var trueMode: String? = getMode()

    /**
     * Only widens `clone` to public; copying is whatever the superclass does.
     */
    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * Unchecked cast, so any model that is not a `FormAddressBean` throws `ClassCastException` on
     * first access.
     */
    private val theModel: FormAddressBean
        get() = model as FormAddressBean

    override fun setModel(model: ControlBean?) {
        super.setModel(model)
        // Uses `model` as a `FormAddressBean` directly, so a null or other model fails here.
        this.isAutoLocate = "0" != (model as FormAddressBean).autoLocate
        setCustomMode()
    }

    override fun setMode(mode: String?) {
        super.setMode(mode)
        setCustomMode()
    }

    /**
     * Example: mode "grid" gives trueMode "compact_basic" and forces the control read-only; "card"
     * passes through unchanged. This method only ever sets read-only to true and never back to
     * false.
     */
    private fun setCustomMode() {
        trueMode = getMode()
        //grid和basic模式都按紧凑模式处理
        if(getMode() == "grid" || getMode() == "basic"){
            trueMode = "compact_basic"
        }
        if(trueMode == "compact_basic"){
            this.setReadonly(true)
        }
    }

    /**
     * Runs only under a horizontal layout or panel parent. When every sizing hint is unset, the
     * control gets flex "1" on both the model and the layout params, so it fills the row's free
     * space.
     */
    override fun layoutParamConfig(context: Context): YogaLayoutS.LayoutParams {
        val param = super.layoutParamConfig(context)
        val formLayoutSetting = FormLayoutSetting(param, context)
        if ("layout" == getParentModel().type || "panel" == getParentModel().type) {
            if (("layout" == getParentModel().type && getParentModel().controlBean is FormLayoutBean && "horizontal" == (getParentModel().controlBean as FormLayoutBean).flexDirection)||
                ("panel" == getParentModel().type && getParentModel().controlBean is FormPanelBean && "horizontal" == (getParentModel().controlBean as FormPanelBean).flexDirection)
            ) {
                val flex = theModel.flex
                // 如果设置了flex为0，并且resizer/width不为0，不用手动设置flex为1
                val flexVaule = flex.isNullOrBlank() || "0" == theModel.flex
                val flexShrink = theModel.flexShrink.isNullOrBlank()
                val flexBasis = theModel.flexBasis.isNullOrBlank()
                val flexGrow = theModel.flexGrow.isNullOrBlank()
                val width = theModel.width.isNullOrBlank() || "0" == theModel.width

                // Example: flex "0", width "", and blank shrink/basis/grow become flex "1"; width
                // "120" or flexGrow "2" leaves everything as configured.
                if (flexVaule && flexShrink && flexBasis && flexGrow && width) {
                    theModel.flex = "1"
                    formLayoutSetting.setFlex("1")
                }
            }
        }
        return param
    }

    /**
     * displayMode "map" builds the map view; any other value builds the text view in the adjusted
     * mode from `setCustomMode`.
     */
    override fun initView(context: Context): FormViewBehavior<*> {
        return if ("map" == theModel.displayMode) {
            FormMapAddress(context)
        } else FormAddress(context, trueMode, 1, (model as ViewBean))
    }

    override fun getFormViewType(): FormViewType = FormViewType.Input


    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>?) {
        super.viewDidLoad(formViewBehavior)
        // Parses the model's stored value only when nothing is loaded yet, so a value pushed in
        // through `updateValue` before the view existed is not overwritten.
        if (currentAddress == null) {
            currentAddress = fetchLocation(theModel.value)
        }
        if (formViewBehavior is FormAddress) {
            // A non-blank color wins over textColor.
            if (theModel.color.isNullOrBlank()) {
                formViewBehavior.setContentColor(theModel.textColor)
            } else {
                formViewBehavior.setContentColor(theModel.color)
            }
            formViewBehavior.viewObservable = this
            formViewBehavior.setTitle(title)
            formViewBehavior.setRequired(isRequired)
            formViewBehavior.setReadonly(isReadonly)
            // Both flags are true only for the exact string "1".
            formViewBehavior.addressEditable = "1" == theModel.addreditable
            formViewBehavior.setFontSize(theModel.fontSize)
            formViewBehavior.setHint(theModel.placeholder)
            formViewBehavior.regionMark = "1" == theModel.markRegion
            formViewBehavior.callback = (object : FormAddressCallback {
                override fun onClick(view: FormAddress?) {
                    // Tapping the view opens either the picker or the location activity; see
                    // `switchToMapActivity`.
                    switchToMapActivity()
                }

                override fun onAddressUpdate(address: LocationValue?) {
                    // Brackets the assignment with the will/did-change hooks so the engine sees
                    // the old and new value around the change.
                    valueWillChange()
                    currentAddress = address
                    valueDidChange()
                }

                // After the first swallowed call, typed text updates the address in place. With no
                // address yet, it only creates one from the text and returns, with no relayout or
                // validation. With markRegion "1", the text is the detail part and the full
                // address is rebuilt from province, city without province text, district and
                // detail. Example: province "P", city "PCity", district "D", text "X" gives
                // "PCityDX".
                override fun onEditTextChanged(address: String) {
                    if (isInit) {
                        isInit = false
                    } else {
                        if (currentAddress == null) {
                            currentAddress = LocationValue(address)
                            return
                        }
                        if ("1" == theModel.markRegion) {
                            currentAddress?.detailaddr = address
                            currentAddress?.let {
                                it.address =
                                    (currentAddress?.province ?: "") + ((currentAddress?.city
                                        ?: "").replace(
                                            currentAddress?.province ?: "", ""
                                        )) + (currentAddress?.district
                                        ?: "") + (currentAddress?.detailaddr ?: "")
                            }
                        } else {
                            currentAddress?.address = address
                        }
                        // Relayout comes before validation so the error text that `setCheckResult`
                        // shows is measured too.
                        markYogaDirty()
                        val result = ctrlConstraintCheck(null)
                        setCheckResult(result.isTrue, result.message)
                    }
                }
            })
            // Pushes the loaded address into the freshly wired view.
            formViewBehavior.refresh(FormViewData(currentAddress))
            markYogaDirty()
        }
        if (formViewBehavior is FormMapAddress) {
            formViewBehavior.setAddressCallback(object : FormMapAddressCallback {
                override fun onAddressChange(address: LocationValue) {
                    valueWillChange()
                    // Updates only the `regionId` field; the region id is not written onto this
                    // address here.
                    requestRegionData(
                        address.district ?: "",
                        address.province ?: ""
                    )
                    // Strips the POI name from the detail text so it is not shown twice.
                    address.detailaddr = RemoveDuplicateUtil.removeDuplicate(
                        address.detailaddr ?: "",
                        address.poiname ?: ""
                    )
                    address.mapType = QuaroraLBSService.getCurrentLocationType()
                    currentAddress = address
                    valueDidChange()
                }
            })
            formViewBehavior.refresh(FormViewData(currentAddress))
        }
    }


    /**
     * Acts only on the first display, and only tries to locate when auto-locate is on.
     */
    override fun viewWillDisplay() {
        if (isViewDisplay) {
            return
        }
        if (isAutoLocate) {
            autoLocation()
        }
    }

    /**
     * A missing component is treated like "value", and a null value becomes "", which
     * `fetchLocation` turns into a null address.
     */
    override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {
        var componentStr = propertyMixture?.component ?: ""
        updateView(componentStr, value ?: "")
    }

    /**
     * Returns the full JSON for an empty component, otherwise that single field; unknown
     * components give "".
     */
    override fun fetchValue(propertyMixture: GetterPropertyMixture?): String? {
        if (TextUtils.isEmpty(propertyMixture?.component)) {
            return packUpValue("value")
        }
        return propertyMixture?.component?.let { packUpValue(it) }
    }

    override fun setCheckResult(isLegal: Boolean, msg: String?) {
        // Does nothing until a view exists.
        behavior?:return
        behavior?.refreshViewAfterValidate(isLegal, msg)
        // 控件校验时提示信息变化，需要markDirty，触发yoga计算布局
        markYogaDirty()
    }

    /**
     * Reads the title back from the text view's title view; with the map view this returns null.
     */
    override fun getProperty(key: String?): String? {
        if ("title" == key) {
            return if (behavior is FormAddress) {
                (behavior as FormAddress).titleView?.title
            } else null
        }
        return super.getProperty(key)
    }


    override fun setProperty(key: String?, value: String?) {
        // Lets the superclass store the property first, then mirrors title, title color and
        // content color onto the text view only.
        super.setProperty(key, value)
        when (key) {
            "title" -> setTitle(value ?: "")
            "titlecolor" -> setTitlecolor(value)
            "color" -> if (behavior !is FormMapAddress && behavior is FormAddress) (behavior as FormAddress).setContentColor(
                value ?: ""
            )
        }
    }

    private fun setTitle(title: String) {
        (behavior as? FormAddress)?.setTitle(title)
    }

    private fun setTitlecolor(titlecolor: String?) {
        (behavior as? FormAddress)?.setTitlecolor(titlecolor)
    }


    /**
     * Skipped for read-only controls or when address text already exists. The request is
     * asynchronous and its result arrives at `onLocationResult`.
     */
    private fun autoLocation() {
        if (isReadonly) {
            return
        }
        if (currentAddress != null && !TextUtils.isEmpty(currentAddress!!.address)) {
            return
        }
        // The scene label is passed as-is to the location service.
        val option = LbsOption().setScene("地址控件")
        QuaroraLBSService.doLocation(
            ApplicationContext.getContext(),
            option,
            this
        )
    }

    /**
     * Applies the fix only if there is still no address text, so text entered while locating is
     * kept. `currentAddress` becomes the same object the service passed in, so the edits below
     * change that object too.
     */
    override fun onLocationResult(locationValue: LocationValue) {
        if (currentAddress == null || TextUtils.isEmpty(currentAddress!!.address)) {
            currentAddress = locationValue
            currentAddress!!.mapType = QuaroraLBSService.getCurrentLocationType()
            currentAddress?.let {
                it.address = RemoveDuplicateUtil.removeDuplicate(
                    currentAddress?.address ?: "",
                    currentAddress?.poiname ?: ""
                )
            }
            currentAddress?.let {
                it.detailaddr = RemoveDuplicateUtil.removeDuplicate(
                    currentAddress?.detailaddr ?: "",
                    currentAddress?.poiname ?: ""
                )
            }
            val district = locationValue.district ?: ""
            val province = locationValue.province ?: ""
            // The region lookup must run before the next line reads `regionId`, otherwise the
            // address would take a stale id.
            requestRegionData(district, province)
            currentAddress?.regionid = regionId ?: ""
            // Fires the model's value-change event directly rather than going through the
            // will/did-change hooks, then refreshes the text view and revalidates.
            execEvent2(model.onValueChangeEvent)
            updateView()
        }
    }

    /**
     * The title for the message comes from the text view when present, else the control's title.
     * Region mode requires detailaddr and plain mode requires address. Example: required,
     * markRegion "1", address "X", detailaddr "" fails with the title plus the translated
     * "required" text. Controls that are not required always pass.
     */
    override fun ctrlConstraintCheck(context: GetterMixture?): ValidateResult {
        var title = title
        if (behavior != null) {
            if (behavior is FormAddress) {
                title = (behavior as FormAddress).titleView.title
            } else if (behavior is FormMapAddress) {
            }
        }
        if ("1" == theModel.markRegion) {
            if (isRequiredControl()) {
                if (currentAddress == null || TextUtils.isEmpty(currentAddress!!.detailaddr)) {
                    return ValidateResult(
                        false,
                        title + translate("是必填项")
                    )
                }
            }
            return ValidateResult.right()
        } else {
            if (isRequiredControl()) {
                if (currentAddress == null || TextUtils.isEmpty(currentAddress!!.address)) {
                    return ValidateResult(
                        false,
                        title + translate("是必填项")
                    )
                }
            }
            return ValidateResult.right()
        }

    }

    /**
     * Picks the snapshot class by markRegion, then answers either the whole value as JSON or one
     * named field. Empty address text makes every component "", JSON included. For "coordinate",
     * zero coordinates become empty strings, so an unplaced address yields "|".
     */
    private fun packUpValue(componentStr: String): String? {
        var componentStr = componentStr
        if (currentAddress == null) return ""
        if ("1" == theModel.markRegion) {
            // 打包的时候返回的是区域化之后的数据
            val addressValue = AddressValue(currentAddress!!)
            // For service-provided addresses, phone number and signboard are hidden: renaming the
            // component to "" sends it to the else branch, which returns "".
            if (currentAddress?.fromService == "1" && (componentStr=="phonenumber" || componentStr=="signboard")) {
                componentStr = ""
            }
            if (TextUtils.isEmpty(addressValue.address)) return ""
            when (componentStr) {
                "value" -> {
                    // The JSON keys are the snapshot's property names, read by reflection in
                    // `removeFieldsDynamic`.
                    return if (currentAddress?.fromService == "1") {
                        val gson1 = Gson()
                        gson1.toJson(
                            removeFieldsDynamic(
                                addressValue,
                                "phonenumber",
                                "signboard"
                            )
                        )
                    } else {
                        // Phone number and signboard stay in the JSON only if the parsed input
                        // carried them; passing "" removes nothing because no property has an
                        // empty name.
                        val gson1 = Gson()
                        gson1.toJson(
                            removeFieldsDynamic(
                                addressValue,
                                if (oriDataHasPhoneNumber) "" else "phonenumber",
                                if (oriDataHasSignboard) "" else "signboard"
                            )
                        )
                    }
                }
                "address" -> return if (addressValue == null) "" else addressValue.address
                "latitude" -> return addressValue.latitude
                "longitude" -> return addressValue.longitude
                "poiname" -> return addressValue.poiname
                "regionid" -> return addressValue.regionid
                "country" -> return addressValue.country
                "province" -> return addressValue.province
                "city" -> return addressValue.city
                "district" -> return addressValue.district
                "street" -> return addressValue.street
                "number" -> return addressValue.number
                "detailaddr" -> return addressValue.detailaddr
                "poiid" -> return currentAddress?.poiid
                "poitypename" -> return currentAddress?.poitypename
                "poitypecode" -> return currentAddress?.poitypecode
                "phonenumber" -> return currentAddress?.phonenumber
                "signboard" -> return currentAddress?.signboard
                "coordinate" -> return addressValue.latitude + "|" + addressValue.longitude
                "maptype" -> return addressValue.maptype
                else -> return ""
            }
        } else {
            // 打包的时候返回的是非区域化的数据
            val addressValue = SubAddrValue(currentAddress!!)
            // Same hiding rule as the region branch; this branch differs only in using
            // `SubAddrValue`, which copies the region fields unchanged.
            if (currentAddress?.fromService == "1" && (componentStr=="phonenumber" || componentStr=="signboard")) {
                componentStr = ""
            }
            if (TextUtils.isEmpty(addressValue.address)) return ""
            when (componentStr) {
                "value" -> {
                    // Same JSON rules as the region branch, built from the `SubAddrValue`
                    // snapshot.
                    return if (currentAddress?.fromService == "1") {
                        val gson1 = Gson()
                        gson1.toJson(
                            removeFieldsDynamic(
                                addressValue,
                                "phonenumber",
                                "signboard"
                            )
                        )
                    } else {
                        val gson1 = Gson()
                        gson1.toJson(
                            removeFieldsDynamic(
                                addressValue,
                                if (oriDataHasPhoneNumber) "" else "phonenumber",
                                if (oriDataHasSignboard) "" else "signboard"
                            )
                        )
                    }
                }
                "address" -> return if (addressValue == null) "" else addressValue.address
                "latitude" -> return addressValue.latitude
                "longitude" -> return addressValue.longitude
                "poiname" -> return addressValue.poiname
                "regionid" -> return addressValue.regionid
                "country" -> return addressValue.country
                "province" -> return addressValue.province
                "city" -> return addressValue.city
                "district" -> return addressValue.district
                "street" -> return addressValue.street
                "number" -> return addressValue.number
                "detailaddr" -> return addressValue.detailaddr
                "poiid" -> return currentAddress?.poiid
                "poitypename" -> return currentAddress?.poitypename
                "poitypecode" -> return currentAddress?.poitypecode
                "phonenumber" -> return currentAddress?.phonenumber
                "signboard" -> return currentAddress?.signboard
                "coordinate" -> return addressValue.latitude + "|" + addressValue.longitude
                "maptype" -> return addressValue.maptype
                else -> return ""
            }
        }
    }


    /**
     * Cancels any pending location request first, so a late fix cannot replace a value set from
     * outside. "address" wraps the plain text in a location with zero coordinates. "" and "value"
     * parse the value as JSON or text. Any other component is ignored.
     */
    private fun updateView(component: String, value: Any) {
        QuaroraLBSService.stopInsByOnLocationResultListener(this)
        when (component) {
            "address" -> {
                currentAddress = fetchLocation(
                    LocationValue(
                        value.toString(),
                        "",
                        0.0,
                        0.0
                    )
                )
                updateViewFromData()
            }
            "" , "value" -> {
                currentAddress = fetchLocation(value)
                updateViewFromData()
            }
        }
    }

    /**
     * Returns null for a null or empty value. A `LocationValue` is returned as-is, after copying
     * its address into detailaddr in region mode. A JSON string yields a new location. Text that
     * does not parse becomes address and detailaddr with zero coordinates. Any other non-empty
     * object gives an empty location with fromService "0".
     */
    private fun fetchLocation(data: Any?): LocationValue? {
        if (TextUtils.isEmpty(data?.toString())) {
            return null
        }
        val locationInfo = LocationValue(0.0, 0.0, "")
        locationInfo.fromService = "0"
        if (data != null && data is LocationValue) {
            if ("1" == theModel.markRegion) {
                data.detailaddr = data.address
            }
            return data
        }
        if (data is String && !TextUtils.isEmpty(data)) {
            try {
                val gson = Gson()
                val jsonObject = gson.fromJson(data, JsonObject::class.java)
                // `asString` on a non-primitive element throws, which lands in the catch below.
                val address = if (jsonObject.has("address")) jsonObject["address"].asString else ""
                val latitude =
                    if (jsonObject.has("latitude")) jsonObject["latitude"].asString else ""
                val longitude =
                    if (jsonObject.has("longitude")) jsonObject["longitude"].asString else ""
                var poiname = if (jsonObject.has("poiname")) jsonObject["poiname"].asString else ""
                var latitudeValue = 0.0
                var longitudeValue = 0.0
                // Empty values and the literal text "undefined" are treated as missing, leaving
                // the coordinate at 0.0.
                if (!TextUtils.isEmpty(latitude) && latitude != "undefined") {
                    latitudeValue = SafeParser.safeToDouble(latitude)
                }
                if (!TextUtils.isEmpty(longitude) && longitude != "undefined") {
                    longitudeValue = SafeParser.safeToDouble(longitude)
                }
                if (TextUtils.isEmpty(poiname) || poiname == "undefined") {
                    poiname = ""
                }
                locationInfo.latitude = latitudeValue
                locationInfo.longitude = longitudeValue
                locationInfo.address = if (TextUtils.isEmpty(address)) "" else address
                locationInfo.poiname = poiname
                if (jsonObject.has("regionid")) {
                    // Sets the shared `regionId`, not a field of the parsed location.
                    regionId = jsonObject["regionid"].asString
                }
                if (jsonObject.has("country")) {
                    locationInfo.country = jsonObject["country"].asString
                }
                if (jsonObject.has("province")) {
                    locationInfo.province = jsonObject["province"].asString
                }
                if (jsonObject.has("city")) {
                    locationInfo.city = jsonObject["city"].asString
                }
                // Accepts district only as a primitive, so an object or array district is skipped
                // rather than aborting the parse.
                if (jsonObject.has("district") && jsonObject["district"].isJsonPrimitive) {
                    locationInfo.district = jsonObject["district"].asString
                }
                if (jsonObject.has("detailaddr")) {
                    locationInfo.detailaddr = jsonObject["detailaddr"].asString
                } else if ("1" == theModel.markRegion) {
                    locationInfo.detailaddr = locationInfo.address
                }
                if (jsonObject.has("poiid")) {
                    locationInfo.poiid = jsonObject["poiid"].asString
                }
                if (jsonObject.has("poitypename")) {
                    locationInfo.poitypename = jsonObject["poitypename"].asString
                }
                if (jsonObject.has("poitypecode")) {
                    locationInfo.poitypecode = jsonObject["poitypecode"].asString
                }
                if (jsonObject.has("phonenumber")) {
                    // These flags record that the input carried the field, and `packUpValue` keeps
                    // it in the JSON; nothing here resets them to false.
                    this.oriDataHasPhoneNumber = true
                    locationInfo.phonenumber = jsonObject["phonenumber"].asString
                }
                if (jsonObject.has("signboard")) {
                    this.oriDataHasSignboard = true
                    locationInfo.signboard = jsonObject["signboard"].asString
                }
                if (jsonObject.has("street")) {
                    locationInfo.street = jsonObject["street"].asString
                }
                if (jsonObject.has("number")) {
                    locationInfo.number = jsonObject["number"].asString
                }
                if (jsonObject.has("maptype")) {
                    locationInfo.mapType = jsonObject["maptype"].asString
                }
            } catch (ex: Exception) {
                // Any parse failure, including non-JSON text, keeps the raw string as the address
                // so plain text values still display.
                locationInfo.latitude = 0.0
                locationInfo.longitude = 0.0
                locationInfo.address = data
                locationInfo.detailaddr = data
                locationInfo.poiname = ""
                ex.printStackTrace()
            }
        }
        return locationInfo
    }

    /**
     * Refreshes whichever view exists, relaying out only the text view, then revalidates.
     */
    private fun updateViewFromData() {
        if (behavior is FormMapAddress) {
            (behavior as FormMapAddress?)!!.refresh(FormViewData(currentAddress))
        }
        if (behavior is FormAddress) {
            markYogaDirty()
            (behavior as FormAddress?)!!.refresh(FormViewData(currentAddress))
        }
        val result = ctrlConstraintCheck(null)
        setCheckResult(result.isTrue, result.message)
    }

    /**
     * Refreshes only the text view; the map view is not refreshed on this path.
     */
    private fun updateView() {

        if (behavior is FormAddress) {
            markYogaDirty()
            (behavior as FormAddress?)!!.refresh(FormViewData(currentAddress))
        }
        val result = ctrlConstraintCheck(null)
        setCheckResult(result.isTrue, result.message)
    }

    /**
     * Installs the result callback in `AddressPickerActivity`'s static callback field, which
     * `release` clears. An editable control with no usable address opens the picker with the
     * address as JSON. Otherwise, if an address exists, the location activity opens with it. A
     * read-only control with no address opens nothing.
     */
    private fun switchToMapActivity() {
        AddressPickerActivity.callback = object : AddressPickerCallback {
            // A null result clears the address; auto-locate is then switched off so the next
            // display or picker launch does not locate again.
            override fun onMiddleOrClearConfirm(locationValue: LocationValue?) {
                valueWillChange()
                currentAddress = locationValue
                locationValue?.let {
                    requestRegionData(
                        it.district ?: "",
                        it.province ?: ""
                    )
                }
                valueDidChange()
                this@FormAddressViewModel.updateView()
                isAutoLocate = false
            }

            override fun onCancel() {}
            // After the region lookup and detail cleanup, the POI name is appended unless the
            // address already contains it. Example: "Main St" with POI "Cafe" becomes "Main
            // StCafe". A null POI name tests against "", which any string contains, so nothing is
            // appended.
            override fun onConfirm(locationValue: LocationValue?) {
                valueWillChange()
                currentAddress = locationValue
                locationValue?.let {
                    requestRegionData(
                        it.district ?: "",
                        it.province ?: ""
                    )
                }
                currentAddress?.let {
                    it.detailaddr = RemoveDuplicateUtil.removeDuplicate(
                        currentAddress?.detailaddr ?: "",
                        currentAddress?.poiname ?: ""
                    )
                }
                currentAddress?.mapType = QuaroraLBSService.getCurrentLocationType()
                val currentAdd = currentAddress?.address
                if (currentAdd != null && !currentAdd.contains(currentAddress?.poiname ?: "")) {
                    currentAddress?.let { it.address = it.address + (it.poiname ?: "") }
                }
                valueDidChange()
                this@FormAddressViewModel.updateView()
            }
        }
        if (!isReadonly && isCurrentValueInvalid) {
            val intent = Intent(context, AddressPickerActivity::class.java)
            // The picker receives the address as JSON; `Gson().toJson(null)` yields the text
            // "null" when there is no address.
            intent.putExtra("locationValue", Gson().toJson(currentAddress))
            intent.putExtra("naviTitle", translate("地址输入"))
            intent.putExtra("isAutoLocate", isAutoLocate)
            intent.putExtra("regionMark", "1" == theModel.markRegion)
            getContext().startActivity(intent)
            return
        }
        currentAddress?.let {
            val intent = Intent(context, QuaroraLocationActivity::class.java)
            // The cast throws `ClassCastException` if `LocationValue` is not Serializable.
            intent.putExtra("locationValue", it as Serializable)
            intent.putExtra("isReadonly", isReadonly)
            intent.putExtra("isAutoLocate", isAutoLocate)
            intent.putExtra("regionMark", "1" == theModel.markRegion)
            getContext().startActivity(intent)
        }
    }

    /**
     * True for no address, or for blank text together with both coordinates exactly 0.0. Example:
     * blank text at latitude 31.2 counts as valid and opens the location activity.
     */
    private val isCurrentValueInvalid
        get() = if (currentAddress == null) true else currentAddress!!.address.isNullOrBlank()
                && currentAddress!!.longitude == 0.0 && currentAddress!!.latitude == 0.0


    /**
     * Forwards resume to the map view only.
     */
    override fun onResume() {
        super.onResume()
        if (behavior is FormMapAddress) {
            (behavior as FormMapAddress).onResume()
        }
    }

    /**
     * Forwards pause to the map view only.
     */
    override fun onPause() {
        super.onPause()
        if (behavior is FormMapAddress) {
            (behavior as FormMapAddress).onPause()
        }
    }

    /**
     * Destroys the map view, clears the picker's shared callback and stops any pending location
     * request for this instance.
     */
    override fun release() {
        super.release()
        if (behavior is FormMapAddress) {
            (behavior as FormMapAddress).onDestroy()
        }
        AddressPickerActivity.callback = null
        QuaroraLBSService.stopInsByOnLocationResultListener(this)
    }


    /**
     * 根据省市搜索区县
     */
    fun requestRegionData(district: String, province: String) {
        // 单引号转义，防止拼接的SQL被破坏
        val safeDistrict = district.replace("'", "''")
        // Same quote escaping applied to the province text.
        val safeProvince = province.replace("'", "''")
        // Matches level 3 or 2 rows by exact district name and by a namepath containing the
        // province. Example: "O'Hare" becomes "O''Hare" inside the literal.
        val sql =
            "select * from pl_region where level in ('3','2') and regionname = '$safeDistrict' and namepath like '%$safeProvince%'"
        val list: List<*> = OfflineData.execSelectSQL(sql)
        // Uses the first row's regionid, or "" when nothing matches; each row is cast unchecked to
        // a string map.
        regionId = if (list.isNotEmpty()) (list[0] as Map<String, String?>)["regionid"] else ""
    }

    /**
     * 删除指定字段后，返回一个新的 Map
     *
     * @param obj 任意数据类
     * @param fieldsToRemove 需要删除的字段名（支持多个）
     * @return Map<String, Any?> 去除指定字段后的字段名-字段值对
     */
    fun removeFieldsDynamic(obj: Any, vararg fieldsToRemove: String): Map<String, Any?> {
        // Uses Kotlin reflection over the object's member properties, matching names exactly, and
        // keeps null values as null entries.
        val clazz = obj::class
        return clazz.memberProperties
            .filter { it.name !in fieldsToRemove }
            .associate { prop ->
                prop.name to prop.getter.call(obj)
            }
    }



    /**
     * String snapshot of an address used for packing in region mode. Zero coordinates become "",
     * so 0.0 gives "" and 31.23 gives "31.23". regionid comes from the enclosing `regionId`, and
     * null text fields become "", except poiname, maptype and address.
     */
    inner class AddressValue(info: LocationValue) {
        var latitude: String = ""
        var longitude: String = ""
        var poiname: String? = ""
        var regionid: String? = ""
        var country: String? = ""
        var province: String? = ""
        var city: String? = ""
        var district: String? = ""
        var street: String? = ""
        var number: String? = ""
        var detailaddr: String? = ""
        var poiid: String? = ""
        var poitypename: String? = ""
        var poitypecode: String? = ""
        var phonenumber: String? = ""
        var signboard: String? = ""
        var maptype: String? = null
        var address: String? = null

        init {
            latitude = if (info.latitude == 0.0) "" else "" + info.latitude
            longitude = if (info.longitude == 0.0) "" else "" + info.longitude
            poiname = info.poiname
            regionid = regionId ?: ""
            country = info.country ?: ""
            province = info.province ?: ""
            city = info.city ?: ""
            district = info.district ?: ""
            street = info.street ?: ""
            number = info.number ?: ""
            detailaddr = info.detailaddr ?: ""
            poiid = info.poiid ?: ""
            poitypename = info.poitypename ?: ""
            poitypecode = info.poitypecode ?: ""
            phonenumber = info.phonenumber ?: ""
            signboard = info.signboard ?: ""
            maptype = info.mapType

            // Blanks the region fields whenever the model's markRegion is not "1".
            if ("1" != theModel.markRegion) {
                regionid = ""
                country = ""
                province = ""
                city = ""
                district = ""
                detailaddr = ""
            }
            // Keeps the address as-is when there is no POI name; in map display mode it strips the
            // POI name from the address text.
            address = if (info.poiname == null) info.address else if ("map" == theModel.displayMode) RemoveDuplicateUtil.removeDuplicate(
                info.address,
                info.poiname
            ) else info.address
        }
    }

    /**
     * Same snapshot as `AddressValue`, used for packing outside region mode; it keeps all region
     * fields instead of blanking them.
     */
    inner class SubAddrValue(info: LocationValue) {
        var latitude: String = ""
        var longitude: String = ""
        var regionid: String? = ""
        var country: String? = ""
        var province: String? = ""
        var city: String? = ""
        var district: String? = ""
        var street: String? = ""
        var number: String? = ""
        var detailaddr: String? = ""
        var poiname: String? = ""
        var poiid: String? = ""
        var poitypename: String? = ""
        var poitypecode: String? = ""
        var phonenumber: String? = ""
        var signboard: String? = ""
        var maptype: String? = null
        var address: String? = null

        init {
            // Zero coordinates become "", as in `AddressValue`.
            latitude = if (info.latitude == 0.0) "" else "" + info.latitude
            longitude = if (info.longitude == 0.0) "" else "" + info.longitude
            regionid = regionId ?: ""
            country = info.country ?: ""
            province = info.province ?: ""
            city = info.city ?: ""
            district = info.district ?: ""
            street = info.street ?: ""
            number = info.number ?: ""
            detailaddr = info.detailaddr ?: ""
            poiname = info.poiname
            poiid = info.poiid ?: ""
            poitypename = info.poitypename ?: ""
            poitypecode = info.poitypecode ?: ""
            phonenumber = info.phonenumber ?: ""
            signboard = info.signboard ?: ""
            maptype = info.mapType
            // Same address rule as `AddressValue`: the POI name is removed only in map display
            // mode and only when it is non-null.
            address = if (info.poiname == null) info.address else if ("map" == theModel.displayMode) RemoveDuplicateUtil.removeDuplicate(
                info.address,
                info.poiname
            ) else info.address
        }
    }
}
