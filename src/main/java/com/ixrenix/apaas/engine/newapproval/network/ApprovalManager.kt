/*
 * ApprovalManager sends the approval workflow's network requests and reports each result back
 * through a CompletionCallback. The companion keeps one instance per LifecycleOwner, keyed by the
 * owner's hashCode. share() reuses a cached instance while its owner is still reachable. Every
 * request is issued with the instance's single BizTaskGroup, so cancel() affects all of them at
 * once. When the owner reaches ON_DESTROY, the instance cancels its tasks, unregisters itself and
 * drops its cache entry. Most methods follow one path: run in Dispatcher.thread, build a body map,
 * call ApprovalAPIRequest, parse the response, and on any exception log it and call
 * mainThreadFailHandler.
 */
package com.ixrenix.apaas.engine.newapproval.network

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.ixrenix.apaas.engine.newapproval.model.apply.ApplyProcessInstance
import com.ixrenix.apaas.engine.newapproval.model.detail.ProcessDetail
import com.ixrenix.apaas.engine.newapproval.model.existprocess.ProcessCount
import com.ixrenix.apaas.engine.newapproval.model.existprocess.ProcessList
import com.ixrenix.apaas.engine.newapproval.model.person.MemberTree
import com.ixrenix.apaas.engine.newapproval.model.person.PersonDescri
import com.ixrenix.apaas.engine.newapproval.model.rollback.RollbackNode
import com.ixrenix.apaas.engine.newapproval.model.startupinfo.NewUiInfo
import com.ixrenix.apaas.engine.newapproval.ui.processtype.CategoryType
import com.ixrenix.apaas.service.business.DyBizAPIRequest
import com.ixrenix.apaas.servicese.bizhttp.BizHttpOKResult
import com.ixrenix.apaas.servicese.biztask.BizTaskGroup
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.servicese.storageservice.OSSStorageTaskService
import com.ixrenix.apaas.servicese.storageservice.UploadFileInfo
import com.ixrenix.apaas.utils.CompletionCallback
import com.ixrenix.apaas.utils.Dispatcher
import com.ixrenix.apaas.utils.mainThreadFailHandler
import com.ixrenix.apaas.utils.mainThreadSuccessHandler

import java.lang.ref.WeakReference

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Acts as a lifecycle observer only when built with an owner; the no-argument constructor yields
 * an instance that never observes a lifecycle and is never placed in the cache.
 */
class ApprovalManager : LifecycleObserver {

    companion object {
        /**
         * Sent as af_pagesize by getTodoList, getDoneList, getMineList and getCommList, so
         * changing it changes the page size of all four list queries.
         */
        internal const val PAGE_SIZE = 20

        /**
         * Keyed by LifecycleOwner.hashCode() rather than by identity, and read or written only
         * while holding the companion's monitor, the same lock used by share and removeCache.
         */
        private val cache: MutableMap<Int, ApprovalManager> = mutableMapOf()

        /**
         * Called from onLifecycleOwnerDestory; it synchronizes on the companion so that it cannot
         * interleave with share.
         */
        internal fun removeCache(hashCode: Int) {
            synchronized(this) {
                cache.remove(hashCode)
            }
        }

        /**
         * Example: two calls with the same Activity return the same manager; if the cached
         * manager's weak reference has been cleared, the stale entry is dropped and a fresh
         * manager is created and stored under that key.
         */
        fun share(lifecycleOwner: LifecycleOwner): ApprovalManager =
            synchronized(this) {
                val key = lifecycleOwner.hashCode()
                val value = cache[key]
                if (value != null) {
                    // The owner can be collected without ever reaching ON_DESTROY, so an entry
                    // whose weak reference is empty is treated as dead rather than returned.
                    if (value.weakLifecycleOwner?.get() != null) {
                        return value
                    } else {
                        cache.remove(key)
                    }
                }
                // The new instance registers itself as the owner's observer in its constructor, so
                // callers of share need no separate registration.
                val newValue = ApprovalManager(lifecycleOwner)
                cache[key] = newValue
                newValue
            }
    }

    /**
     * Shared by every request this instance issues; cancel and reset act on all of them together.
     */
    private val taskGroup = BizTaskGroup()
    /**
     * Weak so that a cached manager does not keep its owner alive; it stays null for instances
     * built with the no-argument constructor and is set to null again after ON_DESTROY.
     */
    private var weakLifecycleOwner: WeakReference<LifecycleOwner>? = null

    constructor()
    constructor(lifecycleOwner: LifecycleOwner) {
        this.weakLifecycleOwner = WeakReference(lifecycleOwner)
        // Lifecycle.addObserver must run on the main thread, so registration is posted through
        // Dispatcher.main and can happen after the constructor returns.
        Dispatcher.main {
            lifecycleOwner.lifecycle.addObserver(this)
        }
    }

    @Suppress("unused")
    fun cancel() {
        taskGroup.cancelAll()
    }

    @Suppress("unused")
    fun reset() {
        taskGroup.reset()
    }

    /**
     * When pass is true, the request carries the body {"__noauthpass": "true"}; otherwise the
     * overload without a body is used. The data is parsed as an array of CategoryType.
     */
    fun getFlowCategoryDetail(pass: Boolean, callback: CompletionCallback<Array<CategoryType>>) {
        Dispatcher.thread {
            try {
                val resp: BizHttpOKResult = if (pass) {
                    val bizBody = mapOf("__noauthpass" to "true")
                    ApprovalAPIRequest.getFlowCategoryDetail(taskGroup, bizBody)
                } else {
                    ApprovalAPIRequest.getFlowCategoryDetail(taskGroup)
                }
                mainThreadSuccessHandler(callback, resp.dataAsClass(Array<CategoryType>::class))
            } catch (err: Exception) {
                err.printStackTraceAndLog()
                mainThreadFailHandler(callback, err)
            }
        }
    }

    /**
     * Sends an empty body to getMenList and discards the response, so success always delivers an
     * empty string. Unlike the other methods, it switches threads with GlobalScope coroutines
     * instead of Dispatcher.
     */
    fun getMySelectorList(callback: CompletionCallback<String>) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val bizBody = mutableMapOf<String, Any>()
                ApprovalAPIRequest.getMenList(taskGroup, bizBody)
                GlobalScope.launch(Dispatchers.Main) {
                    callback.successHandler("")
                }
            } catch (err: Exception) {
                err.printStackTraceAndLog()
                GlobalScope.launch(Dispatchers.Main) {
                    callback.failHandler(err)
                }
            }
        }
    }

    /**
     * The four list queries differ only in af_querytype: 0 here, 1 in getDoneList, 2 in
     * getMineList and 3 in getCommList. pageIndex is passed through unchanged.
     */
    fun getTodoList(
        pageIndex: Int,
        queryStr: String,
        beginDate: String,
        endDate: String,
        key: String,
        flowstate: String,
        callback: CompletionCallback<ProcessList>
    ) {
        Dispatcher.thread {
            try {
                val bizBody = mutableMapOf<String, Any>()
                bizBody["af_pageindex"] = pageIndex
                bizBody["af_pagesize"] = PAGE_SIZE
                bizBody["af_querytype"] = 0
                // The filter fields are nested as a map under af_querycondition rather than placed
                // at the top level; empty strings are sent as they are, not omitted.
                val attrs = mapOf(
                    "processinstancename" to queryStr,
                    "startdate" to beginDate,
                    "enddate" to endDate,
                    "key" to key,
                    "flowstate" to flowstate
                )
                bizBody["af_querycondition"] = attrs
                val result = ApprovalAPIRequest.getMyProcessList(taskGroup, bizBody)
                mainThreadSuccessHandler(callback, result.dataAsClass(ProcessList::class))
            } catch (err: Exception) {
                err.printStackTraceAndLog()
                mainThreadFailHandler(callback, err)
            }
        }
    }

    fun getMineList(
        pageIndex: Int,
        queryStr: String,
        beginDate: String,
        endDate: String,
        key: String,
        flowstate: String,
        callback: CompletionCallback<ProcessList>
    ) {
        Dispatcher.thread {
            try {
                val bizBody = mutableMapOf<String, Any>()
                bizBody["af_pageindex"] = pageIndex
                bizBody["af_pagesize"] = PAGE_SIZE
                bizBody["af_querytype"] = 2
                val attrs = mapOf(
                    "processinstancename" to queryStr,
                    "startdate" to beginDate,
                    "enddate" to endDate,
                    "key" to key,
                    "flowstate" to flowstate
                )
                bizBody["af_querycondition"] = attrs
                val result = ApprovalAPIRequest.getMyProcessList(taskGroup, bizBody)
                mainThreadSuccessHandler(callback, result.dataAsClass(ProcessList::class))
            } catch (err: Exception) {
                err.printStackTraceAndLog()
                mainThreadFailHandler(callback, err)
            }
        }
    }

    fun getCommList(
        pageIndex: Int,
        queryStr: String,
        beginDate: String,
        endDate: String,
        key: String,
        flowstate: String,
        callback: CompletionCallback<ProcessList>
    ) {
        Dispatcher.thread {
            try {
                val bizBody = mutableMapOf<String, Any>()
                bizBody["af_pageindex"] = pageIndex
                bizBody["af_pagesize"] = PAGE_SIZE
                bizBody["af_querytype"] = 3
                val attrs = mapOf(
                    "processinstancename" to queryStr,
                    "startdate" to beginDate,
                    "enddate" to endDate,
                    "key" to key,
                    "flowstate" to flowstate
                )
                bizBody["af_querycondition"] = attrs
                val result = ApprovalAPIRequest.getMyProcessList(taskGroup, bizBody)
                mainThreadSuccessHandler(callback, result.dataAsClass(ProcessList::class))
            } catch (err: Exception) {
                err.printStackTraceAndLog()
                mainThreadFailHandler(callback, err)
            }
        }
    }

    /**
     * The response is read with dataAsString and then discarded, so any exception from the request
     * or from that read goes to failHandler; otherwise the callback always receives true.
     */
    fun deleteDraft(instnceID: String, callback: CompletionCallback<Boolean>) {
        Dispatcher.thread {
            try {
                val bizBody = mutableMapOf<String, Any>()
                bizBody["ids"] = instnceID
                ApprovalAPIRequest.deleteDraft(taskGroup, bizBody).dataAsString()
                mainThreadSuccessHandler(callback, true)
            } catch (err: Exception) {
                err.printStackTraceAndLog()
                mainThreadFailHandler(callback, err)
            }
        }
    }


    fun getDoneList(
        pageIndex: Int,
        queryStr: String,
        beginDate: String,
        endDate: String,
        key: String,
        flowstate: String,
        callback: CompletionCallback<ProcessList>
    ) {
        Dispatcher.thread {
            try {
                val bizBody = mutableMapOf<String, Any>()
                bizBody["af_pageindex"] = pageIndex
                bizBody["af_pagesize"] = PAGE_SIZE
                bizBody["af_querytype"] = 1
                val attrs = mapOf(
                    "processinstancename" to queryStr,
                    "startdate" to beginDate,
                    "enddate" to endDate,
                    "key" to key,
                    "flowstate" to flowstate
                )
                bizBody["af_querycondition"] = attrs
                val result = ApprovalAPIRequest.getMyProcessList(taskGroup, bizBody)
                mainThreadSuccessHandler(callback, result.dataAsClass(ProcessList::class))
            } catch (err: Exception) {
                err.printStackTraceAndLog()
                mainThreadFailHandler(callback, err)
            }
        }
    }

    /**
     * The four identifiers go to the request under af_-prefixed keys. The JSON data is turned into
     * ProcessDetail by a fresh Gson instance rather than by dataAsClass.
     */
    fun getFlowStepDetail(
        instanceId: String,
        taskId: String,
        taskKey: String,
        defineId: String,
        callback: CompletionCallback<ProcessDetail>
    ) {
        Dispatcher.thread {
            try {
                val bizBody = mutableMapOf<String, Any>()
                bizBody["af_processinstanceid"] = instanceId
                bizBody["af_taskid"] = taskId
                bizBody["af_taskkey"] = taskKey
                bizBody["af_processdefineid"] = defineId
                val result = ApprovalAPIRequest.getFlowStepDetail(taskGroup, bizBody)
                mainThreadSuccessHandler(
                    callback,
                    GsonBuilder().create().fromJson(result.dataAsJson(), ProcessDetail::class.java)
                )
            } catch (err: Exception) {
                err.printStackTraceAndLog()
                mainThreadFailHandler(callback, err)
            }
        }
    }

    /**
     * Files are uploaded one at a time before the prediction request. If any upload throws, the
     * prediction is never sent and the error goes to failHandler. A null list skips uploading.
     */
    fun predictNextStepInfoWithFile(
        body: Any,
        filesInfo: List<UploadFileInfo>?,
        callback: CompletionCallback<PersonDescri>
    ) {
        Dispatcher.thread {
            try {
                filesInfo?.forEach {
                    OSSStorageTaskService.uploadFile(taskGroup, it)
                }
                val result = ApprovalAPIRequest.predictNextStepInfo(taskGroup, body)
                mainThreadSuccessHandler(callback, result.dataAsClass(PersonDescri::class))
            } catch (err: Exception) {
                err.printStackTraceAndLog()
                mainThreadFailHandler(callback, err)
            }
        }
    }

    /**
     * body is passed as given, with none of the af_ keys added here.
     */
    fun predictNextStepInfo(body: Any, callback: CompletionCallback<PersonDescri>) {
        Dispatcher.thread {
            try {
                val result = ApprovalAPIRequest.predictNextStepInfo(taskGroup, body)
                mainThreadSuccessHandler(callback, result.dataAsClass(PersonDescri::class))
            } catch (err: Exception) {
                err.printStackTraceAndLog()
                mainThreadFailHandler(callback, err)
            }
        }
    }

    /**
     * Sends the task key and the process instance id, and parses the data as an array of
     * RollbackNode.
     */
    fun getFallackNodeList(
        taskKey: String,
        processInstanceId: String,
        callback: CompletionCallback<Array<RollbackNode>>
    ) {
        Dispatcher.thread {
            try {
                val bizBody = mutableMapOf<String, Any>()
                bizBody["af_taskkey"] = taskKey
                bizBody["af_processinstanceid"] = processInstanceId
                val result = ApprovalAPIRequest.getFallbackNodeList(taskGroup, bizBody)
                mainThreadSuccessHandler(callback, result.dataAsClass(Array<RollbackNode>::class))
            } catch (err: Exception) {
                err.printStackTraceAndLog()
                mainThreadFailHandler(callback, err)
            }
        }
    }

    /**
     * body is forwarded unchanged; the result type is the same PersonDescri used by the next-step
     * prediction.
     */
    fun getFallbackNodeDetail(body: Any, callback: CompletionCallback<PersonDescri>) {
        Dispatcher.thread {
            try {
                val result = ApprovalAPIRequest.getFallbackNodeDetail(taskGroup, body)
                mainThreadSuccessHandler(callback, result.dataAsClass(PersonDescri::class))
            } catch (err: Exception) {
                err.printStackTraceAndLog()
                mainThreadFailHandler(callback, err)
            }
        }
    }

    /**
     * Only af_processdefinekey is sent; the data is parsed into NewUiInfo.
     */
    fun preAddFlow(processDefineKey: String, callback: CompletionCallback<NewUiInfo>) {
        Dispatcher.thread {
            try {
                val bizBody = mutableMapOf<String, Any>()
                bizBody["af_processdefinekey"] = processDefineKey
                val result = ApprovalAPIRequest.preAddFlow(taskGroup, bizBody)
                mainThreadSuccessHandler(callback, result.dataAsClass(NewUiInfo::class))
            } catch (err: Exception) {
                err.printStackTraceAndLog()
                mainThreadFailHandler(callback, err)
            }
        }
    }

    /**
     * Uploads the files first, then runs the generic dynamic business operation named by
     * bizModelCode and applyLogicCode, and hands back the raw JSON data. applyFlowProcess and
     * applyFlowProcessWithoutResult both build on this method.
     */
    fun applyOrSubmitFlowProcess(
        bizModelCode: String,
        applyLogicCode: String,
        applyObject: Any,
        filesInfo: List<UploadFileInfo>?,
        callback: CompletionCallback<JsonElement>
    ) {
        Dispatcher.thread {
            try {
                filesInfo?.forEach {
                    OSSStorageTaskService.uploadFile(taskGroup, it)
                }
                val result = DyBizAPIRequest.dyBizOperation(
                    taskGroup,
                    bizModelCode,
                    applyLogicCode,
                    applyObject
                )
                mainThreadSuccessHandler(callback, result.dataAsJson())
            } catch (err: Exception) {
                err.printStackTraceAndLog()
                mainThreadFailHandler(callback, err)
            }
        }
    }

    /**
     * The data must be a JSON object; asJsonObject throws IllegalStateException otherwise, and
     * that exception is reported through failHandler.
     */
    fun getAddedMemberList(bizBody: Any, callback: CompletionCallback<MemberTree>) {
        Dispatcher.thread {
            try {
                val result = ApprovalAPIRequest.getMenList(taskGroup, bizBody)
                mainThreadSuccessHandler(
                    callback,
                    GsonBuilder().create().fromJson(result.dataAsJson().asJsonObject, MemberTree::class.java)
                )
            } catch (err: Exception) {
                err.printStackTraceAndLog()
                mainThreadFailHandler(callback, err)
            }
        }
    }

    /**
     * Wraps applyOrSubmitFlowProcess and narrows its raw JSON to the ApplyProcessInstance found
     * under "__approvaldata".
     */
    fun applyFlowProcess(
        bizModelCode: String,
        applyLogicCode: String,
        applyObject: Map<String, Any?>,
        filesInfo: List<UploadFileInfo>?,
        callback: CompletionCallback<ApplyProcessInstance>
    ) {
        applyOrSubmitFlowProcess(
            bizModelCode,
            applyLogicCode,
            applyObject,
            filesInfo,
            object : CompletionCallback<JsonElement> {
                // Runs on the main thread via mainThreadSuccessHandler. It requires a JSON object
                // response with an "__approvaldata" object. If that is absent, the error is passed
                // to failHandler.
                override fun successHandler(result: JsonElement) {
                    val applyProcessInstance: ApplyProcessInstance
                    try {
                    val responseJsonObject = result.asJsonObject
                    val approvalDataJsonObject =
                        responseJsonObject.getAsJsonObject("__approvaldata")
                    if (responseJsonObject.has("__paging")) {
                        val pageObject = responseJsonObject["__paging"]
                        if (pageObject.isJsonNull) {
                            responseJsonObject.remove("__paging")
                        }
                    }
                    // getAsJsonObject returns null when "__approvaldata" is missing, and Gson's
                    // fromJson returns null for a null element, which triggers the throw. A value
                    // that is not an object throws ClassCastException, which the same catch
                    // handles.
                    applyProcessInstance = GsonBuilder().create().fromJson(
                        approvalDataJsonObject,
                        ApplyProcessInstance::class.java
                    ) ?: throw IllegalStateException("Missing __approvaldata in response")
                    } catch (err: Exception) {
                        err.printStackTraceAndLog()
                        callback.failHandler(err)
                        return
                    }
                    // Called outside the try, so an exception thrown by the caller's own success
                    // handler is not turned into a call to failHandler.
                    callback.successHandler(applyProcessInstance)
                }

                override fun failHandler(e: Exception) {
                    callback.failHandler(e)
                }
            })
    }

    /**
     * Shares the upload and submit path but ignores the response body; on success the callback
     * always receives null.
     */
    fun applyFlowProcessWithoutResult(
        bizModelCode: String,
        applyLogicCode: String,
        applyObject: Map<String, Any?>,
        filesInfo: List<UploadFileInfo>?,
        callback: CompletionCallback<Any?>
    ) {
        applyOrSubmitFlowProcess(
            bizModelCode,
            applyLogicCode,
            applyObject,
            filesInfo,
            object : CompletionCallback<JsonElement> {
                override fun successHandler(result: JsonElement) {
                    callback.successHandler(null)
                }

                override fun failHandler(e: Exception) {
                    callback.failHandler(e)
                }
            })
    }

    /**
     * Runs synchronously on the caller's thread and blocks it for the whole request. On any
     * exception it returns ProcessCount(0, 0) instead of throwing, so zero counts can also mean
     * the request failed.
     */
    fun getProcessCount(): ProcessCount {
        return try {
            val responseResult = ApprovalAPIRequest.getMyProcessCount(taskGroup)
            responseResult.dataAsClass(ProcessCount::class)
        } catch (err: java.lang.Exception) {
            err.printStackTrace()
            ProcessCount(0, 0)
        }
    }

    /**
     * Cancels the in-flight tasks first, then unregisters the observer and removes the cache
     * entry, so no request from this manager keeps running after its owner is destroyed.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private fun onLifecycleOwnerDestory() {
        cancel()
        // If the weak reference is already empty, the cache entry is not removed here; share drops
        // it the next time the same key is looked up.
        weakLifecycleOwner?.let {
            it.get()?.let { lifecycleOwner ->
                lifecycleOwner.lifecycle.removeObserver(this)
                removeCache(lifecycleOwner.hashCode())
            }
            it.clear()
        }
        weakLifecycleOwner = null
    }
}
