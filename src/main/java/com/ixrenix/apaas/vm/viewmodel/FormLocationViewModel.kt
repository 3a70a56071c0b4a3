/*
 * Backs a form location field: it resolves the device position through QuaroraLBSService, keeps
 * the latest fix as a FormLocationValue, drives a FormNuLocView and answers the form engine's
 * getter, setter and validation calls. Setting the model parses any stored value and the refresh
 * rate, initView builds the view and registers a provider-change receiver, and viewDidLoad wires
 * the view and starts locating unless a stored value exists or the field is read-only. Every fix
 * arrives through a listener from buildLocResultListener, which updates currentLocation, notifies
 * the view and sends a probe. A rate above the threshold polls with a timer of single requests;
 * otherwise one continuous request runs. onPause, release and provider changes tear requests down
 * through stopLocation.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import android.text.TextUtils
import android.util.Log

import com.google.gson.Gson
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.base.component.view.ValidateResult
import com.ixrenix.apaas.base.component.vm.FormViewType
import com.ixrenix.apaas.engine.bizuiengine.catchcheat.ChaseLocationData
import com.ixrenix.apaas.engine.bizuiengine.category.PageProbeManager
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ConstraintCheckProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.engine.persistence.OfflineData
import com.ixrenix.apaas.flylog.probe.sendProbe
import com.ixrenix.apaas.lbs.LbsOption
import com.ixrenix.apaas.lbs.LocationUtil
import com.ixrenix.apaas.lbs.QuaroraLBSService
import com.ixrenix.apaas.lbs.QuaroraLBSType
import com.ixrenix.apaas.lbs.listener.OnLocationResultListener
import com.ixrenix.apaas.lbs.location.LocErrorDesc
import com.ixrenix.apaas.lbs.location.LocationValue
import com.ixrenix.apaas.servicese.flyeye.utils.MockLocationUtil
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.StringUtil
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.vm.R
import com.ixrenix.apaas.vm.model.widget.FormLocationBean
import com.ixrenix.apaas.widget.view.address.FormNuLocView
import com.ixrenix.apaas.widget.view.address.NuLocViewAction
import com.ixrenix.apaas.widget.view.address.NuLocViewBehavior

import java.util.Timer
import java.util.TimerTask

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class FormLocationViewModel : FormControlViewModel(), SimpleValueProtocol, ConstraintCheckProtocol, NuLocViewAction,
    ChaseLocationData {

    /**
     * Results whose request type differs from this one are ignored by the listeners; nothing in
     * this class reassigns it.
     */
    private var locType: QuaroraLBSType = QuaroraLBSType.AMAP_BD_MIX
    private var currentLocation: FormLocationValue? = null //originValue
    /**
     * Extra key/value pairs from extraResult, merged across callbacks and attached under
     * "bdlocation" by chaseLocationData.
     */
    private var bdLocationValue: MutableMap<String, Any> = hashMapOf() //bdlocationValue
    /**
     * Reference point and allowed range, taken from the model in initView or from a "baseloc"
     * setter, and pushed to the view.
     */
    private var datum: FormNuLocView.Datum? = null
    /**
     * Set only after the first viewDidLoad, so onResume does not start locating before the view
     * exists.
     */
    private var hasInit = false
    private val GPS_ACTION: String = "android.location.PROVIDERS_CHANGED"
    /**
     * Set when the combined provider state flips, so the receiver restarts locating exactly once
     * for that change.
     */
    private var isRetryLoc = false
    private var receiver: BroadcastReceiver? = null
    /**
     * Refresh interval in milliseconds, derived from the model's refresh rate in seconds in
     * setModel.
     */
    private var rate: Int = 10 * 1000 //单位是毫秒
    /**
     * Continuous requests keyed by type, so at most one runs per type; cleared by stopLocation and
     * stopContinuousLoc.
     */
    private var patrolListener: MutableMap<QuaroraLBSType, OnLocationResultListener> = mutableMapOf()
    /**
     * Single-shot listeners still pending; each removes itself when it gets a result or a failure.
     */
    private var singleLbsListener = mutableListOf<OnLocationResultListener>()
    /**
     * Example: a rate of 30000 exceeds it and uses the timer; 5000 or exactly 10000 use continuous
     * mode.
     */
    private val threshold = 10 * 1000 //超过这个间隔时用timer单次定位 否则持续定位

    /**
     * True once a stored value has been parsed with coordinates; it blocks automatic locating in
     * initLoc and lets updateView show the stored point.
     */
    private var abnormalInitValue = false
    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    private fun isDataValid(): Boolean {
        return currentLocation?.valid() ?: false
    }

    /**
     * A failing cast, including a null behavior, is caught and yields null, so callers just skip
     * view updates.
     */
    private val viewBehavior: NuLocViewBehavior?
        get() = try {
            behavior as NuLocViewBehavior
        } catch (e: Exception) {
            null
        }

    private fun getModel(): FormLocationBean {
        return model as FormLocationBean
    }

    override fun setModel(model: ControlBean) {
        super.setModel(model)
        // Parsing the stored value here also sets abnormalInitValue before the view is built.
        currentLocation = getDefaultLocation()
        // Example: a refresh rate of "30" gives 30000; a value that will not parse falls back to
        // 10000.
        rate = try {
            getModel().refreshrate.toInt() * 1000
        } catch (e: Exception) {
            10 * 1000
        }

    }

    private fun getDefaultLocation(): FormLocationValue? {
        // An empty or missing stored value yields null and leaves abnormalInitValue false, so
        // automatic locating can start.
        val modelValue = if (TextUtils.isEmpty(getModel().value)) "" else getModel().value
        return if (TextUtils.isEmpty(modelValue)) null
        else {
            try {
                val defaultValue = Gson().fromJson(modelValue, FormLocationValue::class.java)
                // Any successfully parsed stored JSON counts as an initial value, whatever
                // coordinates it holds.
                abnormalInitValue = true
                defaultValue
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }

        }
    }

    override fun initView(context: Context): FormViewBehavior<*> {
        val builder = FormNuLocView.Builder()
            .setTitle(title)
            .setReadOnly(isReadonly)
            .setRequire(isRequired)
            .setVisible(!isHidden)
            .setShowPoi(getModel().showpoi == "1")
        // Only a configured base location fills datum; otherwise the field has no range check
        // until a "baseloc" setter supplies one.
        getModel().baseloc?.let {
            builder.setDatum(it.latitude, it.longitude, it.range, it.strict)
            datum = builder.getBaseLoc()
        }

        // The receiver is registered per view creation and unregistered in release.
        registerReceiver()
        return builder.create(context, getMode(), this, getModel())
    }

    override fun getFormViewType(): FormViewType {
        return FormViewType.Input
    }

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>?) {
        super.viewDidLoad(formViewBehavior)
        (formViewBehavior as? FormNuLocView)?.apply {
            viewObservable = this@FormLocationViewModel
            setRequired(this@FormLocationViewModel.isRequired)
            setReadonly(this@FormLocationViewModel.isReadonly)
            setTitle(this@FormLocationViewModel.title)
            setTips(this@FormLocationViewModel.tips)
            setDatum(this@FormLocationViewModel.datum)
        }
        // The view is refreshed with the stored value before locating starts, so a stored value
        // stays visible when initLoc does nothing.
        updateView()
        initLoc()
        hasInit = true
    }

    override fun onResume() {
        Log.d("NuLoc", "loc pause has been resume")
        if (hasInit) {
            // Restarts the requests that onPause stopped; initLoc applies the same conditions as
            // on first load.
            initLoc()
            viewBehavior?.onResume()
        }
    }

    override fun onPause() {
        Log.d("NuLoc", "loc pause has been called")
        // Passing false keeps pending single-shot requests so an in-flight one-off fix can still
        // arrive; only the timer and continuous requests stop.
        stopLocation(false)
        viewBehavior?.onPause()
    }

    override fun release() {
        super.release()
        try {
            // Stops everything, single-shot requests included, before the view and the receiver go
            // away; failures are printed and swallowed so release finishes.
            stopLocation()
            viewBehavior?.release()
            if (receiver != null) {
                ApplicationContext.context.unregisterReceiver(receiver)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onViewHeightChange() {
        // Inside a filter container the parent's layout is marked dirty so the whole container is
        // measured again; otherwise only this control is.
        parentModel.let {
            if (it is FormFilterViewModel) {
                it.markYogaDirty()
            } else {
                markYogaDirty()
            }
        }
    }

    /**
     * 更新组件值 将原始数据通过setter出来
     */
    override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {
        val component = propertyMixture?.component ?: ""
        // A "baseloc" component replaces the reference point instead of the location value.
        if(component == "baseloc") {
            val baselocValue = value?.toString() ?: ""
            if (!TextUtils.isEmpty(baselocValue) && value is String) {
                // The JSON is read as the view's Datum and copied field by field into the model's
                // BaseLoc so fetchValue and validation see the same point.
                val baseLoc = Gson().fromJson<FormNuLocView.Datum>(value, FormNuLocView.Datum::class.java)
                datum = baseLoc
                val baseLocBean = FormLocationBean.BaseLoc().apply {
                    latitude = baseLoc?.latitude
                    longitude = baseLoc?.longitude
                    range = baseLoc?.range
                    strict = baseLoc?.strict
                }
                getModel().baseloc = baseLocBean
                (behavior as? FormNuLocView)?.setDatum(baseLoc)
                // An existing location is re-checked against the new reference point right away.
                val oriValue = currentLocation?.value
                if(oriValue != null) {
                    (behavior as? FormNuLocView)?.dealWithBaseLoc(oriValue)
                }
            }
            else {
                // An empty or non-string value clears the reference point, which turns off the
                // strict range check.
                this.datum = null
                getModel().baseloc = FormLocationBean.BaseLoc()
                (behavior as? FormNuLocView)?.setDatum(null)
            }
            // Validation runs again because the reference point decides whether the current
            // location passes.
            updateCtrlConstraintCheckResult(null)
        }
        else {
            val modelValue = if (value is String) value.toString() else ""
            // An empty or non-string value clears the location and shows the empty state.
            if (TextUtils.isEmpty(modelValue)) {
                this.currentLocation = null
                updateView()
                return
            }
            try {
                val defaultValue = Gson().fromJson(modelValue, FormLocationValue::class.java)
                // Only a value with both coordinate strings set marks the field as having an
                // initial value.
                if (!TextUtils.isEmpty(defaultValue.longitude) && !TextUtils.isEmpty(defaultValue.latitude)) {
                    abnormalInitValue = true
                }
                this.currentLocation = defaultValue
                if (defaultValue != null) {
                    val oriValue = defaultValue.value
                    //value为空或为0.0时 用原始字段替代
                    val locationValue = if (oriValue != null && oriValue.longitude != 0.0 && oriValue.latitude != 0.0) {
                        oriValue
                    } else {
                        LocationValue(
                            if (defaultValue.latitude.isNotBlank()) defaultValue.latitude.toDouble() else 0.0,
                            if (defaultValue.longitude.isNotBlank()) defaultValue.longitude.toDouble() else 0.0
                        )
                    }
                    (behavior as? FormNuLocView)?.dealWithBaseLoc(locationValue)
                }
            } catch (e: Exception) {
                // Unparseable JSON clears the location rather than keeping the previous one.
                this.currentLocation = null
                e.printStackTrace()
            }
        }
        updateView()
    }


    /**
     * 获得组件值 将当前数据通过getter回去
     */
    override fun fetchValue(propertyMixture: GetterPropertyMixture?): String? {
        val component = propertyMixture?.component ?: ""
        return packUpValue(component)
    }

    private fun packUpValue(component: String): String? {
        // With no location every component, the unknown ones included, returns null.
        if (currentLocation == null) return null
        when (component) {
            "latitude" -> return currentLocation?.latitude ?: ""
            "longitude" -> return currentLocation?.longitude ?: ""
            "baseloc" -> return Gson().toJson(getModel().baseloc)
            "deviation" -> {
                return getModel().baseloc?.let {
                    if ("1" == it.strict) {
                        getDistanceWithRange(it).toString()
                    } else "0"
                } ?: "0"
            }
            "fullvalue" -> {
                // The full form adds the region and address parts to the four keys of the default
                // form.
                val dataMap = hashMapOf<String, String?>()
                dataMap["latitude"] = currentLocation!!.latitude
                dataMap["longitude"] = currentLocation!!.longitude
                dataMap["address"] = packAddressValue()
                // The exception text is reduced to a flag: empty gives "0", anything else "1".
                dataMap["exception"] = if (TextUtils.isEmpty(currentLocation!!.exception)) "0" else "1"
                dataMap["regionid"] = currentLocation?.regionid ?: ""
                dataMap["country"] = currentLocation?.country ?: ""
                dataMap["province"] = currentLocation?.province ?: ""
                dataMap["city"] = currentLocation?.city ?: ""
                dataMap["district"] = currentLocation?.district ?: ""
                dataMap["street"] = currentLocation?.street ?: ""
                dataMap["number"] = currentLocation?.number ?: ""
                dataMap["detailaddr"] = currentLocation?.detailaddr ?: ""
                dataMap["citycode"] = currentLocation?.cityCode ?: ""
                return Gson().toJson(dataMap)
            }
            "address" -> return packAddressValue()

            "regionid" -> return currentLocation?.regionid ?: ""
            "country" -> return currentLocation?.country ?: ""
            "province" -> return currentLocation?.province ?: ""
            "city" -> return currentLocation?.city ?: ""
            "district" -> return currentLocation?.district ?: ""
            "street" -> return currentLocation?.street ?: ""
            "number" -> return currentLocation?.number ?: ""
            "detailaddr" -> return currentLocation?.detailaddr ?: ""
            else -> {
            }
        }
        // Unknown components fall through to this four-key JSON of latitude, longitude, address
        // and exception flag.
        val dataMap = hashMapOf<String, String?>()
        dataMap["latitude"] = currentLocation!!.latitude
        dataMap["longitude"] = currentLocation!!.longitude
        dataMap["address"] = packAddressValue()
        dataMap["exception"] = if (TextUtils.isEmpty(currentLocation!!.exception)) "0" else "1"

        return Gson().toJson(dataMap)
    }

    override fun setProperty(key: String?, value: String?) {
        super.setProperty(key, value)
        if (key == "titlecolor") {
            setTitlecolor(value)
        }
    }

    private fun setTitlecolor(titlecolor: String?) {
        (behavior as? FormNuLocView)?.setTitlecolor(titlecolor)
    }

    private fun packAddressValue(): String {
        // Placeholder texts shown by the view are exported as an empty address so they never reach
        // the form data.
        return if (currentLocation!!.address == ApplicationContext.context.getString(R.string.empty_init_addr)
            || currentLocation!!.address == "定位服务未开启，请检查设置!"
        ) "" else currentLocation!!.address
    }

    private fun stopLocation(stopSingle: Boolean = true) {
        // The timer is cancelled first so it cannot start a new single-shot request after the
        // lists are cleared.
        stopSlowHeartBeat()
        synchronized(this) {
            if (stopSingle) {
                singleLbsListener.forEach { listener ->
                    QuaroraLBSService.stopInsByOnLocationResultListener(listener)
                }
                singleLbsListener.clear()
            }
            patrolListener.forEach {
                QuaroraLBSService.stopInsByOnLocationResultListener(it.value)
            }
            patrolListener.clear()
        }
    }

    override fun locAction() {
        // A manual locate request is a single-shot fix of the field's own type, so its result is
        // not ignored by the listener.
        startSingleLoc(locType)
    }

    /**
     * 规定定位范围判断
     */
    override fun ctrlConstraintCheck(context: GetterMixture?): ValidateResult {
        // The default checks, such as required, run first; the range check only applies when they
        // pass and a location exists.
        return defaultCtrlConstraintCheck(context).let { result ->
            if (!result.isTrue || currentLocation == null) {
                result
            } else getModel().baseloc?.let {
                // Example: with strict "1", range "500" and a fix 620 m away, the result is an
                // out-of-range failure; at 480 m it passes.
                if ("1" == it.strict &&
                    getDistanceWithRange(it) > it.range.toLong()
                ) {
                    ValidateResult(false, translate("超出规定定位范围"))
                } else ValidateResult.right()
            } ?: ValidateResult.right()
        }
    }

    /**
     * Both points are parsed from their stored strings, so it depends on currentLocation being
     * set, as its callers ensure.
     */
    private fun getDistanceWithRange(baseloc: FormLocationBean.BaseLoc): Float {
        val baselocLat = baseloc.latitude.toDouble()
        val baselocLng = baseloc.longitude.toDouble()
        return LocationUtil.getDistanceBetweenTwoPoints(
            baselocLat,
            baselocLng,
            currentLocation!!.latitude.toDouble(),
            currentLocation!!.longitude.toDouble()
        ).toFloat()
    }

    override fun setCheckResult(isLegal: Boolean, msg: String?) {
        behavior?.refreshViewAfterValidate(isLegal, msg)
    }

    private fun updateView() {
        // Without a view there is nothing to refresh.
        val behavior = behavior ?: return
        currentLocation?.let {
            // A location without abnormalInitValue shows the placeholder here; fixes from the
            // listeners reach the view through onSuccess instead.
            if (!TextUtils.isEmpty(it.latitude) && !TextUtils.isEmpty(it.longitude) && abnormalInitValue) {
                behavior.refresh(FormViewData<Any?>(it.toViewValue()))
                return
            }
            val locValue = LocationValue(ApplicationContext.context.getString(R.string.empty_init_addr))
            behavior.refresh(FormViewData<Any?>(locValue))
            return
        }
        // With no location a read-only field shows the placeholder text, while an editable one
        // gets null and shows its own empty state.
        if (isReadonly) {
            val locValue = LocationValue(ApplicationContext.context.getString(R.string.empty_init_addr))
            behavior.refresh(FormViewData<Any?>(locValue))
        } else {
            behavior.refresh(FormViewData<Any?>(null))
        }
    }

    /**
     * 根据区域 地市请求regionid
     */
    private fun requestRegionData(district: String?, province: String?): String? {
        // Returns an empty region when neither name is known, avoiding a query that would match
        // too broadly.
        if (district.isNullOrEmpty() && province.isNullOrEmpty()) return ""
        //转义单引号 防止拼接SQL出错
        val safeDistrict = district?.replace("'", "''") ?: ""
        val safeProvince = province?.replace("'", "''") ?: ""
        // Matches level 2 or 3 regions whose name equals the district and whose name path contains
        // the province, and takes the first row's region id.
        val list = OfflineData.execSelectSQL(
            "select * from pl_region " +
                    "where level in ('3','2') and regionname = '${safeDistrict}' and namepath like '%${safeProvince}%'"
        )
        return if (list.isNotEmpty()) (list[0]["regionid"] as String?) else ""
    }

    internal fun startSingleLoc(lbsType: QuaroraLBSType) {
        // A destroyed control never starts new requests, which matters because timer ticks may
        // still arrive.
        if (isDestory) return
        val listener = buildLocResultListener(lbsType)
        // Tracked before the request starts so stopLocation can cancel it even if no callback has
        // fired yet.
        singleLbsListener.add(listener)
        val option = LbsOption(lbsType).setScene("定位控件")
        //执行定位
        QuaroraLBSService.doLocation(ApplicationContext.context, option, listener)
    }

    /**
     * 初始化定位逻辑
     */
    private fun initLoc() {
        try {
            // Locating starts only for editable fields with no stored value and with system
            // location enabled.
            if (!abnormalInitValue && !isReadonly && QuaroraLBSService.checkSysLbsSetting(ApplicationContext.context)) {
                Log.d("NuLoc", "loc has been init")
                if (rate > threshold) {
                    startSlowHeartBeat()
                } else {
                    startContinuousLoc(QuaroraLBSType.AMAP_BD_MIX)
                }
            }
        } catch (e: OutOfMemoryError) {
            e.printStackTrace()
        }
    }

    /**
     * Polling timer for rates above the threshold; null when no polling runs.
     */
    private var timer: Timer? = null

    private fun startSlowHeartBeat() {
        // Guards against a second timer when initLoc runs again on resume.
        if (timer != null) return
        synchronized(this) {
            if (timer != null) {
                stopSlowHeartBeat()
            }
            timer = Timer()
            // First tick fires at once, then every rate milliseconds; each tick moves to the main
            // dispatcher before requesting a fix.
            timer!!.schedule(object : TimerTask() {
                override fun run() {
                    GlobalScope.launch(Dispatchers.Main) {
                        startSingleLoc(QuaroraLBSType.AMAP_BD_MIX)
                    }
                }
            }, 0, rate.toLong())
        }
    }

    private fun stopSlowHeartBeat() {
        // Cancelling and clearing lets a later startSlowHeartBeat create a new timer.
        timer?.cancel()
        timer = null
    }

    /**
     * 持续采点
     * @param locationType 定位模式
     */
    private fun startContinuousLoc(locationType: QuaroraLBSType) {
        Log.d("NULBS", "startContinuousLoc $locationType")
        // One continuous request per type: a repeated call, as on resume, is a no-op.
        if (patrolListener.containsKey(locationType)) {
            return
        }
        synchronized(this) {
            if (patrolListener.containsKey(locationType)) {
                stopContinuousLoc(locationType)
            }
            patrolListener[locationType] = buildLocResultListener(locationType)
            // The platform service delivers repeated fixes at the rate interval through a single
            // listener.
            val option = LbsOption(locationType)
                .setConsecutiveMode(true)
                .setLbsInterval(rate)
                .setScene("定位控件")
            QuaroraLBSService.doLocation(ApplicationContext.context, option, patrolListener[locationType]!!)
        }
    }

    /**
     * 停止指定模式的定位请求
     * @param lbsType 定位模式
     */
    private fun stopContinuousLoc(lbsType: QuaroraLBSType) {
        synchronized(this) {
            // Cancels the request before dropping it from the map so the listener stops receiving
            // fixes.
            patrolListener[lbsType]?.run {
                QuaroraLBSService.stopInsByOnLocationResultListener(this)
            }
            patrolListener.remove(lbsType)
        }
    }


    /**
     * 统一定位请求listener
     */
    private fun buildLocResultListener(lbsType: QuaroraLBSType): OnLocationResultListener {
        return object : OnLocationResultListener {
            override fun onLocationStart() {
                viewBehavior?.onStart()
            }

            override fun extraResult(result: MutableMap<String, Any>?) {
                if (result == null) return
                for (key in result.keys) {
                    // The non-null assertion fails on a key mapped to null.
                    bdLocationValue[key] = result[key]!!
                }
            }

            override fun onLocationResult(locationInfo: LocationValue?) {
                // Removes a single-shot listener from pending; for a continuous listener the call
                // changes nothing.
                singleLbsListener.remove(this)
                // The fix is handed to MockLocationUtil before the type filter, so it sees results
                // of every type.
                MockLocationUtil.setLocationtype(locType)
                MockLocationUtil.setLocationValue(locationInfo)

                if (lbsType != locType) {
                    return
                }

                // A null fix keeps the previous location, so the validity check below can still
                // report the older point.
                if (locationInfo != null) {
                    currentLocation = FormLocationValue(locationInfo)
                }

                if (isDataValid()) {
                    viewBehavior?.onSuccess(currentLocation!!.toViewValue())
                    // A new valid fix re-runs the range check so an out-of-range error updates
                    // without user action.
                    updateCtrlConstraintCheckResult(null)
                } else {
                    viewBehavior?.onFailed("定位失败")
                }

                //记录日志
                writeLog(lbsType, locationInfo?.properties)
            }

            override fun onLocationScan(isScaning: Boolean) {
            }

            /**
             * @param code 错误码
             * @param reason 错误原因，可能为空
             */
            override fun onLbsFailedWithDetail(code: LocErrorDesc, reason: String?) {
                // The failure reason becomes the address of any existing location, even for
                // ignored types or a destroyed control.
                singleLbsListener.remove(this)
                currentLocation?.address = reason ?: ""
                if (isDestory) {
                    return
                }

                if (lbsType != locType) {
                    return
                }

                // A permission denial is reported as is, with no cache fallback.
                if (code == LocErrorDesc.PERMISSSION_DENIED) {
                    writeLog(lbsType, null, code, reason)
                    viewBehavior?.onFailed(reason)
                    return
                }

                // In polling mode a cached fix with no exception and non-zero coordinates replaces
                // the current location before the result is judged.
                if (rate > threshold) {
                    val locationInfo = QuaroraLBSService.getLocationCache(ApplicationContext.context, LbsOption())
                    if (locationInfo != null && StringUtil.isBlank(locationInfo.exception) && locationInfo.longitude != 0.0 && locationInfo.latitude != 0.0) {
                        locationInfo?.run {
                            currentLocation = FormLocationValue(this)
                        }
                    }
                }
                if (isDataValid()) {
                    viewBehavior?.onSuccess(currentLocation!!.toViewValue())
                } else {
                    viewBehavior?.onFailed(reason)
                }

                // The logged location is whatever currentLocation now holds, which may be a cached
                // or an older fix.
                val locationInfo = currentLocation?.value?.properties
                writeLog(lbsType, locationInfo, code, reason)
            }
        }
    }

    /**
     * 额外上传参数
     */
    override fun chaseLocationData(): Map<String, Any>? {
        // Writes "bdlocation" into the raw fix's properties map itself and returns that map; null
        // when there is no location or the properties are not a mutable map.
        return currentLocation?.let { cl->
            val originValue = cl.value?.properties as? MutableMap<String, Any>
            if (originValue != null) {
                originValue["bdlocation"] = bdLocationValue
                originValue
            } else null
        }
    }

    /**
     * 是否有数据待上传
     * @return true 有数据待上传 false 无数据待上传
     */
    override fun isLocationDataNotEmpty(): Boolean {
        // True whenever the current fix carries properties, whatever they contain.
        return currentLocation?.value?.properties != null
    }

    /***
     * 定位埋点
     */
    private fun writeLog(lbsType: QuaroraLBSType, locaton: Map<String, Any?>?, failDesc: LocErrorDesc? = null, reason: String? = null) {
        try {
            // Logging needs a callback, a PageProbeManager and its group info; any missing piece
            // or exception skips the probe silently.
            if (formViewModelCallback == null) return
            val pageProbeManager = formViewModelCallback?.pageProbeManager
            if (pageProbeManager is PageProbeManager) {
                val pageGroup = pageProbeManager.groupInfo ?: return
                val bean = controlBean
                val fieldCode = bean.code
                val fieldName = bean.title
                val groupId = pageGroup.groupId
                val pageCode = pageGroup.pageCode
                val pageName = pageGroup.pageName
                sendProbe(LocationRefresh(groupId, pageCode, pageName, fieldCode, fieldName, lbsType, locaton, failDesc, reason))
            }
        } catch (e: Exception) {
        }
    }

    fun registerReceiver() {
        try {
            val filter = IntentFilter()
            filter.addAction(GPS_ACTION)
            // Captured once; the receiver compares each broadcast against it so only real on/off
            // changes restart locating.
            var status = gpsIsOpen(ApplicationContext.context)
            receiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    if (intent?.action == GPS_ACTION) {
                        if (status != gpsIsOpen(context!!)) {
                            status = gpsIsOpen(context)
                            isRetryLoc = true
                            // Everything, single-shot requests included, is stopped before the
                            // retry below starts fresh requests.
                            stopLocation()
                        }

                        if (isRetryLoc) {
                            // Restarts only for an editable field with an empty stored value,
                            // using the same rate split as initLoc.
                            if (TextUtils.isEmpty(getModel().value) && !isReadonly) {
                                if (rate > threshold) {
                                    startSlowHeartBeat()
                                } else {
                                    startContinuousLoc(QuaroraLBSType.AMAP_BD_MIX)
                                }
                            }
                            isRetryLoc = false
                        }
                    }
                }
            }
            ApplicationContext.context.registerReceiver(receiver, filter)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun gpsIsOpen(context: Context): Boolean {
        val locationManager =
            context.applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val enableGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        val enableWifi = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        // Counts as on when either GPS or network location is enabled.
        return enableGPS || enableWifi
    }

    /**
     * custom caching class
     */
    inner class FormLocationValue(val value: LocationValue) {
        var latitude: String
        var longitude: String
        var address: String = ""
        var exception: String
        var regionid: String
        var detailaddr: String
        var country: String
        var province: String
        var city: String
        var district: String
        var timestamp: String
        var street: String
        var number: String
        var cityCode: String
        var poiname: String

        init {
            // An exception of "1" replaces the address with the localized failure text.
            address = if (value.exception != null && "1" == value.exception)
                ApplicationContext.context.getString(R.string.address_locate_fail) else value.address ?: ""
            latitude = "${value.latitude}"
            longitude = "${value.longitude}"
            exception = "${value.exception ?: ""}"

            // Computed once here through an offline database query, so it reflects the district
            // and province at build time.
            regionid = "${requestRegionData(value.district, value.province)}"
            detailaddr = "${value.detailaddr ?: ""}"
            timestamp = "${value.timestamp}"
            country = "${value.country ?: ""}"
            province = "${value.province ?: ""}"
            city = "${value.city ?: ""}"
            cityCode = "${value.cityCode ?: ""}"
            district = "${value.district ?: ""}"//县
            street = "${value.street ?: ""}"//街道
            number = "${value.number ?: ""}"//门牌号
            //自定义字段
            poiname = "${value.poiname}"
        }

        /**
         * Valid means both coordinates are set and neither parses to exactly 0.0, which the fix
         * listeners treat as no fix.
         */
        fun valid(): Boolean {
            return !TextUtils.isEmpty(latitude) &&
                    !TextUtils.isEmpty(longitude) &&
                    latitude.toDoubleOrNull() != 0.0 &&
                    longitude.toDoubleOrNull() != 0.0
        }

        /**
         * 返回缓存对象
         * @return
         */
        fun toViewValue(): LocationValue? {
            // With coordinates the view value carries them plus address and exception; if they do
            // not parse it is null; without them only the address is shown.
            return (if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude) ) try {
                LocationValue(latitude.toDouble(), longitude.toDouble(), address, exception)
            } catch (e: Exception) {
                Log.d("FormLocationViewModel", e.message ?: "")
                null
            }
            else LocationValue(address)).also {
                it?.poiname = poiname ?: ""
            }
        }
    }
}
