/*
 * Bridges calls from a web page's JavaScript to native services: location, page cache, device and
 * token data, network status and form event handlers. Each method that takes a callbackId runs on
 * the main dispatcher and gathers its data. It serializes the data with Gson and passes the
 * string, with the same callbackId, to the callback lambda, so the page can match the reply to its
 * request. Page cache and event calls go through the FormViewModelCallback that VMCallback
 * supplies. When that is null, cache writes are dropped and executeHandler never replies.
 */
package com.ixrenix.apaas.vm.scene.ultraweb

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.ixrenix.apaas.base.component.bizuiengine.EventCompletionCallback
import com.ixrenix.apaas.base.component.bizuiengine.FormViewModelCallback
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.base.component.vm.MemoryVM
import com.ixrenix.apaas.engine.bizuiengine.FormPageNavigation
import com.ixrenix.apaas.engine.persistence.OfflineData
import com.ixrenix.apaas.lbs.LbsOption
import com.ixrenix.apaas.lbs.QuaroraLBSService
import com.ixrenix.apaas.lbs.listener.OnLocationResultListener
import com.ixrenix.apaas.lbs.location.LocErrorDesc
import com.ixrenix.apaas.lbs.location.LocationValue
import com.ixrenix.apaas.servicese.TokenStore
import com.ixrenix.apaas.utils.DeviceUtil
import com.ixrenix.apaas.utils.reachable.Reachable
import com.ixrenix.apaas.widget.view.ultraweb.QuaroraJsHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * callback takes the page's callbackId and the payload string. vmCallback ties this bridge to the
 * form control that hosts the web view.
 */
class ActionXTJSImp(val context: Context, val callback: (callbackId: String, any: Any?) -> Unit,val vmCallback: VMCallback) : QuaroraJsHandler {

    companion object {
        const val TAG = "ActionXTJSImp"
    }

    /**
     * Asks for one location with scene "Webview". Both listener branches reply with a success
     * object and an error object. After a fix, the error fields are empty strings; on failure,
     * code is "-5" and the coordinates are empty.
     */
    override fun getLocation(callbackId: String, type: String) {
        GlobalScope.launch(Dispatchers.Main) {
            QuaroraLBSService.doLocation(context, LbsOption().setScene("Webview"), object : OnLocationResultListener {
                override fun onLocationResult(locationInfo: LocationValue?) {
                    val success = mutableMapOf<String, Any?>()
                    // The string template turns a null location or coordinate into the text
                    // "null", not an empty value.
                    success["latitude"] = "${locationInfo?.latitude}"
                    success["longitude"] = "${locationInfo?.longitude}"
                    success["address"] = locationInfo?.address ?: ""
                    // Runs a synchronous query on the offline database from inside the listener
                    // callback.
                    success["regionid"] = requestRegionData(locationInfo?.district, locationInfo?.province)
                    success["country"] = locationInfo?.country
                    success["province"] = locationInfo?.province
                    success["city"] = locationInfo?.city
                    success["district"] = locationInfo?.district
                    success["street"] = locationInfo?.street
                    success["number"] = locationInfo?.number
                    success["detailaddr"] = locationInfo?.detailaddr
                    success["citycode"] = locationInfo?.cityCode
                    val successJson: String = Gson().toJson(success)
                    val error = mutableMapOf<String, Any?>()
                    error["code"] = ""
                    error["message"] = ""
                    val errorJson: String = Gson().toJson(error)
                    // Both JSON objects are joined so that the page receives them as two quoted arguments
                    val result = "$successJson','$errorJson"
                    callback(callbackId, result)
                }

                override fun onLbsFailedWithDetail(code: LocErrorDesc?, reason: String?) {
                    val success = mutableMapOf<String, Any?>()
                    success["latitude"] = ""
                    success["longitude"] = ""
                    success["address"] = ""
                    val successJson: String = Gson().toJson(success)
                    val error = mutableMapOf<String, Any?>()
                    error["code"] = "-5"
                    error["message"] = reason ?: ""
                    val errorJson: String = Gson().toJson(error)
                    // Uses the same two-object layout as the success branch, so the page parses
                    // both replies the same way.
                    val result = "$successJson','$errorJson"
                    callback(callbackId, result)
                }
            })
        }
    }

    // Looks up the region id of a district (or city) within the given province in the offline region table
    fun requestRegionData(doname: String?, cityname: String?): String {
        // Stays "" when both names are null or empty, or when no row matches.
        var regionid = ""
        if (doname.isNullOrEmpty() && cityname.isNullOrEmpty()) {
            return regionid
        }
        // Each single quote is doubled so the names can sit inside SQL string literals, for
        // example O'Hare becomes O''Hare.
        val safeDoname = doname?.replace("'", "''")
        val safeCityname = (cityname ?: "").replace("'", "''")
        // Selects level 3 or 2 rows whose regionname equals the district and whose namepath
        // contains the province. A null district compares regionname with ''.
        val sql = "select * from pl_region where level in ('3','2') and regionname = '${safeDoname ?: ""}' and namepath like '%$safeCityname%'"
        val list = OfflineData.execSelectSQL(sql)
        if (list.isNotEmpty()) {
            // Only the first matching row counts; a missing regionid gives "".
            regionid = list[0]["regionid"] as String? ?: ""
        }
        return regionid
    }

    override fun closeWindow() {
        // Closes exactly one page of the form navigation stack.
        FormPageNavigation.finishPageCount(1)
    }

    override fun getPageCache(callbackId: String, key: String) {
        GlobalScope.launch(Dispatchers.Main) {
            val result = vmCallback.getOriginCallback()?.getPageCache(key)
            // The cached text is parsed as JSON and serialized again, so the page gets compact
            // JSON. A missing entry or callback gives the text "null".
            val json = Gson().fromJson<JsonElement>("$result", JsonElement::class.java)
            val resultJson = Gson().toJson(json)
            callback(callbackId, resultJson)
        }
    }

    override fun setPageCache(key: String, value: String) {
        vmCallback.getOriginCallback()?.setPageCache(key, value)
    }

    override fun getDeviceInfo(callbackId: String) {
        GlobalScope.launch(Dispatchers.Main) {
            val deviceInfo = mutableMapOf<String, Any?>()
            deviceInfo["systemVersion"] = "Android " + DeviceUtil.getSysVersion()
            deviceInfo["deviceInfo"] = DeviceUtil.getDeviceInfo()
            // The first two elements of getClientVersion are joined with no separator, so that
            // array needs at least two elements.
            deviceInfo["softVersion"] = "${DeviceUtil.getClientVersion()[0]}${DeviceUtil.getClientVersion()[1]}"
            deviceInfo["token"] = TokenStore.token
            deviceInfo["refreshToken"] = TokenStore.refreshToken
            deviceInfo["tokenExpires"] = TokenStore.tokenExpires
            val resultJson = Gson().toJson(deviceInfo)
            callback(callbackId, resultJson)
        }
    }

    override fun getNetworkStatus(callbackId: String) {
        GlobalScope.launch(Dispatchers.Main) {
            val result = mutableMapOf<String, Any?>()
            // Sent as the text "true" or "false"; a null APN type becomes "".
            result["networkStatus"] = Reachable.isNetworkAvailable().toString()
            result["networkType"] = Reachable.getAPNType(context) ?: ""
            val resultJson = Gson().toJson(result)
            callback(callbackId, resultJson)
        }
    }

    override fun executeHandler(callbackId: String, handler: String, data: String) {
        GlobalScope.launch(Dispatchers.Main) {
            val eventContext = EventContext()
            eventContext.handlerID = handler
            // data must be a JSON object. Each entry becomes a MemoryVM parameter, and Gson's
            // default Map parsing turns numbers into Double.
            val paramsData: Map<*, *>? = Gson().fromJson(data, Map::class.java)
            val newParams = paramsData?.map {
                MemoryVM(it.key as? String?: "", it.value)
            }
            eventContext.addParams(newParams)
            // Added after the page's parameters, the code and name of the control let the handler
            // tell which control triggered it.
            eventContext.addParams(mutableListOf( MemoryVM("__eventTriggerControlCode", vmCallback.getVMCode()), MemoryVM("__eventTriggerControlName", vmCallback.getVMName())))
            vmCallback.getOriginCallback()?.execEvent(eventContext, object : EventCompletionCallback {
                override fun handler(success: Boolean) {
                    // The page receives the JSON boolean true or false.
                    val result = Gson().toJson(success)
                    callback(callbackId, result)
                }
            })
        }
    }

    /**
     * Supplies the hosting form's callback and the code and name of the triggering control.
     */
    interface VMCallback {
        fun getOriginCallback(): FormViewModelCallback?
        fun getVMCode(): String?
        fun getVMName(): String?
    }
}
