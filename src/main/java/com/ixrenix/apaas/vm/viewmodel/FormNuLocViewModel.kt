/*
 * Connects a form location control to the device location service. A stored JSON value is parsed
 * into a FormLocationValue and shown through the view behavior. When there is no value and the
 * control is editable, locating starts. Locating is either a Timer that asks for one fix every
 * rate milliseconds or one continuous-mode request, depending on how rate compares with the 10000
 * ms threshold. Every path writes currentLocation, and updateView or the listener callbacks push
 * it to the view. setModel must run first, because it sets rate and the first value; onPause and
 * release stop both modes, and onResume restarts locating only after viewDidLoad.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.content.Context
import android.text.TextUtils
import android.util.Log

import com.google.gson.Gson
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ConstraintCheckProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.StringUtil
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

import com.ixrenix.apaas.lbs.LbsOption
import com.ixrenix.apaas.lbs.QuaroraLBSService
import com.ixrenix.apaas.lbs.listener.OnLocationResultListener
import com.ixrenix.apaas.lbs.location.LocationValue

class FormNuLocViewModel : FormControlViewModel(), SimpleValueProtocol,
    ConstraintCheckProtocol, NuLocViewAction {
    /**
     * Single source for both the display and fetchValue; null means no value, which is what lets
     * initLoc start locating.
     */
    private var currentLocation: FormLocationValue? = null
    private val model: FormLocationBean
        get() = super.model as FormLocationBean

    override fun setModel(model: ControlBean) {
        super.setModel(model)
        currentLocation = getDefaultLocation()
        // refreshrate is read as seconds: "5" gives 5000 ms, while a value whose toInt throws
        // keeps the 2000 ms default.
        var tempRate = 2000
        try {
            tempRate = this.model.refreshrate.toInt() * 1000
        } catch (e: Exception) {
        }
        rate = tempRate
    }

    private fun isDataValid(): Boolean {
        return currentLocation?.valid() ?: false
    }

    private fun getDefaultLocation(): FormLocationValue? {
        var result: FormLocationValue? = null
        // Only a non-empty model value is parsed; a JSON parse exception is caught and yields
        // null, so locating will start later.
        val tempsValue = if (TextUtils.isEmpty(model.value)) "" else model.value
        if (!TextUtils.isEmpty(tempsValue)) {
            try {
                result = Gson().fromJson<FormLocationValue>(
                    tempsValue,
                    FormLocationValue::class.java
                )
                // A parsed value with empty latitude or longitude is kept but flagged, so
                // updateView shows the empty-address text instead of coordinates.
                if (result != null) {
                    //如果经纬度为空，则初始值异常
                    if (TextUtils.isEmpty(result.latitude) || TextUtils.isEmpty(result.longitude)) {
                        abnormalInitValue = true
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                result = null
            }

        }
        return result
    }

    override fun initView(context: Context): FormViewBehavior<*> {
        val builder = FormNuLocView.Builder()
            .setTitle(title)
            .setReadOnly("1" == readonly)
            .setRequire("1" == required)
        // When baseloc is present, its latitude, longitude, range and strict flag are handed to
        // the builder as a datum.
        val datum = model.baseloc
        if (datum != null) {
            val latitude = datum.latitude
            val longitude = datum.longitude
            val range = datum.range
            builder.setDatum(latitude, longitude, range, datum.strict)
        }
        return builder.create(context, getMode(), this, model)
    }

    /**
     * updateView needs the behavior that exists only from this point; hasInit is set last, so an
     * onResume before the first load starts nothing.
     */
    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>?) {
        val view = formViewBehavior as? FormNuLocView
        view?.let {
            view.viewObservable = this
            view.setRequired(isRequired())
            view.setReadonly(isReadonly())
            view.setTitle(title)
        }
        updateView()
        initLoc()
        hasInit = true
    }

    /**
     * A behavior that is not a NuLocViewBehavior makes the cast throw, which becomes null; every
     * caller therefore uses a safe call.
     */
    private fun getViewBehavior() = try {
        getBehavior() as NuLocViewBehavior

    } catch (e: Exception) {
        null
    }

    override fun onResume() {
        Log.d("NuLoc", "loc pause has been resume")
        // initLoc itself does nothing once a location exists, so resuming only relocates a control
        // that still has no value.
        if (hasInit) {
            initLoc()
            getViewBehavior()?.onResume()
        }
    }

    override fun onPause() {
        Log.d("NuLoc", "loc pause has been called")
        // Both modes are stopped whichever one is running; each stop does nothing when its own
        // mode is inactive.
        stopSlowHeartBeat()
        stopContinuousLoc()
        getViewBehavior()?.onPause()
    }

    override fun release() {
        super.release()
        stopSlowHeartBeat()
        stopContinuousLoc()
        getViewBehavior()?.release()
    }

    override fun onViewHeightChange() {
        // Inside a filter the parent's layout is marked dirty; otherwise this control's own layout
        // is.
        when (parentModel) {
            is FormFilterViewModel -> (parentModel as FormFilterViewModel).markYogaDirty()
            else -> markYogaDirty()
        }
    }

    /**
     * 更新控件值
     */
    override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {
        // A non-String value is treated as empty and clears the location, just as an empty string
        // does.
        val tempValue = if (value is String) value.toString() else ""
        if (TextUtils.isEmpty(tempValue)) {
            currentLocation = null
            updateView()
            return
        }
        try {
            currentLocation = Gson().fromJson(tempValue, FormLocationValue::class.java)
            // The flag is reset before being recomputed, so a valid new value clears an earlier
            // abnormal one.
            abnormalInitValue = false
            //如果经纬度为空，则初始值异常
            if (TextUtils.isEmpty(currentLocation!!.latitude) || TextUtils.isEmpty(currentLocation!!.longitude)) {
                abnormalInitValue = true
            }
        } catch (e: Exception) {
            currentLocation = null
            e.printStackTrace()
        }

        updateView()
    }

    /**
     * 取控件值，按 component 返回纬度、经度、地址或全部信息的 JSON
     */
    override fun fetchValue(propertyMixture: GetterPropertyMixture?): String? {
        val component = propertyMixture?.component ?: ""
        return packUpValue(component)
    }

    /**
     * For example, "latitude" returns the latitude string, and "" or any unknown component returns
     * a JSON map with latitude, longitude, address and exception; with no location the result is
     * null for every component.
     */
    private fun packUpValue(component: String?): String? {
        if (currentLocation == null) return null
        val component1 = component ?: ""
        return when (component1) {
            "latitude" -> currentLocation!!.latitude
            "address" -> packAddressValue()
            "longitude" -> currentLocation!!.longitude
            else -> {
                val tempMap = HashMap<String?, String?>()
                tempMap["latitude"] = currentLocation!!.latitude
                tempMap["longitude"] = currentLocation!!.longitude
                tempMap["address"] = packAddressValue()
                tempMap["exception"] = currentLocation!!.exception
                val tempMapJson = Gson().toJson(tempMap)
                tempMapJson
            }
        }
    }

    private fun packAddressValue(): String {
        // The placeholder shown for an empty display is turned back into "", so it never appears
        // in fetched values.
        val tempAddress = if (currentLocation!!.address == getContext().getString(R.string.empty_init_addr)) "" else currentLocation!!.address
        return tempAddress
    }

    /**
     * 校验控件取值
     */
    override fun setCheckResult(isLegal: Boolean, msg: String?) {
        behavior?.refreshViewAfterValidate(isLegal, msg)
    }

    /**
     * 无定位值且非只读时开始定位
     */
    private fun initLoc() {
        if (currentLocation == null && !isReadonly) {
            Log.d("NuLoc", "loc has been init")
            // refreshrate 15 gives 15000 > 10000, so a timer asks for single fixes; refreshrate 2
            // gives 2000, so one continuous request uses a 2000 ms interval.
            if (rate > threshold)
                startSlowHeartBeat()
            else
                startContinuousLoc()
        }
    }

    /**
     * 更新公共定位控件显示
     */
    private fun updateView() {
        // Returns before the view exists; viewDidLoad calls it again once it does.
        val behavior = behavior ?: return
        val curLoc = currentLocation
        if (curLoc == null) {
            // With no value, a read-only control shows the empty-address text, and an editable one
            // is refreshed with null data.
            if (isReadonly) {
                val address = getContext().getString(R.string.empty_init_addr)
                val value = LocationValue(address)
                behavior.refresh(FormViewData(value))
            } else behavior.refresh(FormViewData(null))
        } else {
            // Coordinates are shown only when both are present and the initial value was not
            // flagged abnormal; otherwise the empty-address text is shown.
            if (!TextUtils.isEmpty(curLoc.latitude) && !TextUtils.isEmpty(curLoc.longitude) && !abnormalInitValue) {
                val viewValue = curLoc.toViewValue()
                behavior.refresh(FormViewData(viewValue))
            } else {
                val address = getContext().getString(R.string.empty_init_addr)
                val value = LocationValue(address)
                behavior.refresh(FormViewData(value))
            }
        }
    }

    /**
     * 开始定位
     */
    override fun locAction() {//使用定位
        startSingleLoc()
    }

    /**
     * 单次定位
     */
    fun startSingleLoc() {
        // Skips the request once the control is destroyed, which also covers timer ticks that are
        // still queued.
        if (isDestory) return
        QuaroraLBSService.doLocation(ApplicationContext.getContext(), LbsOption(),buildLocResultListener())
    }

    /**
     * timer赋值必须添加同步锁
     */
    private var timer: Timer? = null
    private fun startSlowHeartBeat() {
        // Any earlier timer is cancelled before a new one is made. The first run has no delay and
        // then repeats every rate ms. The task runs on the timer thread, so the request is sent to
        // the Main dispatcher.
        synchronized(this) {
            if (timer != null) {
                stopSlowHeartBeat()
            }
            timer = Timer()
            timer!!.schedule(object : TimerTask() {
                override fun run() {
                    GlobalScope.launch(Dispatchers.Main) { startSingleLoc() }
                }
            }, 0, rate.toLong())
        }
    }

    private fun stopSlowHeartBeat() {
        if (timer != null) {
            timer!!.cancel()
        }
        timer = null
    }

    private var patrolListener: OnLocationResultListener? = null
    /**
     * 1.设置为循环定位
     * 2.设置时间
     */
    private fun startContinuousLoc() {
        synchronized(this) {
            if (patrolListener != null) {
                stopContinuousLoc()
            }
            // The listener is kept so stopContinuousLoc can unregister this exact instance.
            patrolListener = buildLocResultListener()
            val defaultOption = LbsOption().setConsecutiveMode(true).setLbsInterval(rate)
            QuaroraLBSService.doLocation(
                ApplicationContext.getContext(),
                defaultOption,
                patrolListener!!
            )
        }
    }

    private fun stopContinuousLoc() {
        synchronized(this) {
            if (patrolListener != null) {
                QuaroraLBSService.stopInsByOnLocationResultListener(patrolListener!!)
            }
            patrolListener = null
        }
    }

    /**
     * Each call builds a new listener. The callbacks read and write the view model's
     * currentLocation, so a null result keeps the previous location.
     */
    private fun  buildLocResultListener(): OnLocationResultListener {
        return object : OnLocationResultListener {
            override fun onLocationStart() {
                getViewBehavior()?.onStart()
            }

            override fun onLocationResult(locationInfo: LocationValue?) {
                if (locationInfo != null)
                    currentLocation = FormLocationValue(locationInfo)
                // A result counts as success only if the stored location has non-empty coordinates
                // that are not 0.0.
                if (isDataValid()) {
                    getViewBehavior()?.onSuccess(currentLocation!!.toViewValue())
                } else {
                    getViewBehavior()?.onFailed("\u5b9a\u4f4d\u5931\u8d25")
                }
            }

            override fun onLocationFailed(reason: String?) {
                // 控件已销毁则不再修改数据和刷新界面
                if (isDestory) return
                // Only in timer mode is a failure backed by the cached fix, and only one with a
                // blank exception and nonzero coordinates; otherwise the last stored location
                // decides the outcome.
                if (rate > threshold){
                    val cacheData = QuaroraLBSService.getLocationCache(ApplicationContext.getContext(), LbsOption())
                    if (cacheData != null && StringUtil.isBlank(cacheData.exception) && cacheData.longitude != 0.0 && cacheData.latitude != 0.0)
                        currentLocation = FormLocationValue(cacheData)

                }
                if (isDataValid())
                    getViewBehavior()?.onSuccess(currentLocation!!.toViewValue())
                else
                    getViewBehavior()?.onFailed(reason)
            }

            override fun onLocationScan(isScanning: Boolean) {

            }
        }
    }

    private var rate = 2000
    private var hasInit = false
    /**
     * Milliseconds, compared with rate to choose between timer and continuous locating.
     */
    private val threshold: Int
    private var abnormalInitValue = false//异常初始值匹配，从控件模型值经GSON转换后是否为2个空字符串
    init {
        threshold = 10000// 阈值
    }

    /**
     * Declared inner so it can reach getContext for its string resources; it is built from a
     * service LocationValue, while stored JSON is parsed into it by Gson.
     */
    inner class FormLocationValue(locationValue: LocationValue) {

        var address: String = ""
        var country: String? = null
        var province: String? = null
        var city: String? = null
        var district: String? = null
        var street: String? = null
        var number: String? = null
        var timestamp: String? = null
        var latitude: String = ""
        var longitude: String = ""
        /**
         * Holds the service's exception text, or "" when that is null.
         */
        var exception: String = "" // 是否定位异常：1=异常（定位失败）


        fun valid(): Boolean = (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude) &&
                latitude.toDoubleOrNull() != 0.0 && longitude.toDoubleOrNull() != 0.0)

        fun toViewValue(): LocationValue? {
            return try {
                return if (TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude)) {
                    LocationValue(address)
                } else {
                    LocationValue(latitude.toDouble(), longitude.toDouble(), address, exception)
                }
            } catch (e: Exception) {
                Log.d(FormNuLocViewModel::class.java.simpleName, e.message)
                null
            }
        }

        init {
            address = ""

            //如果定位异常状态为“失败”，则定位结果改为“定位地址失败”
            val equals = locationValue.exception != null &&
                    locationValue.exception.equals("1")
            // An exception of exactly "1" replaces the address with the locate-failure string.
            address = if(equals){
                 getContext().getString(R.string.address_locate_fail)
            }else{
                locationValue.address
            }

            // The numbers become strings, so 31.2 becomes "31.2", and a zero fix becomes "0.0",
            // which valid() rejects.
            latitude = ""+ locationValue.latitude
            longitude = ""+ locationValue.longitude
            exception = if (locationValue.exception == null) "" else ""+ locationValue.exception
        }
    }
}
