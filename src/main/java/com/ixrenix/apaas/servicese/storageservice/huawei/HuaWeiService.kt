/*
 * Uploads, downloads, presigns and checks objects in a Huawei OBS bucket as the OSSService
 * implementation. Every public method first gets a client holder from HuaWeiClientLifecycle for
 * the callback, then refreshes that client's credentials from the callback's provider before
 * making any request. Uploads skip keys already in the bucket. Files over defaultSize go through
 * multipart upload with checkpointing, and smaller ones through a single put; either way the
 * object must then be visible in the bucket. The async upload defers these same steps to a
 * HuaweiAsyncResult, whose Callback runs the transfer on the shared executor.
 */
package com.ixrenix.apaas.servicese.storageservice.huawei

import android.util.Log
import com.obs.services.exception.ObsException
import com.obs.services.model.CompleteMultipartUploadResult
import com.obs.services.model.GetObjectRequest
import com.obs.services.model.HttpMethodEnum
import com.obs.services.model.ProgressListener
import com.obs.services.model.PutObjectRequest
import com.obs.services.model.PutObjectResult
import com.obs.services.model.TemporarySignatureRequest
import com.obs.services.model.UploadFileRequest
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.servicese.storageservice.CredentialProvider
import com.ixrenix.apaas.servicese.storageservice.OSSAsyncResult
import com.ixrenix.apaas.servicese.storageservice.OSSClientCallback
import com.ixrenix.apaas.servicese.storageservice.OSSService
import com.ixrenix.apaas.servicese.storageservice.exception.OSSCommonException
import com.ixrenix.apaas.servicese.storageservice.exception.OSSException
import com.ixrenix.apaas.servicese.storageservice.exception.OSSFileException
import com.ixrenix.apaas.utils.appendFileExt
import com.ixrenix.apaas.utils.formatDateToTimestamp
import com.ixrenix.apaas.utils.FileUtil
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.text.ParseException
import java.util.Date
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

class HuaWeiService: OSSService {

    companion object {
        /**
         * Shared by every instance, so at most two async transfers run at once across the process;
         * further submissions wait in the pool's queue.
         */
        internal val executor: ExecutorService = Executors.newFixedThreadPool(2)
        private val TAG: String = this::class.java.name
    }

    /**
     * Threshold in bytes: 1.5 × 1024 × 1024 = 1,572,864. Only files strictly larger take the
     * multipart path. It is a Double, so the Long file length is compared as a floating value.
     */
    val defaultSize = 1.5 * 1024 * 1024 //默认1.5M
    /**
     * Part size for multipart uploads, 1,048,576 bytes. For example, a 3 MB file is sent as 3
     * parts, with up to 5 parts in flight.
     */
    val partSize = 1024L * 1024 //分块大小1M

    /**
     * Blocks the caller until the transfer and the follow-up existence check finish. It returns
     * quietly when the key already exists, without comparing content. For example, a 2 MB file
     * (2,097,152 > 1,572,864) goes through client.uploadFile, while a 1 MB file goes through
     * putObject.
     */
    @Throws(OSSFileException::class, OSSCommonException::class)
    override fun uploadFile(objectName: String, filePath: String, callback: OSSClientCallback) {
        try {
            val clientLifecycle = HuaWeiClientLifecycle.getClient(callback)
            val client = clientLifecycle.huaWeiClient
            val info = clientLifecycle.huaWeiProviderInfo
            //每次上传前刷新一次凭证，避免凭证过期
            refreshTokenForHuaWeiClient(clientLifecycle, objectName, filePath, callback)
            //增加一次校验
            if(client.doesObjectExist(info.storageBucket, objectName)) {
                Log.d(TAG, "一次校验, 华为云已存在该图片，不再进行图片上传操作: $objectName")
                return
            }
            // The local file checks run only after the bucket lookup, so a missing or empty local
            // file is not reported when the key is already stored.
            var file = File(filePath)
            if (!file.exists()) {
                throw OSSFileException("找不到要上传的文件", objectName, filePath)
            }
            if (file.length() <= 0) {
                throw OSSFileException("文件大小为0", objectName, filePath)
            }
            Log.d(TAG, "图片上传走这里 path" + filePath + "  objname " + objectName+" file length: "+file.length())
            // Uses the same threshold as the async path in putObject, so both entry points choose
            // the same upload mode for a given file.
            if (file.length() > defaultSize) {
                val request = UploadFileRequest(info.storageBucket, objectName)
                request.uploadFile = filePath
                request.setTaskNum(5) //设置上传任务数为5
                request.setPartSize(partSize) //设置每块为1MB
                request.isEnableCheckpoint = true //开启断点续传模式
                // Progress is only logged; nothing is reported back to the callback.
                request.progressListener = ProgressListener { status ->
                    //获取上传平均速率
                    Log.i("HwObs", "AverageSpeed:" + status.averageSpeed)
                    //获取上传进度百分比
                    Log.i("HwObs", "TransferPercentage:" + status.transferPercentage)
                }
                val response = client.uploadFile(request)
                // A non-200 status fails the upload even though the SDK call returned normally.
                if (response.statusCode != HttpURLConnection.HTTP_OK) {
                    throw OSSCommonException("上传文件失败", objectName, filePath)
                }
                //增加一次校验
                if(client.doesObjectExist(info.storageBucket, objectName)) {
                    Log.d(TAG, "二次校验, 华为云上传成功: $objectName")
                }else{
                    // A 200 response is not taken alone as success; the object must also be
                    // visible in the bucket.
                    throw OSSFileException("服务器不存在该文件", objectName, filePath)
                }
            } else {
                val file = File(filePath)
                val request = PutObjectRequest(info.storageBucket, objectName, file)
                val response = client.putObject(request)
                Log.d(TAG, "statusCode---" + response.statusCode)
                if (response.statusCode != HttpURLConnection.HTTP_OK) {
                    throw OSSCommonException("上传文件失败", objectName, filePath)
                }
                //增加一次校验
                if(client.doesObjectExist(info.storageBucket, objectName)) {
                    Log.d(TAG, "二次校验, 华为云上传成功: $objectName")
                }else{
                    throw OSSFileException("服务器不存在该文件", objectName, filePath)
                }
            }
        }catch (ex: Exception) {
            //上报事件
            val paramMap = mapOf<String, Any>(
                Pair("objectName", objectName),
                Pair("filePath", filePath))
            // Logs the failure with both identifiers before it is translated into an OSS
            // exception.
            ex.printStackTraceAndLog(paramMap)
            //处理异常
            if (ex is ObsException) {
                // ObsException is checked first and wrapped with the original error as its cause.
                throw OSSCommonException("传输文件至云服务失败", objectName, filePath, ex)
            }
            if (ex is IOException) {
                throw OSSCommonException("华为云客户端关闭异常", objectName, filePath, ex)
            }
            // OSSException and OSSCommonException instances, such as those thrown above, pass
            // through unchanged. Any other exception reaches the final generic wrap.
            if (ex is OSSException) {
                throw ex
            }
            if (ex is OSSCommonException) {
                throw ex
            }
            throw OSSCommonException("上传文件失败", objectName, filePath, ex)
        }
    }

    /**
     * Transfers nothing itself. Only the client lookup and the credential refresh happen now. The
     * existence check, local file checks, transfer and final check all run later, when the caller
     * invokes getResult. The captured client and info are reused at that point, so the later
     * requests use the credentials refreshed here.
     */
    @Throws(Exception::class)
    override fun asyncUploadFile(objectName: String, filePath: String, callback: OSSClientCallback): OSSAsyncResult {
        val clientLifecycle = HuaWeiClientLifecycle.getClient(callback)
        val client = clientLifecycle.huaWeiClient
        val info = clientLifecycle.huaWeiProviderInfo
        //每次上传前刷新一次凭证，避免凭证过期
        refreshTokenForHuaWeiClient(clientLifecycle, objectName, filePath, callback)
        return HuaweiAsyncResult(objectName, filePath, object : HuaweiAsyncResult.Callback {
            @Throws(Exception::class)
            override fun checkIsNeedPutObject():Boolean{
                //增加一次校验
                if(client.doesObjectExist(info.storageBucket, objectName)) {
                    // Returning false tells HuaweiAsyncResult the key is already stored, so
                    // getResult reports success without submitting a transfer.
                    return false
                }
                val file = File(filePath)
                if (!file.exists()) {
                    throw OSSFileException("找不到要上传的文件", objectName, filePath)
                }
                if (file.length() <= 0) {
                    throw OSSFileException("文件大小为0", objectName, filePath)
                }
                Log.d(TAG, "是这里在上传 path" + filePath + "  objname " + objectName+" file length: "+file.length()/1024/1024+" MB")
                return true
            }

            @Throws(Exception::class)
            override fun checkExistAfterPutObject(): Boolean{
                //增加一次校验
                val exist = client.doesObjectExist(info.storageBucket, objectName)
                if(!exist) {
                    // Throws rather than returning false, so this implementation only ever returns
                    // true.
                    throw OSSFileException("服务器不存在该文件", objectName, filePath)
                }
                return exist
            }

            override fun putObject(): Future<Boolean> {
                // The returned Future is what HuaweiAsyncResult blocks on and may cancel with
                // interruption.
                return executor.submit(Callable<Boolean> {
                    var file = File(filePath)
                    if (file.length() > defaultSize) {
                        val request =
                            UploadFileRequest(info.storageBucket, objectName)
                        request.uploadFile= filePath
                        request.setTaskNum(5) //设置上传任务数为5
                        request.setPartSize(partSize) //设置每块为1MB
                        request.isEnableCheckpoint =
                            true //开启断点续传模式
                        request.progressListener =
                            ProgressListener { status ->
                                //获取上传平均速率
                                Log.i(
                                    "HwObs",
                                    "AverageSpeed:" + status.averageSpeed
                                )
                                //获取上传进度百分比
                                Log.i(
                                    "HwObs",
                                    "TransferPercentage:" + status.transferPercentage
                                )
                            }
                        try {
                            val response:CompleteMultipartUploadResult = client.uploadFile(request)
                            // SDK failures are turned into false here. getResult therefore sees
                            // only a failed result, not the exception that caused it.
                            return@Callable response.statusCode == HttpURLConnection.HTTP_OK
                        } catch (ex: Exception) {
                            return@Callable false
                        }
                    } else {
                        val request =
                            PutObjectRequest(info.storageBucket, objectName, file)
                        try {
                            val response: PutObjectResult = client.putObject(request)
                            return@Callable response.statusCode == HttpURLConnection.HTTP_OK
                        } catch (ex: Exception) {
                            return@Callable false
                        }
                    }
                })
            }
        })
    }

    /**
     * Builds a presigned GET URL that is valid for 3600 seconds. It does not check that the object
     * exists. Any failure, including a missing credential provider, is only logged, and result is
     * returned with its initial value rather than an exception being thrown.
     */
    override fun getFileFullUrl(objectKey: String, callback: OSSClientCallback): String {
        var result:String=""
        try {
            val clientLifecycle = HuaWeiClientLifecycle.getClient(callback)
            val client = clientLifecycle.huaWeiClient
            val info = clientLifecycle.huaWeiProviderInfo
            // The empty file path appears only in the error raised when the callback has no
            // credential provider.
            refreshTokenForHuaWeiClient(clientLifecycle, objectKey, "", callback)
            val temporarySignatureResponse =
                client.createTemporarySignature(
                    TemporarySignatureRequest(
                        HttpMethodEnum.GET,
                        info.storageBucket,
                        objectKey,
                        null,
                        3600L
                    )
                )
            result = temporarySignatureResponse.signedUrl
        }catch (ex: Exception){
            ex.printStackTraceAndLog()
        }
        return result
    }

    /**
     * Downloads to the path that appendFileExt derives from storePath, then renames it onto
     * storePath, so a failed write does not touch storePath. When params holds both width and
     * height, the server resizes the image to those values. For example, width 200 and height 100
     * produce image/resize,m_fixed,w_200,h_100.
     */
    @Throws(OSSFileException::class, OSSCommonException::class)
    override fun downloadFile(objectKey: String, storePath: String, params: Map<String, Any>?, callback: OSSClientCallback) {
        try {
            val clientLifecycle = HuaWeiClientLifecycle.getClient(callback)
            val client = clientLifecycle.huaWeiClient
            val info = clientLifecycle.huaWeiProviderInfo
            refreshTokenForHuaWeiClient(clientLifecycle, objectKey, storePath, callback)
            var result: InputStream?
            val request = GetObjectRequest(info.storageBucket, objectKey)
            if(params != null) {
                // Both keys are required, and a single key is ignored. Values are inserted through
                // string templates, so any type is accepted.
                if (params!!.containsKey("width") && params!!.containsKey("height")) {
                    val width = params!!["width"]
                    val height = params!!["height"]
                    request.imageProcess = "image/resize,m_fixed,w_${width}" + ",h_${height}"
                }
            }
            val response = client.getObject(request)
            result = response.objectContent
            //保存到本地
            val tmpPath = storePath.appendFileExt("tmp")
            var file = FileUtil.createFile(tmpPath)
            if (FileUtil.writeFile(file, result)) {
                // If the rename fails, both the temporary file and any file at storePath are
                // deleted before throwing.
                if (!file.renameTo(File(storePath))) {
                    //转移失败，删除临时文件
                    FileUtil.deleteFile(tmpPath)
                    FileUtil.deleteFile(storePath)
                    throw OSSFileException("文件重保存异常", objectKey, storePath)
                }
            } else {
                FileUtil.deleteFile(tmpPath)
                throw OSSFileException("文件保存异常", objectKey, tmpPath)
            }
        }catch (ex: Exception){
            // Unlike uploadFile, IOException is not mapped separately here; it falls through to
            // the generic wrap.
            ex.printStackTraceAndLog()
            if (ex is ObsException) {
                throw OSSCommonException("从云服务获取文件失败", objectKey, storePath, ex)
            }
            if (ex is OSSException) {
                throw ex
            }
            if (ex is OSSCommonException) {
                throw ex
            }
            throw OSSCommonException("下载文件失败", objectKey, storePath, ex)
        }
    }

    //检查文件是否存在
    @Throws(OSSFileException::class, OSSCommonException::class)
    override fun checkFileIsExist(objectName: String, callback: OSSClientCallback): Boolean {
        // A missing object yields false. A failed lookup or a missing credential provider is
        // thrown as an OSS exception and never turned into false.
        try {
            val clientLifecycle = HuaWeiClientLifecycle.getClient(callback)
            val client = clientLifecycle.huaWeiClient
            val info = clientLifecycle.huaWeiProviderInfo
            refreshTokenForHuaWeiClient(clientLifecycle, objectName, "", callback)
            val exist = client.doesObjectExist(info.storageBucket, objectName)
            return if(exist) true else false
        }catch (ex: Exception) {
            ex.printStackTraceAndLog()
            if (ex is ObsException) {
                throw OSSCommonException("云服务文件检查失败", objectName, "", ex)
            }
            if (ex is IOException) {
                throw OSSCommonException("华为云客户端关闭异常", objectName, "", ex)
            }
            if (ex is OSSException) {
                throw ex
            }
            if (ex is OSSCommonException) {
                throw ex
            }
            throw OSSCommonException("云服务文件检查失败", objectName, "", ex)
        }
    }

    /**
     * Throws OSSCommonException when the callback supplies no credential provider. Otherwise it
     * updates the given client with the provider's key ID, secret and security token, so each
     * operation runs with the provider's current values.
     */
    private fun refreshTokenForHuaWeiClient(client: HuaWeiClient, objectName:String, filePath: String, callback: OSSClientCallback){
        val provider = callback.credentialProvider?: throw OSSCommonException("OSSToken更新获取失败", objectName, filePath, Throwable("OSSToken更新获取失败"))
        client.huaWeiClient.refresh(provider.accessKeyID, provider.accessKeySecret, provider.securityToken)
    }

    //把时间转成 毫秒
    private fun parseExpiration(credentialProvider: CredentialProvider): Date? {
        // Converts the expiration through formatDateToTimestamp using a UTC ISO-style pattern and
        // wraps the result as epoch milliseconds. A blank expiration or a ParseException gives
        // null. A non-numeric timestamp becomes 0L and so gives Date(0).
        try {
            if (credentialProvider.expiration.isNullOrBlank()) return null
            var formatTime = formatDateToTimestamp(credentialProvider.expiration,"yyyy-MM-dd'T'HH:mm:ss'Z'")
            val longTime: Long = formatTime?.toLongOrNull() ?: 0L
            val expiredDate = Date(longTime)
            return expiredDate
        } catch (ex: ParseException) {
            ex.printStackTraceAndLog()
            return null
        }
    }
}
