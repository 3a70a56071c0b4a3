/*
 * Implements the storage service contract on top of the Tencent COS SDK: HEAD-based existence
 * checks, multipart upload through the transfer manager, object URL building and synchronous
 * download. Every public operation first gets a client from TencentClientLifecycle with the
 * caller's callback, then uses its cosXmlService and the bucket and region in tencentProviderInfo.
 * The SDK reports upload results through a listener, so uploadFile and asyncUploadFile's putObject
 * turn that listener into a coroutine result and block the calling thread with runBlocking. HEAD,
 * upload and download calls each fill a CosProbe with timed events and send it to FlyEye, and each
 * also overwrites the shared callStartTime field.
 */
package com.ixrenix.apaas.servicese.storageservice.tencent

import android.util.Log
import com.google.gson.Gson
import com.tencent.cos.xml.CosXmlService
import com.tencent.cos.xml.exception.CosXmlClientException
import com.tencent.cos.xml.exception.CosXmlServiceException
import com.tencent.cos.xml.listener.CosXmlResultListener
import com.tencent.cos.xml.model.CosXmlRequest
import com.tencent.cos.xml.model.CosXmlResult
import com.tencent.cos.xml.model.`object`.GetObjectRequest
import com.tencent.cos.xml.model.`object`.GetObjectResult
import com.tencent.cos.xml.model.`object`.HeadObjectRequest
import com.tencent.cos.xml.transfer.COSXMLUploadTask
import com.tencent.cos.xml.transfer.InitMultipleUploadListener
import com.ixrenix.apaas.flylog.utils.AnchoredClock
import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.servicese.storageservice.OSSAsyncResult
import com.ixrenix.apaas.servicese.storageservice.OSSClientCallback
import com.ixrenix.apaas.servicese.storageservice.OSSService
import com.ixrenix.apaas.servicese.storageservice.exception.OSSCommonException
import com.ixrenix.apaas.servicese.storageservice.exception.OSSException
import com.ixrenix.apaas.servicese.storageservice.exception.OSSFileException
import java.io.File
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 *
 *  实现 腾讯云
 **/
class TencentService : OSSService {
    /**
     * Inside a companion object, javaClass is the companion's own class, so this tag ends with
     * "$Companion".
     */
    companion object {
        private val TAG = javaClass.name
    }

    /**
     * Bridges multiPartUpload's listener to its callers: true after the SDK's onSuccess, false
     * after onFail.
     */
    interface UploadCallBack {
        fun onCallBack(result: Boolean)
    }

    /**
     * Returns early, without uploading, when the object already exists remotely. Otherwise it
     * checks the local file and blocks until the multipart upload reports a result.
     */
    override fun uploadFile(objectName: String, filePath: String, callback: OSSClientCallback) {
        try {
            val client = TencentClientLifecycle.getClient(callback)
            val cosXmlService = client.cosXmlService
            val tencentProviderInfo = client.tencentProviderInfo

            // Any CosXmlServiceException from the HEAD request, including a missing object, counts
            // as "not there" and leads to an upload. Client-side SDK errors are not caught in
            // checkObjectExit and end up in the catch below.
            val isExist:Boolean = checkObjectExit(cosXmlService, tencentProviderInfo.storageBucket, objectName)

            // 有文件就不在上传
            if(isExist) return

            //检查文件真伪
            val file = File(filePath)

            // The remote check runs before this one, so an object that already exists returns
            // quietly even if the local file has since been removed.
            if (!file.exists()) {
                throw OSSFileException(
                        msg = "找不到要上传的文件",
                        objectKey = objectName,
                        filePath = filePath
                )
            }
            if (file.length() <= 0) {
                throw OSSFileException(
                        msg = "文件大小为0",
                        objectKey = objectName,
                        filePath = filePath
                )
            }
            // Blocks this thread until the upload listener resumes the coroutine. If the result is
            // false, check throws IllegalStateException, which the else branch below wraps as a
            // generic upload failure.
            runBlocking {
                check(upload(client,
                    tencentProviderInfo.storageBucket, objectName, filePath)) { "multipart upload did not succeed" }

                Log.e(TAG, "123")
            }
        } catch (ex: Exception) {
            ex.printStackTraceAndLog()

            // Branches are tried in order: SDK errors, then IO errors, then OSS exceptions, which
            // are rethrown unchanged. Anything else is wrapped.
            when (ex) {

                is CosXmlClientException, is CosXmlServiceException -> {
                    throw OSSCommonException(
                            msg = "传输文件至云服务失败",
                            objectKey = objectName,
                            filePath = filePath,
                            exception = ex
                    )
                }

                is IOException -> {
                    throw OSSCommonException(
                            msg = "腾讯云客户端关闭异常",
                            objectKey = objectName,
                            filePath = filePath,
                            exception = ex
                    )
                }

                is OSSException -> {
                    throw ex
                }

                is OSSCommonException -> {
                    throw ex
                }

                else -> {
                    throw OSSCommonException(
                            msg = "上传文件失败",
                            objectKey = objectName,
                            filePath = filePath,
                            exception = ex
                    )
                }

            }
        }
    }

    /**
     * Suspends until multiPartUpload's listener calls back, then resumes with its Boolean. The
     * listener calls the callback once, from either onSuccess or onFail, so the continuation is
     * resumed a single time.
     */
    suspend fun upload(client: TencentClient,  bucket: String, cosPath: String, filePath: String) = suspendCancellableCoroutine<Boolean> { continuation ->
        multiPartUpload(client, bucket, cosPath, filePath, object : UploadCallBack {
            override fun onCallBack(result: Boolean) {
                continuation.resume(result)
            }

        })
    }

    /**
     * getClient runs now, so client errors surface when the result object is built. The existence
     * and file checks, the upload and the post-upload check run only when TencentAsyncResult calls
     * the callback methods below.
     */
    override fun asyncUploadFile(
        objectName: String,
        filePath: String,
        callback: OSSClientCallback
    ): OSSAsyncResult {

        val client = TencentClientLifecycle.getClient(callback)
        val cosXmlService = client.cosXmlService
        val tencentProviderInfo = client.tencentProviderInfo

        return TencentAsyncResult(objectName, filePath, object : TencentAsyncResult.Callback {
            // Same rules as in uploadFile: false means the object is already stored and nothing
            // needs uploading; a missing or empty local file throws OSSFileException.
            override fun checkIsNeedPutObject(): Boolean {
                // 检查是否已存在的文件
                val isExist =
                    checkObjectExit(cosXmlService, tencentProviderInfo.storageBucket, objectName)
                if(isExist) return false
                //检查文件真伪
                val file = File(filePath)
                if (!file.exists()) {
                    throw OSSFileException(
                        msg = "找不到要上传的文件",
                        objectKey = objectName,
                        filePath = filePath
                    )
                }
                if (file.length() <= 0) {
                    throw OSSFileException(
                        msg = "文件大小为0",
                        objectKey = objectName,
                        filePath = filePath
                    )
                }

                return true
            }

            // Returns true or throws. It never returns false, because a missing object becomes an
            // OSSFileException.
            override fun checkExistAfterPutObject(): Boolean {
                // 检查上传到服务器后，文件是否存在
                val exist = cosXmlService.doesObjectExist(
                    tencentProviderInfo.storageBucket, objectName
                )
                if (!exist) {
                    throw OSSFileException(
                        msg = "服务器不存在该文件",
                        objectKey = objectName,
                        filePath = filePath
                    )
                } else {
                    return exist
                }
            }

            // Blocks like uploadFile, but any exception from the wait is printed and turned into
            // false, so the caller only sees a Boolean here. It uses the non-cancellable
            // suspendCoroutine.
            override fun putObject(): Boolean {
                return try {
                    runBlocking {
                        suspendCoroutine<Boolean> { continuation ->
                            multiPartUpload(
                                client, tencentProviderInfo.storageBucket, objectName, filePath,
                                object : UploadCallBack {
                                    override fun onCallBack(result: Boolean) {
                                        continuation.resume(result)
                                    }
                                }
                            )
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    false
                }

            }
        })
    }

    /**
     * Failures are logged and swallowed, so an empty string is returned whenever the client or the
     * URL lookup throws.
     */
    override fun getFileFullUrl(objectKey: String, callback: OSSClientCallback): String {
        var url = ""

        try {
            val client = TencentClientLifecycle.getClient(callback)

            val cosXmlService = client.cosXmlService
            val tencentProviderInfo = client.tencentProviderInfo
            // The SDK builds the address from the bucket, the region and the key. No request is
            // sent, so no probe is recorded.
            url = cosXmlService.getObjectUrl(
                tencentProviderInfo.storageBucket, tencentProviderInfo.region, objectKey
            )
            Log.d(TAG,"getFileFullUrl $url")
        } catch (ex: Exception) {
            ex.printStackTraceAndLog()
        }
        return url
    }

    /**
     * Downloads synchronously on the calling thread, writing to storePath, and reports one probe
     * whether the download succeeds or fails.
     */
    override fun downloadFile(objectKey: String, storePath: String, params: Map<String, Any>?, callback: OSSClientCallback) {
        var cosProbe= CosProbe()
        try {
            val client = TencentClientLifecycle.getClient(callback)
            val cosXmlService = client.cosXmlService
            val tencentProviderInfo = client.tencentProviderInfo
            // The store path is split for GetObjectRequest. For example, "/data/img/b.jpg" gives
            // the directory "/data/img" and the file name "b.jpg". File.parent is null for a bare
            // name with no directory.
            val objectName = File(storePath).parent
            val fileName = File(storePath).name
            val getObjectRequest = GetObjectRequest(tencentProviderInfo.storageBucket,objectKey,objectName,fileName)
            var accessUrl=cosXmlService.getAccessUrl(getObjectRequest);
            //限制尺寸的下载
            if (params != null && params.containsKey("width") && params.containsKey("height")) {
                val width: Any? = params["width"]
                val height:Any? = params["height"]
                getObjectRequest.addQuery("imageMogr2/thumbnail/${width}x${height}", null);
                // This suffix changes only the URL recorded in the probe. The request itself
                // carries the query through addQuery above.
                accessUrl=accessUrl+"?imageMogr2/thumbnail/${params["width"]}x${params["height"]}";
            }
            cosProbe.url = accessUrl
            // Falls back to "GET" when the request reports no method.
            cosProbe.method= getObjectRequest.method?: "GET"
            // callStartTime is one field shared by every call on this instance, so durations here
            // are measured from this probe's own start instead.
            callStartTime=cosProbe.start
            // Each event carries a nanosecond offset from cosProbe.start, so the start event is at
            // 0.
            cosProbe.addProcess(CosProbe.CallStart(0L))
            var response:GetObjectResult =
                cosXmlService.getObject(getObjectRequest);
            // getObject returns only after the body is written, so one span stamps both the header
            // event and the end event.
            val spanTime = spanSince(cosProbe.start)
            cosProbe.header=response.headers
            cosProbe.addProcess(CosProbe.ResponseHeadersEnd(spanTime,response.httpCode))
            cosProbe.addProcess(CosProbe.CallEnd(spanTime))
            FlyEye.sendProbe(probe = { cosProbe })
        } catch (ex: Exception) {
            ex.printStackTraceAndLog()
            // The failure probe is sent before the exception is mapped and rethrown. If getClient
            // failed, the probe has no URL or method set.
            val spanTime = spanSince(cosProbe.start)
            cosProbe.addProcess(CosProbe.CallFailed(spanTime,ex))
            FlyEye.sendProbe(probe = { cosProbe })
            when (ex) {
                is CosXmlClientException, is CosXmlServiceException -> {
                    throw OSSCommonException(
                            msg = "从云服务获取文件失败",
                            objectKey = objectKey,
                            filePath = storePath,
                            exception = ex
                    )
                }
                is OSSException -> {
                    throw ex
                }

                is OSSCommonException -> {
                    throw ex
                }

                else -> {
                    throw OSSCommonException(
                            msg = "下载文件失败",
                            objectKey = objectKey,
                            filePath = storePath,
                            exception = ex
                    )

                }
            }
        }
    }

    /**
     * Sends a HEAD request. An SDK service error, such as a missing object, returns false instead
     * of throwing. Client-side errors and lifecycle errors are mapped to OSSCommonException below.
     */
    override fun checkFileIsExist(objectName: String, callback: OSSClientCallback): Boolean {
        try {
            val client = TencentClientLifecycle.getClient(callback)
            val cosXmlService = client.cosXmlService
            val tencentProviderInfo = client.tencentProviderInfo
            return checkObjectExit(
                cosXmlService, tencentProviderInfo.storageBucket, objectName
            )
        } catch (ex: Exception) {
            ex.printStackTraceAndLog()
            when (ex) {
                is CosXmlClientException, is CosXmlServiceException -> {
                    throw OSSCommonException(
                        msg = "云服务文件检查失败",
                        objectKey = objectName,
                        filePath = "",
                        exception = ex
                    )
                }
                is IOException -> {
                    throw OSSCommonException(
                        msg = "客户端关闭异常",
                        objectKey = objectName,
                        filePath = "",
                        exception = ex
                    )
                }
                is OSSException -> {
                    throw ex
                }

                is OSSCommonException -> {
                    throw ex
                }

                else -> {
                    throw OSSCommonException(
                        msg = "云服务文件检查失败",
                        objectKey = objectName,
                        filePath = "",
                        exception = ex
                    )
                }
            }
        }
    }

    /**
     * Written at the start of downloadFile, checkObjectExit and multiPartUpload, and read only by
     * callSpanTime. After uploadFile it holds the upload's start, because multiPartUpload runs
     * after the existence check.
     */
    private var callStartTime = 0.toLong()

    // 分片上传，结束后通过 callback 回调
    fun multiPartUpload(client: TencentClient, bucket: String, cosPath: String, filePath: String, callback: UploadCallBack? = null) {
        var uploadId: String ?= null //若存在初始化分片上传的 UploadId，则赋值对应的 uploadId 值用于续传，否则，赋值 null
        val transferManager = client.transferManager
        Log.d(TAG, "filePath " + filePath)
        // Passing a null uploadId makes this a fresh multipart upload, not a resumed one.
        val upload = transferManager.upload(bucket, cosPath, filePath, uploadId)
        // The probe URL starts as the object key. On success it is replaced by the result's access
        // URL; on failure by the request URL, or the key if that is null.
        var ossProbe = CosProbe()
        ossProbe.url = cosPath
        callStartTime = ossProbe.start
        ossProbe.addProcess(CosProbe.CallStart(0L))
        upload.setInitMultipleUploadListener(
            InitMultipleUploadListener { initMultipleUpload ->
                uploadId = initMultipleUpload.uploadId
            })

        // Exactly one of these two methods ends by calling the callback, and that call is what
        // resumes upload() and putObject().
        upload.setCosXmlResultListener(object : CosXmlResultListener {
            override fun onSuccess(request: CosXmlRequest, result: CosXmlResult) {
                var spanTime = spanSince(ossProbe.start)
                ossProbe.url = result.accessUrl
                ossProbe.method=request.method
                ossProbe.header=result.headers
                ossProbe.addProcess(CosProbe.ResponseHeadersEnd(spanTime, result.httpCode))
                ossProbe.addProcess(CosProbe.CallEnd(spanTime))
                FlyEye.sendProbe(probe = { ossProbe})
                val completeMultiUploadResult =
                    result as COSXMLUploadTask.COSXMLUploadTaskResult
                Log.d(TAG, "completeMultiUpload " + Gson().toJson(completeMultiUploadResult))
                if(callback!=null){
                    callback?.onCallBack(true)
                }

            }
            override fun onFail(request: CosXmlRequest, clientException: CosXmlClientException?, serviceException:
            CosXmlServiceException?) {
                ossProbe.url = request.requestURL?:cosPath
                ossProbe.method=request.method
                ossProbe.header=request.requestHeaders
                // For a client exception, its errorCode fills the status slot of the header event.
                // For a service exception, the HTTP statusCode fills it. If both are null, no
                // probe is sent, but the callback still receives false.
                if (clientException!=null){
                    var spanTime = spanSince(ossProbe.start)
                    ossProbe.addProcess(
                        CosProbe.ResponseHeadersEnd(
                            spanTime,
                            clientException.errorCode
                        )
                    )
                    ossProbe.addProcess(
                        CosProbe.CallFailed(
                            spanTime,
                            clientException
                        )
                    )
                    FlyEye.sendProbe(probe = { ossProbe})
                    clientException.printStackTrace()
                }else{
                    if(serviceException!=null){
                        var spanTime = spanSince(ossProbe.start)
                        ossProbe.addProcess(
                            CosProbe.ResponseHeadersEnd(
                                spanTime,
                                serviceException.statusCode
                            )
                        )
                        ossProbe.addProcess(
                            CosProbe.CallFailed(
                                spanTime,
                                serviceException
                            )
                        )
                        FlyEye.sendProbe(probe = { ossProbe})
                    }
                    serviceException?.printStackTrace()
                }
                Log.d(TAG, "completeMultiUpload onFail " + Gson().toJson(request))
                if(callback!=null){
                    callback?.onCallBack(false)
                }
            }
        })
    }

    /**
     * Sends a HEAD request and returns true if it completes. A CosXmlServiceException, such as a
     * 404, is recorded in the probe and returns false. Other exceptions are not caught here and
     * propagate to the caller with no probe sent.
     */
    fun checkObjectExit(cosService: CosXmlService, bucketName: String, objectName: String): Boolean {
        val headObjectRequest = HeadObjectRequest(bucketName, objectName)
        var cosProbe = CosProbe()
        try {
            callStartTime=cosProbe.start
            cosProbe.method= headObjectRequest.method
            cosProbe.url = cosService.getAccessUrl(headObjectRequest)
            cosProbe.addProcess(CosProbe.CallStart(0L))
            cosService.headObject(headObjectRequest)
        } catch (ex: CosXmlServiceException) {
            val spanTime = spanSince(cosProbe.start)
            cosProbe.header = headObjectRequest.requestHeaders
            cosProbe.addProcess(CosProbe.ResponseHeadersEnd(spanTime, ex.statusCode))
            cosProbe.addProcess(CosProbe.CallFailed(spanTime, ex))
            FlyEye.sendProbe(probe = { cosProbe })
            return false
        }
        val spanTime = spanSince(cosProbe.start)
        // Status 200 is a fixed value written on success; it is not read from the HEAD response.
        cosProbe.addProcess(CosProbe.ResponseHeadersEnd(spanTime, 200))
        cosProbe.header = headObjectRequest.requestHeaders
        cosProbe.addProcess(CosProbe.CallEnd(spanTime))
        FlyEye.sendProbe(probe = { cosProbe })
        return true
    }
    /**
     * Measures from the single shared start field, so after overlapping calls it counts from
     * whichever call started last.
     */
    public fun callSpanTime(): Long {
        // 距本次调用开始经过的纳秒数
        return AnchoredClock.nowNS - callStartTime
    }

    /**
     * Needs start to come from the same AnchoredClock nanosecond scale. For example, with start
     * 1_000_000 and nowNS 4_500_000 it returns 3_500_000.
     */
    private fun spanSince(start: Long): Long {
        return AnchoredClock.nowNS - start
    }



}
