/*
 * Runs approval-workflow requests off the main thread and returns results through callbacks, with
 * one manager shared per lifecycle owner. The companion cache hands out one instance per owner,
 * and the instance watches that owner's lifecycle so it can cancel its work and drop itself from
 * the cache on destroy. Every request goes through the same shared task group, so cancelling the
 * group stops the calls already in flight. A public method builds a parameter map, runs the
 * blocking request on a worker via Dispatcher.thread, parses the data, and hands the value or the
 * exception to the caller through the main-thread helpers.
 */
package com.ixrenix.apaas.engine.approval.network

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.ixrenix.apaas.engine.approval.model.apply.ApplyProcessInstance
import com.ixrenix.apaas.engine.approval.model.detail.ProcessDetail
import com.ixrenix.apaas.engine.approval.model.existprocess.ProcessList
import com.ixrenix.apaas.engine.approval.model.person.PersonDescri
import com.ixrenix.apaas.engine.approval.model.rollback.RollbackNode
import com.ixrenix.apaas.engine.approval.model.startupinfo.NewUiInfo
import com.ixrenix.apaas.engine.approval.ui.processtype.CategoryType
import com.ixrenix.apaas.service.business.DyBizAPIRequest
import com.ixrenix.apaas.servicese.biztask.BizTaskGroup
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.servicese.storageservice.OSSStorageTaskService
import com.ixrenix.apaas.servicese.storageservice.UploadFileInfo
import com.ixrenix.apaas.utils.CompletionCallback
import com.ixrenix.apaas.utils.mainThreadFailHandler
import com.ixrenix.apaas.utils.mainThreadSuccessHandler
import com.ixrenix.apaas.utils.Dispatcher

import java.lang.ref.WeakReference

import kotlinx.coroutines.coroutineScope

class ApprovalManager() : LifecycleObserver {
    companion object {

        /**
         * Maps an owner's hashCode to its manager; only share and removeCache touch it, and both
         * run under the companion lock.
         */
        private val cache = mutableMapOf<Int, ApprovalManager>()

        /**
         * Reuses the cached manager while its weak owner is still reachable; otherwise it drops
         * the stale entry and caches a fresh one. After the owner is destroyed, the weak reference
         * is null, so the next call for that key builds a new manager.
         */
        @Synchronized
        fun share(lifecycleOwner: LifecycleOwner): ApprovalManager {

            val key = lifecycleOwner.hashCode()
            val manager = cache[key]

            if (manager?.weakLifecycleOwner?.get() != null) {
                return manager
            } else {
                cache.remove(key)
            }

            return ApprovalManager(lifecycleOwner).also {
                cache[key] = it
            }
        }

        @Synchronized
        internal fun removeCache(key: Int) {
            cache.remove(key)
        }

        const val PAGE_SIZE = 20
    }

    /**
     * Passed to every request and upload below, so cancel and reset affect all of them at once.
     */
    private val taskGroup = BizTaskGroup()

    /**
     * Weak, so the cache never keeps a destroyed owner alive; it is null for instances built with
     * the no-argument constructor.
     */
    private var weakLifecycleOwner: WeakReference<LifecycleOwner>? = null

    constructor(lifecycleOwner: LifecycleOwner) : this() {
        this.weakLifecycleOwner = WeakReference(lifecycleOwner)

        // The observer is added through Dispatcher.main because AndroidX lifecycle registries
        // require addObserver to be called on the main thread.
        Dispatcher.main {
            lifecycleOwner.lifecycle.addObserver(this)
        }
    }

    /**
     * Tasks are cancelled first so running requests stop before the manager leaves the cache; then
     * the observer and the cache entry are removed.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private fun onLifecycleOwnerDestory() {

        this.cancel()

        weakLifecycleOwner?.get()?.also {
            it.lifecycle.removeObserver(this)

            it.hashCode().also { hash ->
                removeCache(hash)
            }
        }

        weakLifecycleOwner?.clear()
        weakLifecycleOwner = null
    }

    /**
     * Stops every request started through this manager's task group.
     */
    fun cancel() {
        taskGroup.cancelAll()
    }

    fun reset() {
        taskGroup.reset()
    }


    /**
     * A null payload fails at the !! check, and that NullPointerException is caught like any
     * other, so the caller gets failHandler rather than a crash.
     */
    fun getFlowCategoryDetail(callback: CompletionCallback<Array<CategoryType>>) {
        Dispatcher.thread {
            try {
                val result = ApprovalAPIRequest.getFlowCategoryDetail(taskGroup)
                val list = result.dataAsClass(Array<CategoryType>::class)

                mainThreadSuccessHandler(callback, list!!)
            } catch (e: Exception) {
                e.printStackTraceAndLog()
                mainThreadFailHandler(callback, e)
            }
        }
    }

    /**
     * Blocking variant that throws on failure; it is shared by the callback overload and
     * getUnreadCount, which run it on their own threads.
     */
    private fun getTodoList(
        pageIndex: Int,
        queryStr: String,
        beginDate: String,
        endDate: String
    ): ProcessList {

        val param: Map<String, Any?> = mutableMapOf<String, Any?>().also {
            it["af_pageindex"] = pageIndex
            it["af_pagesize"] = PAGE_SIZE
            it["af_querytype"] = 0
            it["af_querycondition"] = mapOf(
                "processinstancename" to queryStr,
                "startdate" to beginDate,
                "enddate" to endDate
            )
        }

        val result = ApprovalAPIRequest.getMyProcessList(taskGroup, param)

        return result.dataAsClass(ProcessList::class)!!
    }

    fun getTodoList(
        pageIndex: Int,
        queryStr: String,
        beginDate: String,
        endDate: String,
        callback: CompletionCallback<ProcessList>
    ) {
        Dispatcher.thread {
            try {
                val list = getTodoList(pageIndex, queryStr, beginDate, endDate)

                mainThreadSuccessHandler(callback, list)
            } catch (e: Exception) {
                e.printStackTraceAndLog()
                mainThreadFailHandler(callback, e)
            }
        }
    }

    /**
     * The response body is read and then discarded, so success is reported as true whenever the
     * call and the read finish without throwing.
     */
    fun deleteDraft(instnceID: String, callback: CompletionCallback<Boolean>) {
        Dispatcher.thread {
            try {
                val param = mutableMapOf<String, Any?>()
                param["ids"] = instnceID

                ApprovalAPIRequest.deleteDraft(taskGroup, param).dataAsString()

                mainThreadSuccessHandler(callback, true)
            } catch (e: Exception) {
                e.printStackTraceAndLog()
                mainThreadFailHandler(callback, e)
            }
        }
    }

    fun getDoneList(
        pageIndex: Int,
        queryStr: String,
        beginDate: String,
        endDate: String,
        callback: CompletionCallback<ProcessList>
    ) {
        Dispatcher.thread {
            try {
                val param: Map<String, Any?> = mutableMapOf<String, Any?>().also {
                    it["af_pageindex"] = pageIndex
                    it["af_pagesize"] = PAGE_SIZE
                    it["af_querytype"] = 1
                    it["af_querycondition"] = mapOf(
                        "processinstancename" to queryStr,
                        "startdate" to beginDate,
                        "enddate" to endDate
                    )
                }

                val result = ApprovalAPIRequest.getMyProcessList(taskGroup, param)
                val list = result.dataAsClass(ProcessList::class)!!

                mainThreadSuccessHandler(callback, list)
            } catch (e: Exception) {
                e.printStackTraceAndLog()
                mainThreadFailHandler(callback, e)
            }
        }
    }

    fun getFlowStepDetail(
        instanceId: String,
        taskId: String,
        taskKey: String,
        defineId: String,
        callback: CompletionCallback<ProcessDetail>
    ) {
        Dispatcher.thread {
            try {

                val param: Map<String, Any?> = mutableMapOf<String, Any?>().also {
                    it["af_processinstanceid"] = instanceId
                    it["af_taskid"] = taskId
                    it["af_taskkey"] = taskKey
                    it["af_processdefineid"] = defineId
                }

                // Parsed with a new Gson instance from the raw JSON element instead of
                // dataAsClass, then posted as-is, so a null result reaches the callback unchanged.
                val json =
                    ApprovalAPIRequest.getFlowStepDetail(taskGroup, param).dataAsJson()
                val gson = GsonBuilder().create()

                mainThreadSuccessHandler(
                    callback,
                    gson.fromJson(json, ProcessDetail::class.java)
                )
            } catch (e: Exception) {
                e.printStackTraceAndLog()
                mainThreadFailHandler(callback, e)
            }
        }
    }

    /**
     * Sends the caller's body object untouched; a null parsed result turns into a failure through
     * the !! check.
     */
    fun predictNextStepInfo(body: Any, callback: CompletionCallback<PersonDescri>) {

        Dispatcher.thread {
            try {
                val response = ApprovalAPIRequest.predictNextStepInfo(taskGroup, body)
                val obj = response.dataAsClass(PersonDescri::class)

                mainThreadSuccessHandler(callback, obj!!)
            } catch (e: Exception) {
                e.printStackTraceAndLog()
                mainThreadFailHandler(callback, e)
            }
        }
    }

    fun getFallackNodeList(
        taskKey: String,
        processInstanceId: String,
        callback: CompletionCallback<Array<RollbackNode>>
    ) {
        Dispatcher.thread {
            try {

                val param: Map<String, Any?> = mutableMapOf<String, Any?>().also {
                    it["af_taskkey"] = taskKey
                    it["af_processinstanceid"] = processInstanceId
                }

                // Parsed as an array, so an empty server list arrives as an empty array, not as a
                // failure.
                val obj = ApprovalAPIRequest.getFallbackNodeList(taskGroup,param).dataAsClass(Array<RollbackNode>::class)

                mainThreadSuccessHandler(callback, obj!!)
            } catch (e: Exception) {
                e.printStackTraceAndLog()
                mainThreadFailHandler(callback, e)
            }
        }
    }

    /**
     * Same flow as predictNextStepInfo, only aimed at the fallback-node endpoint.
     */
    fun getFallbackNodeDetail(body: Any, callback: CompletionCallback<PersonDescri>) {

        Dispatcher.thread {
            try {
                val response = ApprovalAPIRequest.getFallbackNodeDetail(taskGroup, body)
                val obj = response.dataAsClass(PersonDescri::class)

                mainThreadSuccessHandler(callback, obj!!)
            } catch (e: Exception) {
                e.printStackTraceAndLog()
                mainThreadFailHandler(callback, e)
            }
        }
    }

    /**
     * Sends only the process definition key and returns the parsed startup UI description.
     */
    fun preAddFlow(processDefineKey: String, callback: CompletionCallback<NewUiInfo>) {
        Dispatcher.thread {
            try {

                val param: Map<String, Any?> = mutableMapOf<String, Any?>().also {
                    it["af_processdefinekey"] = processDefineKey
                }

                val result = ApprovalAPIRequest.preAddFlow(taskGroup,param)
                val obj = result.dataAsClass(NewUiInfo::class)

                mainThreadSuccessHandler(callback, obj!!)
            } catch (e: Exception) {
                e.printStackTraceAndLog()
                mainThreadFailHandler(callback, e)
            }
        }
    }

    fun applyOrSubmitFlowProcess(
        bizModelCode: String,
        applyLogicCode: String,
        applyObject: Any,
        filesInfo: List<UploadFileInfo>?,
        callback: CompletionCallback<JsonElement>
    ) {
        Dispatcher.thread {
            try {

                // Files are uploaded one after another on this worker before the business
                // operation; if any upload throws, the operation is never sent and the caller gets
                // failHandler.
                filesInfo?.forEach {
                    OSSStorageTaskService.uploadFile(taskGroup,it)
                }

                // The raw data element is passed back unparsed so that applyFlowProcess, or any
                // other caller, can pick the fields it needs.
                val result = DyBizAPIRequest.dyBizOperation(
                    taskGroup,
                    bizModelCode,
                    applyLogicCode,
                    applyObject
                )
                val dataElement = result.dataAsJson()

                mainThreadSuccessHandler(callback, dataElement)
            } catch (e: Exception) {
                e.printStackTraceAndLog()
                mainThreadFailHandler(callback, e)
            }
        }
    }

    /**
     * Wraps the generic call and turns its JSON reply into an ApplyProcessInstance before calling
     * the caller's callback.
     */
    fun applyFlowProcess(
        bizModelCode: String,
        applyLogicCode: String,
        applyObject: Map<String, Any>,
        filesInfo: List<UploadFileInfo>?,
        callback: CompletionCallback<ApplyProcessInstance>
    ) {
        applyOrSubmitFlowProcess(
            bizModelCode,
            applyLogicCode,
            applyObject,
            filesInfo,
            object : CompletionCallback<JsonElement> {
                override fun successHandler(result: JsonElement) {
                    try {
                    // asJsonObject throws when the reply is not an object, and that exception goes
                    // to the catch below, which reports it through failHandler.
                    result.asJsonObject.also {
                        // When __approvaldata is absent this is null, Gson turns a null element
                        // into null, and the !! below then sends the caller to failHandler.
                        val dataElement = it.getAsJsonObject("__approvaldata")
                        // A __paging member that is present but JSON null is removed from the
                        // outer object.
                        if (it.has("__paging") && it["__paging"].isJsonNull) {
                            it.remove("__paging")
                        }

                        val gson = GsonBuilder().create()
                        val instance =
                            gson.fromJson(dataElement, ApplyProcessInstance::class.java)

                        callback.successHandler(instance!!)
                    }
                    } catch (e: Exception) {
                        e.printStackTraceAndLog()
                        callback.failHandler(e)
                    }
                }

                // Failures from the upload or the request are passed on without change.
                override fun failHandler(e: Exception) {
                    callback.failHandler(e)
                }

            })
    }

    /**
     * 获取待办任务数量
     */
    suspend fun getUnreadCount(): Int = coroutineScope {
        // coroutineScope keeps the caller's dispatcher, so this blocking request runs wherever the
        // coroutine runs; only itemCount from the first unfiltered page is returned, and any error
        // is thrown to the caller.
        getTodoList(
            1,
            "",
            "",
            ""
        ).itemCount
    }

    /**
     * Uses the callback form of getTodoList, so the count is delivered on whatever thread that
     * method uses for its own callbacks.
     */
    fun countTodoList(callback: CompletionCallback<Int>) {
        getTodoList(1, "", "", "", object : CompletionCallback<ProcessList> {
            override fun successHandler(result: ProcessList) {
                callback.successHandler(result.itemCount)
            }

            override fun failHandler(e: Exception) {
                callback.failHandler(e)
            }

        })
    }
}
