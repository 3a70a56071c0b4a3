/*
 * Loads a user's device login history, the devices bound to the account and the global config
 * items from backend endpoints. Each public method launches a coroutine, calls its private request
 * helper through the shared task group and waits for the result inside that coroutine. It then
 * turns the JSON into plain maps or stored preference strings. The outcome goes to the completion
 * handler on the main dispatcher, and caught exceptions are reported as anyError results instead
 * of being thrown.
 */
package com.ixrenix.apaas.servicese.loginmodule

import com.ixrenix.apaas.servicese.BizNoErrResult
import com.ixrenix.apaas.servicese.BizResult
import com.ixrenix.apaas.servicese.BizServiceTask
import com.ixrenix.apaas.servicese.biztask.BizTaskGroup
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.SPHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/**
 * 用户登录信息操作
 */
class UserLoginInfoOperation {

    /**
     * Name of the preferences store that getSysConfig clears and then refills.
     */
    val USER_SYS_CONFIG= "USER_SYS_CONFIG"
    /**
     * Every request helper goes through this group, which lets cancel() reach all of them via
     * cancelAll.
     */
    val taskGroup = BizTaskGroup()

    fun cancel() {
        taskGroup.cancelAll()
    }

    /******************
     **获取设备登陆记录
     *****************/
    fun getDeviceHistory(accountCode:String, completionHandler: (result: BizResult<List<Map<String,String>>>) -> Int){
        GlobalScope.launch {
            try {
                // If data is not a JSONArray, this cast throws and the catch below reports
                // anyError.
                val objRequest: JSONArray = getDeviceHistoryRequest(accountCode).data as JSONArray
                val objResponse=ArrayList<Map<String,String>>()
                for (i in 0 until objRequest.length()){
                    val itemMap=LinkedHashMap<String,String>()
                    // JSONObject.get throws for a missing key, so a single item lacking any of
                    // these four fields fails the whole call.
                    itemMap["deviceinfo"] = (objRequest[i] as JSONObject)["deviceinfo"].toString()
                    itemMap["sysversion"] = (objRequest[i] as JSONObject)["sysversion"].toString()
                    itemMap["createtime"] = (objRequest[i] as JSONObject)["createtime"].toString()
                    itemMap["devicetype"] = (objRequest[i] as JSONObject)["devicetype"].toString()
                    objResponse.add(itemMap)
                }
                // The handler is invoked on the main thread, and its Int return value is ignored.
                GlobalScope.launch(Dispatchers.Main) {
                    completionHandler(BizResult(BizResult.noError,objResponse))
                }
            } catch (e: Exception) {
                val ex = e
                GlobalScope.launch(Dispatchers.Main) {
                    completionHandler(BizResult(BizResult.anyError,ex))
                }
            }
        }
    }
    private fun getDeviceHistoryRequest(accountCode: String): BizNoErrResult {
        val bodyData: Map<String, String> = mapOf("accountcode" to accountCode)
        // request hands back the result directly, so the launching coroutine waits here until the
        // call completes.
        return taskGroup.request(BizServiceTask::class) {
            it.postBizURIRequest("/api/teapi/rolepermission/account/getDeviceHistory", bodyData)
        }
    }

    /*************************
     **获取用户绑定的设备列表
     *************************/
    fun getDevices(accountCode:String, completionHandler: (result: BizResult<List<Map<String,String>>>) -> Int){
        GlobalScope.launch {
            try {
                val objRequest: JSONArray = getDevicesRequest(accountCode).data as JSONArray
                val objResponse=ArrayList<Map<String,String>>()
                for (i in 0 until objRequest.length()){
                    val itemMap=LinkedHashMap<String,String>()
                    // deviceinfo is required and throws if absent, while updatetime on the next
                    // line is optional.
                    itemMap["deviceinfo"] = (objRequest[i] as JSONObject)["deviceinfo"].toString()
                    //缺少该字段时置为空串
                    itemMap["updatetime"] = if ((objRequest[i] as JSONObject).has("updatetime"))  (objRequest[i] as JSONObject)["updatetime"].toString() else ""
                    objResponse.add(itemMap)
                }
                GlobalScope.launch(Dispatchers.Main) {
                    completionHandler(BizResult(BizResult.noError,objResponse))
                }
            } catch (e: Exception) {
                val ex = e
                GlobalScope.launch(Dispatchers.Main) {
                    completionHandler(BizResult(BizResult.anyError,ex))
                }
            }
        }
    }
    private fun getDevicesRequest(accountCode: String): BizNoErrResult {
        val bodyData: Map<String, String> = mapOf("accountcode" to accountCode)
        return taskGroup.request(BizServiceTask::class) {
            it.postBizURIRequest("/api/teapi/rolepermission/accountDevice/getDevices", bodyData)
        }
    }

    /******************
     **获取全局配置项
     *****************/
    fun getSysConfig(completionHandler: (result: BizResult<String>) -> Unit){
        GlobalScope.launch {
            try {
                //先清除
                SPHelper.clear(
                    ApplicationContext.context,
                    USER_SYS_CONFIG
                )
                // The store was cleared before this request, so a failed request leaves it empty
                // rather than holding the old values.
                val result = getSysConfigRequest()
                // Parsing and writing to preferences happen on the main dispatcher, together with
                // the callback.
                GlobalScope.launch(Dispatchers.Main) {
                    try {
                    val objData=result.data as JSONObject
                    // One entry is written per array element, in order; for example, two elements
                    // with keys "a" and "b" store two strings under USER_SYS_CONFIG.
                    val length=objData.getJSONArray("pl_globalconfig").length()
                    for (i in 0 until length) {
                        val obj=objData.getJSONArray("pl_globalconfig").getJSONObject(i)
                        val key=obj.getString("key")
                        val json=obj.getString("configjson")
                        SPHelper.putString(USER_SYS_CONFIG, key, json)
                    }
                    } catch (e: Exception) {
                        // Entries written before the failing element stay stored, and the return
                        // skips the success callback, so the handler runs only once.
                        completionHandler(BizResult(BizResult.anyError,e))
                        return@launch
                    }
                    // On success, the handler receives the raw response text rather than the
                    // parsed entries.
                    completionHandler(BizResult(BizResult.noError,result.data.toString()))
                }
            } catch (e: Exception) {
                val ex = e
                GlobalScope.launch(Dispatchers.Main) {
                    completionHandler(BizResult(BizResult.anyError,ex))
                }
            }
        }
    }
    private fun getSysConfigRequest(): BizNoErrResult {
        return taskGroup.request(BizServiceTask::class) {
            // Unlike the other helpers, this one passes the body as a literal string instead of a
            // map.
            it.postBizURIRequest("/api/teapi/dy-biz/1038977060778938467/1038977060778938464", "{pl_globalconfig: {configtype: \"2\"}}")
        }
    }
}
