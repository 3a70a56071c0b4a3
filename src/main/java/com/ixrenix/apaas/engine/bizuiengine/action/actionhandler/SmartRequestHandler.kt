/*
 * Calls the enterprise's smart agent endpoint with values gathered from the form and writes the
 * agent's answer back into the form's view models, either as one JSON reply or as a server-sent
 * event stream. exceHandler picks the path from executionMode. Both paths build the same request
 * body from getter values and from environment info taken from the last login, and record it on
 * the trace span before the POST. The single-reply path shows a progress dialog, runs the request
 * on a worker thread and hands the outcome to callbacks that close the dialog and then either
 * apply setters or show a failure hint before resolving an AsyncActionResult. The streaming path
 * reads the response line by line, pairs each event line with the data line after it, and pushes
 * every message to the control named by smartCtrl. It resolves a ConcurrencyActionResult on DONE,
 * ERROR, cancel or end of stream.
 */
package com.ixrenix.apaas.engine.bizuiengine.action.actionhandler

import android.app.Activity
import com.google.gson.Gson
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.base.component.vm.DataVM
import com.ixrenix.apaas.base.component.vm.firstViewVM
import com.ixrenix.apaas.engine.bizuiengine.FetchedValue
import com.ixrenix.apaas.engine.bizuiengine.ValueFetcher
import com.ixrenix.apaas.engine.bizuiengine.ValueUpdater
import com.ixrenix.apaas.engine.bizuiengine.action.ActionResult
import com.ixrenix.apaas.engine.bizuiengine.action.AsyncActionResult
import com.ixrenix.apaas.engine.bizuiengine.action.ConcurrencyActionResult
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.SmartRequestBean
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.bizuiengine.protocol.SmartProtocol
import com.ixrenix.apaas.servicese.BizServiceTask
import com.ixrenix.apaas.servicese.EntRawResolver
import com.ixrenix.apaas.servicese.Tracing
import com.ixrenix.apaas.servicese.bizhttp.BizHttpClient
import com.ixrenix.apaas.servicese.bizhttp.BizHttpHeader
import com.ixrenix.apaas.servicese.bizhttp.BizHttpMethod
import com.ixrenix.apaas.servicese.bizhttp.BizHttpRequest
import com.ixrenix.apaas.servicese.bizhttp.BizHttpTask
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.CompletionCallback
import com.ixrenix.apaas.utils.Dispatcher
import com.ixrenix.apaas.utils.mainThreadFailHandler
import com.ixrenix.apaas.utils.mainThreadSuccessHandler
import com.ixrenix.apaas.widget.progressdialog.ProgressDialog
import java.util.concurrent.TimeUnit
import okio.BufferedSource
import org.json.JSONObject

/**
 * The three fields are filled once in init from the last login's enterprise info, so an instance
 * keeps the values it was built with even if a different enterprise logs in later.
 */
class SmartRequestHandler : ActionHandler() {
    private lateinit var smartAgent: String
    private lateinit var envId: String
    private lateinit var envName: String
    init {
        // When no login info is stored, the null entraw is handed straight to
        // EntRawResolver.resolve.
        val entInfo = EntRawResolver.resolve(UserInfoDB.getLastLoginEntInfo()?.entraw)
        envId = entInfo.envId
        smartAgent = entInfo.smartAgent
        envName = entInfo.name
    }
    private fun getUrl():String {
        // The path is appended to smartAgent as is, so smartAgent must be a base URL with no
        // trailing slash to avoid a doubled separator.
        return smartAgent + "/api/smartagent/agent/run"
    }
    override fun exceHandler(activity: Activity, formPage: FormPage2, eventContext: EventContext, actionBean: ActionBean): ActionResult {
        // Only the exact string "async" selects the streaming path; any other value, including an
        // empty one, takes the single-reply path.
        return if (actionBean.executionMode == "async"){
            this.exceConcurrencyHandler(activity, formPage, eventContext, actionBean)
        } else {
            this.exceMainHandler(activity, formPage, eventContext, actionBean)
        }
    }
    /**
     * Returns the AsyncActionResult at once; it is resolved later through nofityResult, called
     * from one of the two callbacks below.
     */
    private fun exceMainHandler(activity: Activity, formPage: FormPage2, eventContext: EventContext, actionBean: ActionBean): ActionResult {
        // Smart-casts the bean for the rest of the method; a bean of another type throws
        // ClassCastException here, before any request is made.
        actionBean as SmartRequestBean
        val actionResult = AsyncActionResult()
        val fetchedValue = this.getInputParams(formPage, eventContext, actionBean)
        val requestBody: Map<String, Any>  = mapOf(
            "conversation_id" to "",
            "run_id" to "",
            "stream" to (actionBean.streaming == "1"),
            "debug" to Tracing.isOn(),
            "input" to fetchedValue.bizData,
            "agent_config" to mutableMapOf(
                "agent_code" to actionBean.agentCode,
                "version" to actionBean.version
            ),
            "user_info" to mutableMapOf(
                "env_id" to envId,
                "env_name" to envName
            )
        )
        // Wraps the complete request body, not just the fetched inputs, so the span's bizdata
        // attribute holds the whole payload including agent_config and user_info.
        recordRequest(formPage, actionBean, FetchedValue(requestBody))
        var isOpenProgress = false
        // The dialog opens when isShowHint is empty or "1"; any other value such as "0" suppresses
        // it, and isOpenProgress then stops the callbacks from closing a dialog that was never
        // opened.
        if (actionBean.isShowHint.isEmpty() || actionBean.isShowHint == "1"){
            isOpenProgress = true
            val hint = if (actionBean.processHint.isNotEmpty()) actionBean.processHint else (
                    "加载中，请稍候"
            )
            ProgressDialog.Continue.open(activity, hint)
        }
        // Runs the network call off the calling thread; the callbacks are invoked through
        // mainThreadSuccessHandler and mainThreadFailHandler rather than directly from this
        // thread.
        Dispatcher.thread {
            val ccb = object : CompletionCallback<Map<String, Any>> {
                override fun failHandler(error: Exception) {
                    // Order matters: the response is recorded, the dialog closed and the hint
                    // shown before nofityResult(false) releases whatever follows this action.
                    recordResponse(formPage, null, error)
                    if (isOpenProgress){
                        try {
                            ProgressDialog.Continue.close()
                        } catch(e: OutOfMemoryError) {
                            e.printStackTrace()
                        }
                    }
                    // Prefers the current dialog activity so the hint appears above an open
                    // dialog, falling back to the activity that started the action.
                    showFailHint(ApplicationContext.getDialogActivity() ?: activity, formPage, actionBean, error)
                    actionResult.nofityResult(false)
                }
                override fun successHandler(result: Map<String, Any>) {
                    recordResponse(formPage, result, null)
                    if (isOpenProgress){
                        try {
                            ProgressDialog.Continue.close(500)
                        } catch(e: OutOfMemoryError) {
                            e.printStackTrace()
                        }
                    }
                    // Output is written before nofityResult(true), so any action that runs next
                    // already sees the updated view-model values.
                    setOutputData(formPage, eventContext, actionBean, result)
                    actionResult.nofityResult(true)
                }
            }
            try {
                val dataVMSet = formPage.taskRequest
                val site = this@SmartRequestHandler.getUrl()
                val headers = BizHttpHeader.makeHeader().toMutableMap()
                // The block sends the POST, reads the whole body as a string and parses it with
                // Gson into a map, which request then returns.
                val map2: Map<String, Any> = dataVMSet.request(BizServiceTask::class) {
                    val body = it.sendHttpRequest(site, headers, BizHttpMethod.POST, requestBody)
                        .toOKResult().getResponseBody().string()
                    Gson().fromJson(body, Map::class.java) as Map<String, Any>
                }
                // Gson parses JSON numbers as Double, so the code is read as Number and converted,
                // e.g. 200.0 becomes 200; a missing code makes the cast throw, which the catch
                // below turns into a failure.
                val code1: Int = (map2.get("code") as Number).toInt()

                // Success needs two levels of nesting: {"code":200,"data":{"data":{...}}} passes
                // the inner map on, while {"code":200,"data":{"msg":"x"}} fails with the message
                // "x".
                if (code1 == 200) {
                    val data = map2.get("data") as Map<String, Any>
                    if (data.get("data") is Map<*, *>){
                        mainThreadSuccessHandler(ccb, data.get("data") as Map<String, Any>)
                    } else {
                        // If msg is absent, the cast to String throws instead, and the outer catch
                        // still reports a failure, but with the cast exception.
                        val e = Exception(data.get("msg") as String)
                        e.printStackTraceAndLog(map2)
                        mainThreadFailHandler(ccb, e)
                    }
                } else {
                    var e = Exception(map2.get("msg") as String)
                    e.printStackTraceAndLog(map2)
                    mainThreadFailHandler(ccb, e)
                }
            } catch(e: Exception) {
                e.printStackTraceAndLog()
                mainThreadFailHandler(ccb, e)
            }
        }
        return actionResult
    }
    /**
     * Returns the ConcurrencyActionResult right away; its cancel handler reaches okhttpTask only
     * after it is assigned below, so a cancel before that point does nothing.
     */
    private fun exceConcurrencyHandler(activity: Activity, formPage: FormPage2, eventContext: EventContext, actionBean: ActionBean): ActionResult {
        actionBean as SmartRequestBean
        val fetchedValue = this.getInputParams(formPage, eventContext, actionBean)
        val requestBody: Map<String, Any>  = mapOf(
            "conversation_id" to "",
            "run_id" to "",
            "stream" to (actionBean.streaming == "1"),
            "debug" to Tracing.isOn(),
            "input" to fetchedValue.bizData,
            "agent_config" to mutableMapOf(
                "agent_code" to actionBean.agentCode,
                "version" to actionBean.version
            ),
            "user_info" to mutableMapOf(
                "env_id" to envId,
                "env_name" to envName
            )
        )
        recordRequest(formPage, actionBean, FetchedValue(requestBody))
        var okhttpTask: BizHttpTask? = null;
        val concurrencyResult = ConcurrencyActionResult();
        concurrencyResult.setCancelHandler {
            okhttpTask?.cancel()
        }
        // Handles one stream step: Cancel resolves true, and a null message means the stream ended
        // without DONE or ERROR and resolves false. Any other message first updates the smartCtrl
        // view if that view implements SmartProtocol.
        val handle = fun (status: OpStatus, sseMessage: SSEMessage?) {
            if (status == OpStatus.Cancel) {
                concurrencyResult.nofityResult(true)
                return
            }
            if (sseMessage == null) {
                concurrencyResult.nofityResult(false)
                return
            }
            formPage.dataVMSet.writeVM {
                val smartVM = it.firstViewVM(actionBean.smartCtrl)
                if (smartVM is SmartProtocol) {
                    smartVM.updateStreamValue(sseMessage.toSamrtValue())
                }
            }
            // A structured result only writes outputs and does not finish the action; only DONE or
            // ERROR resolve it, and any other event just updates the stream view.
            if (sseMessage.isStructResult()){
                setOutputData(formPage, eventContext, actionBean, sseMessage.getStructData())
            } else if (sseMessage.isDone()){
                concurrencyResult.nofityResult(true)
            } else if (sseMessage.isError()){
                concurrencyResult.nofityResult(false)
            }
        }
        // Wraps handle so that calls made from the response-reading thread go through
        // Dispatcher.mainIfNeed.
        val handle2 = fun (status: OpStatus, sseMessage: SSEMessage?){
            Dispatcher.mainIfNeed{
                handle(status, sseMessage)
            }
        }
        // No read timeout: the stream stays open until the agent finishes
        val okhttpClient = BizHttpClient.cerateClient {
            readTimeout(0, TimeUnit.SECONDS)
        }
        var site = this.getUrl();
        var headers = BizHttpHeader.makeHeader().toMutableMap()
        // The task is assigned before start so that the cancel handler above can cancel this
        // request.
        okhttpTask = BizHttpRequest.sendBizHttpRequest(okhttpClient, site, headers, BizHttpMethod.POST, requestBody)
        okhttpTask.start({ httpCall, bizResponse, exception ->
            if (exception != null) {
                concurrencyResult.nofityResult(false)
            } else {
                bizResponse!!.toResult{
                    val bufferedSource: BufferedSource? = it.body?.source()
                    try {
                        var sseMessage:SSEMessage? = null
                        // An event line starts a new message, and each data line after it fills
                        // that message and dispatches it; data lines that arrive before any event
                        // are ignored, and other lines are skipped. For example, "event:DONE",
                        // "data:{}" and "" dispatch DONE and then stop.
                        while (true) {
                            // Cancellation is checked before each read; a null source ends the
                            // loop at once, and the null dispatch below then resolves the action
                            // false.
                            if (httpCall.isCanceled() || bufferedSource == null) {
                                break
                            }
                            val line: String? = bufferedSource.readUtf8Line()
                            if (line == null) {
                                break
                            } else if (SSEMessage.isBlank(line)){
                                // a blank line after the DONE event ends the stream
                                if (sseMessage?.isDone() ?: false) {
                                    break
                                }
                            } else if (SSEMessage.isEvent(line)){
                                sseMessage = SSEMessage()
                                sseMessage!!.setEvent(line)
                            } else if (SSEMessage.isData(line) && sseMessage != null){
                                sseMessage!!.setData(line)
                                handle2(OpStatus.Normal, sseMessage)
                            } else {
                                continue
                            }
                        }
                        // DONE and ERROR have already resolved the action inside handle; any other
                        // ending sends a null message, which resolves true after a cancel and
                        // false otherwise.
                        val finished = sseMessage?.isDone() == true || sseMessage?.isError() == true
                        if (!finished) {
                            handle2(if (httpCall.isCanceled()) OpStatus.Cancel else OpStatus.Normal, null)
                        }
                    } catch (e: Exception) {
                        // A read that fails because the call was cancelled is reported as a
                        // cancel, so the action resolves true instead of showing an error.
                        if (httpCall.isCanceled()) {
                            handle2(OpStatus.Cancel, null)
                        } else {
                            e.printStackTraceAndLog()
                            // Builds an ERROR message in the same "event:" and "data:" line
                            // format, so handle pushes it to the stream view and resolves false.
                            // HTTP code 200 with message "timeout" gives
                            // data:{"type":"ERROR","data":{"code":"200","message":"timeout"}};
                            // JSONObject.quote escapes the message.
                            val sseMessage : SSEMessage = SSEMessage()
                            sseMessage.setEvent("event:ERROR")
                            sseMessage.setData("data:{\"type\":\"ERROR\",\"data\":{\"code\":\"" + it.code + "\",\"message\":" + JSONObject.quote(e.message?:"") + "}}")
                            handle2(OpStatus.Error, sseMessage)
                        }
                    } finally {
                        // Closes both the source and the response on every exit path, including
                        // after cancel or error.
                        bufferedSource?.close()
                        it.close()
                    }
                }
            }
        })
        return concurrencyResult
    }
    private fun getInputParams(formPage: FormPage2, eventContext:EventContext, actionBean: SmartRequestBean):FetchedValue{
        val fetchedValue = FetchedValue()
        // Getter values are collected inside readVM, using the view-model array it supplies.
        formPage.dataVMSet.readVM {
            this.fetchInputParams(formPage, actionBean, fetchedValue, eventContext, it)
        }
        return fetchedValue
    }
    private fun fetchInputParams(formPage: FormPage2, actionBean: SmartRequestBean, fetchedValue:FetchedValue, eventContext:EventContext, viewArray:Array<DataVM>) {
        val uiFlyCodePage = formPage.uiFlyCodePage
        // Creates one GetterMixture per configured getter, in the configured order, each bound to
        // the current event context.
        val getterMixtureList = actionBean.getter.map{ GetterMixture(eventContext, it) }
        fetchedValue.appendFetchedValue(ValueFetcher.fetchGettersValue(
            uiFlyCodePage,
            viewArray,
            getterMixtureList))
    }
    private fun setOutputData(formPage: FormPage2, eventContext:EventContext, actionBean: SmartRequestBean, result: Map<String, Any>) {
        // With no setters, the whole result is applied as a raw value through updateRawValue.
        if (actionBean.setter.isEmpty()) {
            formPage.dataVMSet.writeVM {
                ValueUpdater.updateRawValue(eventContext, it, result)
            }
        } else {
            formPage.dataVMSet.writeVM {
                val setterList: List<SetterMixture> =
                    actionBean.setter.map { SetterMixture(eventContext, it) }
                val setterValues: MutableMap<String, Map<String, Any>> = mutableMapOf()
                val keyNameList = setterList.map { it.keyName }
                // Every setter key gets the same full result map; with keys "a" and "b" this gives
                // {a: result, b: result}, and duplicate key names collapse into one entry.
                for (keyName in keyNameList) {
                    setterValues.put(keyName, result)
                }
                ValueUpdater.updateSettersValue(formPage.formID, it, setterList, setterValues)
            }
        }
    }
    private fun recordRequest(formPage: FormPage2, actionBean: SmartRequestBean, fetchedValue: FetchedValue){
        // Tracing errors are only printed, so a failure while recording never affects the action;
        // with no span, nothing is recorded.
        try {
            val span = spanProbe
            span?.setAttribute(
                mapOf(
                    "bizdata" to fetchedValue.bizData,
                    "fileinfo" to fetchedValue.fileInfo.map { it.toMap() }
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    private fun recordResponse(formPage: FormPage2, result: Map<String, Any>?, error: Exception?) {
        try {
            val span = spanProbe
            // A null result is recorded as an empty map so the attribute is always set, and an
            // error is added to the span as an exception.
            span?.setAttribute("result", result ?: mapOf<String, Any>())
            if (error != null) {
                val errorSpan = spanProbe
                errorSpan?.recordException(error)
            }
        } catch(_: Exception){}
    }
    /**
     * Tells handle why it is called: Cancel resolves true, while Normal and Error go through the
     * usual message handling.
     */
    enum class OpStatus{
        Cancel,
        Error,
        Normal
    }
    /**
     * Holds the raw event and data lines with their prefixes intact; the getters compare or strip
     * those prefixes.
     */
    class SSEMessage{
        private var event: String = ""
        private var data: String = ""
        companion object{
            fun isBlank(tmp: String):Boolean {return tmp.isEmpty()}
            /**
             * Matches any line that starts with "event", so the prefix check does not require a
             * colon.
             */
            fun isEvent(tmp: String):Boolean {return tmp.startsWith("event")}
            fun isData(tmp: String):Boolean {return tmp.startsWith("data")}
            fun isHalfpartData(tmp: String):Boolean {return !tmp.startsWith("data")}
        }
        fun setEvent(tmp: String) {
            this.event = tmp
        }
        fun setData(tmp: String) {
            this.data = tmp
        }
        /**
         * The comparisons are exact, so "event: DONE" with a space does not count as DONE.
         */
        fun isDone() = event == "event:DONE"
        fun isError() = event == "event:ERROR"
        fun isStructResult() = event == "event:STRUCTURED_RESULT"
        // data lines carry a "data:" prefix before the JSON payload
        fun getStructData(): Map<String, Any> {
            // Removes the five-character "data:" prefix and returns the payload's inner "data"
            // object, e.g. data:{"data":{"k":1}} gives {k=1.0}.
            val struct = Gson().fromJson(data.substring(5), Map::class.java) as Map<String, Any>
            return struct.get("data") as Map<String, Any>
        }
        fun checkData():Boolean {
            try{
                JSONObject(data)
                return true
            } catch (_: Exception){
                return false
            }
        }
        /**
         * Turns the message into the map given to the stream view. For example, "event:DONE" with
         * "data:{"x":1}" gives sseData {x=1.0}, event "DONE" and rawData "{"x":1}".
         */
        fun toSamrtValue():MutableMap<String, Any> {
            val json = Gson().fromJson(data.substring(5), Map::class.java)
            val samrt = mutableMapOf<String, Any>()
            samrt.put("sseData", json)
            samrt.put("event", event.replace("event:", ""))
            samrt.put("rawData", data.substring(5))
            return samrt
        }
    }
}
