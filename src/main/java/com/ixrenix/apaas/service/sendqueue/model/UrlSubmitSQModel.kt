/*
 * Wraps one queued submission. The JSON content string is parsed into a UrlUnit, and sendMessage
 * uploads its images and then posts its content map to the address returned by formatUrl. Both
 * steps use the same BizTaskGroup, which is also the one cancel() acts on. Each send opens a
 * tracing span, and dyBizOperation opens a nested span whose ids go into the request headers. A
 * CancelException becomes CANCEL, and any other exception becomes FALSE.
 */
package com.ixrenix.apaas.service.sendqueue.model

import com.google.gson.Gson
import com.ixrenix.apaas.sendqueue.CommonUtil
import com.ixrenix.apaas.sendqueue.ISendQueueModel
import com.ixrenix.apaas.sendqueue.SendMessageResult
import com.ixrenix.apaas.sendqueue.SendQueueException
import com.ixrenix.apaas.service.sendqueue.model.data.UrlUnit
import com.ixrenix.apaas.servicese.BizServiceTask
import com.ixrenix.apaas.servicese.bizhttp.BizHttpHeader
import com.ixrenix.apaas.servicese.bizhttp.BizHttpMethod
import com.ixrenix.apaas.servicese.bizhttp.BizHttpOKResult
import com.ixrenix.apaas.servicese.biztask.BizTaskGroup
import com.ixrenix.apaas.servicese.biztask.BizTaskRequest
import com.ixrenix.apaas.servicese.exception.CancelException
import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.servicese.flyeye.extension.makeThreadLocalSpan
import com.ixrenix.apaas.servicese.flyeye.extension.popThreadLocal
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.servicese.flyeye.extension.pushThreadLocal
import com.ixrenix.apaas.servicese.flyeye.probe.SpanProbe
import com.ixrenix.apaas.servicese.flyeye.probe.StatusCode
import com.ixrenix.apaas.servicese.storageservice.OSSStorageTaskService
import com.ixrenix.apaas.servicese.storageservice.UploadFileInfo
import com.ixrenix.apaas.utils.ApplicationContext
import org.json.JSONException

open class UrlSubmitSQModel(
    private val id: String,
    private val sendTime: Long,
    private val content: String
) : ISendQueueModel {

    /**
     * Parsed once, during construction. Malformed JSON in content makes the constructor throw, and
     * getLabel and sendMessage both read from this single instance.
     */
    private val urlUnit = Gson().fromJson(content, UrlUnit::class.java)
    private val taskGroup = BizTaskGroup()

    override fun getRefrenceId(): String {
        return id
    }

    override fun setContent(content: String) {

    }

    override fun getContent(): String {
        return content
    }

    override fun getLabel(): String {
        return urlUnit.title
    }

    override fun getSendtime(): Long {
        return sendTime
    }

    override fun sendMessage(): SendMessageResult {
        // The span may be null, so every later use is null-checked.
        val sp: SpanProbe? = FlyEye.makeThreadLocalSpan("sendMessage")
        try {
            val traceParam = urlUnit.traceParam
            // The span is made thread-local and given attributes only when the unit carries
            // traceParam.
            if (traceParam != null && sp != null) {
                sp.pushThreadLocal()
                sp.setAttribute(traceParam)
            }

            // Connectivity is checked before any upload starts, so an offline device fails at once
            // with FALSE.
            if (!CommonUtil.isNetworkAvailable(ApplicationContext.getContext())) {
                throw SendQueueException("网络不可用", null)
            }

            // A false result is turned into an exception so it goes through the same logging and
            // FALSE path as thrown errors.
            if (!sendData(urlUnit)) {
                throw SendQueueException("发送任务出现未知异常", null)
            }

            sp?.setStatus(StatusCode.OK)
            return SendMessageResult.TRUE
        } catch (e: Exception) {
            sp?.printStackTraceAndLog(e)
            // Any other exception maps to FALSE, including the SendQueueException thrown above.
            return if (e is CancelException) SendMessageResult.CANCEL else SendMessageResult.FALSE
        } finally {
            // Runs on success and on failure, so the span is ended on every path.
            sp?.popThreadLocal()
            sp?.end()
        }
    }

    /**
     * Acts on the group that sendData passes as the task request for both the uploads and the
     * POST.
     */
    override fun cancel() {
        taskGroup.cancelAll();
    }

    /**
     * Images go first, and the content is posted only if the image step returned true. With two
     * images, both uploads run, then one POST. Exceptions from either step propagate to
     * sendMessage.
     */
    private fun sendData(urlUnit: UrlUnit): Boolean {

        var result = true

        if (urlUnit.images.isNotEmpty()) {
            result = sendImages(taskGroup, urlUnit.images)
        }

        if (result) {
            // 发送数据
            result = sendContent(taskGroup, formatUrl(urlUnit.url), urlUnit.content);
        }

        return result
    }

    /**
     * 发送图片文件
     */
    open fun sendImages(
        taskRequest: BizTaskRequest,
        images: List<Map<String, String>>
    ): Boolean {

        // Uploads run in list order. The method returns true whenever no exception escapes, so a
        // failed upload can stop the send only by throwing.
        for (info in images) {
            val uploadInfo = UploadFileInfo(info)
            OSSStorageTaskService.uploadFile(taskRequest, uploadInfo);
        }

        return true
    }


    /**
     * 发送JSON数据
     */
    open fun sendContent(
        taskRequest: BizTaskRequest,
        url: String,
        content: Map<String, *>
    ): Boolean {

        //  发送JSON数据
        dyBizOperation(taskRequest, url, content).dataAsMap();

        // The map from dataAsMap is discarded. Reaching this line means the request and the
        // conversion completed without throwing.
        return true;
    }


    //** 业务后台http **//

    // 业务操作
    private fun dyBizOperation(taskRequest: BizTaskRequest, url: String, body: Any?): BizHttpOKResult {
        val sp = FlyEye.makeThreadLocalSpan("dyBizOperation")
        try {
            // The standard headers are copied into a mutable map so the trace ids can be added.
            var header = BizHttpHeader.makeHeader().toMutableMap()

            // Empty ids are sent when no span could be made.
            header.put("X-B3-TraceId", sp?.traceId ?: "")
            header.put("X-B3-ParentSpanId", sp?.spanId ?: "")

            sp?.setAttribute("url", url)
            sp?.setAttribute("header", header)
            sp?.setAttribute("params", body ?: "")

            // The POST runs as a BizServiceTask within the given request group, and the response
            // is converted to BizHttpOKResult inside the task.
            return taskRequest.request(BizServiceTask::class) { task ->
                return@request task.sendHttpRequest(url, header, BizHttpMethod.POST, body).toOKResult()
            }
        } catch (e: Exception) {
            // Marks the span as failed, then rethrows so that sendContent and sendMessage still
            // see the error.
            sp?.recordException(e)?.setErrorStatus()
            throw e
        } finally {
            sp?.end()
        }

    }

    /**
     * Returns the URL unchanged by default. Subclasses override it to build the full address from
     * the unit's url.
     */
    @Throws(JSONException::class)
    open fun formatUrl(url: String): String {
        return url
    }
}
