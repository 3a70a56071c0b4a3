/*
 * Runs business logic for UI scripts in five ways: direct server calls, submits that upload files
 * first, integration flows that are polled until they settle, queued submissions, and local logic
 * scripts. Each method takes the next trace span from the current operation on the calling thread,
 * then works on another thread, recording attributes on a SpanProbe. Outcomes reach the caller
 * only through mainThreadSuccessHandler or mainThreadFailHandler, and every probe is ended in a
 * finally block. Logic names resolve through BizLogic.getBizLogicModelByName, and an unknown name
 * is reported as a failure.
 */
package com.ixrenix.apaas.engine.js.flyuicode.uiflycodeoperation

import com.ixrenix.apaas.engine.js.flyuicode.TraceOperation
import com.ixrenix.apaas.engine.pagecache.PageCacheManager
import com.ixrenix.apaas.engine.persistence.BizLogic
import com.ixrenix.apaas.engine.uiflycode.EscapeThread
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeBizOperation
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeThread
import com.ixrenix.apaas.engine.uiflycode.operation.ModelOperation
import com.ixrenix.apaas.service.business.DyBizAPIRequest
import com.ixrenix.apaas.service.sendqueue.SendQueueService
import com.ixrenix.apaas.servicese.flyeye.extension.popThreadLocal
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.servicese.flyeye.extension.pushThreadLocal
import com.ixrenix.apaas.servicese.flyeye.probe.SpanProbe
import com.ixrenix.apaas.servicese.flyeye.probe.StatusCode
import com.ixrenix.apaas.servicese.storageservice.OSSStorageService
import com.ixrenix.apaas.servicese.storageservice.UploadFileInfo
import com.ixrenix.apaas.utils.CompletionCallback
import com.ixrenix.apaas.utils.Dispatcher
import com.ixrenix.apaas.utils.mainThreadFailHandler
import com.ixrenix.apaas.utils.mainThreadSuccessHandler

/**
 * 业务逻辑调用, 系统功能调用
 */
interface ModelOperationImp : BaseOperation, ModelOperation {
    companion object {
        private const val TAG = "ModelOperationImp"
    }

    /**
     * 通过在线逻辑执行后台业务
     * @param name 在线逻辑名称
     * @param input 输入值参数
     * @param callback 完成回调
     */
    override fun requestServer(
        name: String,
        input: Map<String, Any>,
        callback: CompletionCallback<Map<String, Any?>>
    ) {
        // The span is taken here, before switching threads, so it comes from the operation that is
        // current when the call is made. It is null when that operation is not a TraceOperation or
        // has no probe, and every later probe call is then skipped through ?.
        val traceId = (UIFlyCodeThread.currentOperation() as? TraceOperation)?.spanProbe?.nextSpan()
        Dispatcher.thread {
            // The probe is pushed onto the thread-local slot for the duration of the request and
            // popped in the finally block.
            var modelLogicProbe = traceId?.let { SpanProbe("requestServer", it).pushThreadLocal() }
            try {
                // A missing logic model throws here, so the catch block reports it through the
                // fail callback and no request is sent.
                val modelLogic = BizLogic.getBizLogicModelByName(name)
                    ?: throw Exception("未能找到对应的业务逻辑接口:$name")
                // Attributes are set before the request, so they are recorded on the span even
                // when the request fails.
                modelLogicProbe?.setAttribute(
                    mutableMapOf(
                        "bizdata" to input,
                        "modelcode" to modelLogic.modelCode,
                        "modellogiccode" to modelLogic.modelLogicCode,
                        "modellogicname" to name
                    )
                )
                // The model and logic codes come from the resolved model rather than from name.
                // pageCode is left empty, and only the response's data part is returned, as a map.
                val bizOperationRes = DyBizAPIRequest.dyBizOperation(
                    taskRequest = getTaskRequest(),
                    pageCode = "",
                    modelCode = modelLogic.modelCode,
                    logicCode = modelLogic.modelLogicCode,
                    body = input
                ).dataAsMap()

                // OK status is set only on this path. Failures instead go through
                // printStackTraceAndLog in the catch block.
                modelLogicProbe?.setAttribute("result", bizOperationRes)?.setStatus(StatusCode.OK)
                mainThreadSuccessHandler(callback, bizOperationRes)
            } catch (e: Exception) {
                modelLogicProbe?.printStackTraceAndLog(e)
                mainThreadFailHandler(callback, e)
            } finally {
                // popThreadLocal returns the probe so that end() can be chained, and this runs on
                // both success and failure.
                modelLogicProbe?.popThreadLocal()?.end()
            }
        }
    }

    /**
     * 通过在线逻辑提交数据到后台
     * @param name 在线逻辑名称
     * @param input 输入值参数
     * @param filesInfos 上传文件数组
     * @param callback 完成回调
     */
    override fun submitData(
        name: String,
        input: Map<String, Any>,
        filesInfos: Array<Map<String, Any>>?,
        callback: CompletionCallback<Map<String, Any?>>
    ) {
        val traceId = (UIFlyCodeThread.currentOperation() as? TraceOperation)?.spanProbe?.nextSpan()
        Dispatcher.thread {
            var modelLogicProbe = traceId?.let { SpanProbe("submitData", it).pushThreadLocal() }
            try {
                val modelLogic = BizLogic.getBizLogicModelByName(name)
                    ?: throw Exception("未能找到对应的业务逻辑接口:$name")
                modelLogicProbe?.setAttribute(
                    mutableMapOf(
                        "bizdata" to input,
                        "fileinfo" to (filesInfos ?: emptyArray<Map<String, Any?>>()),
                        "modelcode" to modelLogic.modelCode,
                        "modellogiccode" to modelLogic.modelLogicCode,
                        "modellogicname" to name
                    )
                )
                // Files are uploaded one by one before the logic call. If any upload throws, the
                // submit is never sent and the callback fails.
                filesInfos?.forEach {
                    val fileInfo = UploadFileInfo(
                        it
                    )
                    OSSStorageService.uploadFile(fileInfo)
                }
                val bizOperationRes = DyBizAPIRequest.dyBizOperation(
                    taskRequest = getTaskRequest(),
                    pageCode = "",
                    modelCode = modelLogic.modelCode,
                    logicCode = modelLogic.modelLogicCode,
                    body = input
                ).dataAsMap()
                // 清除当前页面相关的页面缓存
                val page = formPage2
                if (PageCacheManager.allPageCacheEnable()) {
                    PageCacheManager.deleteCache(page.pageCacheKey.toTypedArray())
                }
                modelLogicProbe?.setAttribute("result", bizOperationRes)?.setStatus(StatusCode.OK)
                mainThreadSuccessHandler(callback, bizOperationRes)
            } catch (e: Exception) {
                modelLogicProbe?.printStackTraceAndLog(e)
                mainThreadFailHandler(callback, e)
            } finally {
                modelLogicProbe?.popThreadLocal()?.end()
            }
        }
    }

    /**
     * 执行集成流程
     * @param name 在线逻辑名称
     * @param input 输入值参数
     * @param callback 完成回调
     */
    override fun integrateFlow(
        name: String,
        input: Map<String, Any>,
        callback: CompletionCallback<Map<String, Any?>>
    ) {
        val traceId = (UIFlyCodeThread.currentOperation() as? TraceOperation)?.spanProbe?.nextSpan()
        Dispatcher.thread {
            // Unlike the other methods, this probe is never pushed onto the thread-local slot, so
            // the finally block only ends it.
            var integrateFlowProbe = traceId?.let { SpanProbe("integrateFlow", it) }
            try {
                integrateFlowProbe?.setAttribute(
                    mutableMapOf(
                        "name" to name,
                        "bizdata" to input
                    )
                )
                // Publishes the flow as an event. dataRespMap keeps the whole response, so data,
                // code and msg are read separately below.
                val bizOperationRes = DyBizAPIRequest.dyBizPublishEventOperation(
                    taskRequest = getTaskRequest(),
                    logicName = name,
                    body = input
                ).dataRespMap()
                val resData = bizOperationRes["data"] // data返回值
                val resCode = bizOperationRes["code"] // code返回值
                // toString() gives the text "null" when msg is absent.
                val resMsg = bizOperationRes["msg"].toString() // msg返回值
                // The call throws only when data is missing and code is not 200.
                if (resData == null && resCode != 200) {
                    throw Exception(resMsg)
                }
                val dataMap = resData as Map<String, *>
                // dynamicid identifies the published event in each status poll below.
                val dynamicId = dataMap["dynamicid"].toString()
                // 轮询事件状态直到得到结果
                while (true) {
                    val getEventResp = DyBizAPIRequest.dyBizGetEventOperation(
                        taskRequest = getTaskRequest(),
                        dynamicId = dynamicId
                    ).dataRespMap()

                    // A poll without data is retried at once.
                    val getEventData = getEventResp["data"] ?: continue
                    val eventDataMap = getEventData as Map<*, *>
                    val status = eventDataMap["status"]
                    val code = getEventResp["code"]
                    val msgData = getEventResp["msg"].toString()
                    // A missing status ends polling: code 200 succeeds with the full response, and
                    // any other code fails with msg.
                    if (status == null) {
                        if (code == 200) {
                            mainThreadSuccessHandler(callback, getEventResp)
                        } else {
                            mainThreadFailHandler(
                                callback, Exception(msgData)
                            )
                        }
                        break
                    }
                    val statusText = status.toString()
                    // SUCCEEDED is matched case-insensitively anywhere in the status text. The
                    // callback receives the whole response map rather than only its data.
                    if (statusText.contains("SUCCEEDED", true)) {
                        mainThreadSuccessHandler(callback, getEventResp)
                        break
                    }
                    // Polling continues while code is 200 and the status is neither SUCCEEDED nor
                    // WAITNOTIFY. For example, status "RUNNING" with code 200 loops again, while
                    // "WaitNotify" with code 200, or any status with code 500, reaches the failure
                    // below.
                    if (code == 200 && !statusText.contains("WAITNOTIFY", true)) {
                        continue
                    }
                    mainThreadFailHandler(
                        callback, Exception(msgData)
                    )
                    break
                }
            } catch (e: Exception) {
                integrateFlowProbe?.printStackTraceAndLog(e)
                mainThreadFailHandler(callback, e)
            } finally {
                integrateFlowProbe?.end()
            }
        }
    }

    /**
     * 向队列提交数据
     * @param name 在线逻辑名称
     */
    override fun submitQueueData(
        title: String,
        name: String,
        input: Map<String, Any>,
        filesInfos: Array<Map<String, Any>>?,
        callback: CompletionCallback<Map<String, Any?>>
    ) {
        val traceId = (UIFlyCodeThread.currentOperation() as? TraceOperation)?.spanProbe?.nextSpan()
        Dispatcher.thread {
            var modelLogicProbe = traceId?.let { SpanProbe("submitQueueData", it).pushThreadLocal() }
            try {
                val modelLogic = BizLogic.getBizLogicModelByName(name)
                    ?: throw Exception("未能找到对应的业务逻辑接口:$name")
                modelLogicProbe?.setAttribute(
                    mutableMapOf(
                        "bizdata" to input,
                        "fileinfo" to (filesInfos ?: emptyArray<Map<String, Any?>>()),
                        "modelcode" to modelLogic.modelCode,
                        "modellogiccode" to modelLogic.modelLogicCode,
                        "modellogicname" to name
                    )
                )
                // Files are only collected here and passed to the queue. Unlike submitData, no
                // upload happens in this method.
                val files = arrayListOf<UploadFileInfo>()
                // Suppose an entry is {"a": HashMap, "b": HashMap}: that gives two files. An entry
                // such as {"name": "x.png", "size": 3} gives one file built from the whole map,
                // and the loop then stops. A HashMap value met before a plain value adds both that
                // file and the whole map.
                filesInfos?.forEach { map ->
                    // HashMap 类型的值各为一个文件, 否则整个 map 作为一个文件
                    for (entry in map) {
                        val value = entry.value
                        // The check compares the exact class name, so LinkedHashMap or other Map
                        // types are treated as plain values. A null value also makes the name
                        // comparison false.
                        if (value?.javaClass?.name?.toString().equals("java.util.HashMap")) {
                            val fileInfo = UploadFileInfo(value as Map<String, *>)
                            files.add(fileInfo)
                            continue
                        }
                        val fileInfo = UploadFileInfo(map)
                        files.add(fileInfo)
                        break
                    }
                }
                // Only the task is queued here. The logic itself is not called from this method,
                // so success means addTask returned.
                SendQueueService.addTask(
                    title,
                    modelLogic.modelCode,
                    modelLogic.modelLogicCode,
                    input,
                    files
                )
                // 清除当前页面相关的页面缓存
                val page = formPage2
                if (PageCacheManager.allPageCacheEnable()) {
                    PageCacheManager.deleteCache(page.pageCacheKey.toTypedArray())
                }
                modelLogicProbe?.setStatus(StatusCode.OK)
                // The callback gets an empty map because no logic result exists at this point.
                mainThreadSuccessHandler(callback, mapOf())
            } catch (e: Exception) {
                modelLogicProbe?.printStackTraceAndLog(e)
                mainThreadFailHandler(callback, e)
            } finally {
                modelLogicProbe?.popThreadLocal()?.end()
            }
        }
    }

    /**
     *  执行本地逻辑
     */
    override fun runLogicScript(
        name: String,
        input: Map<String, Any>,
        callback: CompletionCallback<Any>
    ) {
        val traceId = (UIFlyCodeThread.currentOperation() as? TraceOperation)?.spanProbe?.nextSpan()

        // This probe is created on the calling thread and is not pushed onto the thread-local
        // slot. EscapeThread.run receives the probe's next span, or null when there is no probe.
        val logicScript = traceId?.let { SpanProbe("runLogicScript", it) }
        EscapeThread.run(logicScript?.nextSpan()) {
            try {
                // A missing model and a model without uiLogicScript both produce the same "not
                // found" exception.
                val modelLogic = BizLogic.getBizLogicModelByName(name)
                val uiLogicScript =
                    modelLogic?.uiLogicScript ?: throw Exception("未能找到对应的业务逻辑接口:$name")
                logicScript?.setAttribute(
                    mutableMapOf(
                        "modellogicname" to name,
                        "bizdata" to input
                    )
                )
                // The script runs inside the EscapeThread block. Its exceptions reach the catch
                // below and are reported through the fail callback.
                val result = UIFlyCodeBizOperation.execFlyCode(name, uiLogicScript, input)
                // A null result is not recorded on the probe and is passed to the callback.
                result?.let { logicScript?.setAttribute("result", it) }
                logicScript?.setStatus(StatusCode.OK)
                mainThreadSuccessHandler(callback, result)
            } catch (e: Exception) {
                logicScript?.printStackTraceAndLog(e)
                mainThreadFailHandler(callback, e)
            } finally {
                logicScript?.end()
            }
        }
    }
}
