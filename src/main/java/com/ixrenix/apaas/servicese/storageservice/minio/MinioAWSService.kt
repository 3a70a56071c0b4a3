/*
 * Implements OSSService against an S3-compatible store through the per-ID client cached by
 * MinioAWSClientLifecycle. Uploads are skipped when the object already exists and are verified by
 * an existence check after the put. The async upload packs those same steps into
 * MinioAWSAsyncResult callbacks and runs the put on a shared two-thread pool. Downloads fetch a
 * presigned GET URL with OkHttp into a .tmp sibling, then rename it, and most methods turn
 * failures into OSSCommonException by SDK exception type.
 */
package com.ixrenix.apaas.servicese.storageservice.minio

import android.util.Log
import com.amazonaws.AmazonClientException
import com.amazonaws.AmazonServiceException
import com.amazonaws.HttpMethod
import com.amazonaws.services.s3.model.GeneratePresignedUrlRequest
import com.amazonaws.services.s3.model.PutObjectRequest
import com.amazonaws.services.s3.model.PutObjectResult
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.servicese.storageservice.OSSAsyncResult
import com.ixrenix.apaas.servicese.storageservice.OSSClientCallback
import com.ixrenix.apaas.servicese.storageservice.OSSService
import com.ixrenix.apaas.servicese.storageservice.aws.AWSService
import com.ixrenix.apaas.servicese.storageservice.exception.OSSCommonException
import com.ixrenix.apaas.servicese.storageservice.exception.OSSException
import com.ixrenix.apaas.servicese.storageservice.exception.OSSFileException
import com.ixrenix.apaas.utils.appendFileExt
import com.ixrenix.apaas.utils.FileUtil
import java.io.File
import java.net.URL
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.Future
import okhttp3.Request

class MinioAWSService : OSSService {
    companion object {
        /**
         * These two threads are shared by every async upload in the process, so further puts wait
         * in the pool's queue.
         */
        internal val executor = Executors.newFixedThreadPool(2)
        /**
         * Log lines are tagged with AWSService's class name.
         */
        private val TAG = AWSService.javaClass.name
    }

    /**
     * Runs synchronously on the caller's thread. It returns normally both after a verified upload
     * and when the object was already present.
     */
    override fun uploadFile(objectName: String, filePath: String, callback: OSSClientCallback) {
        try {
            val client = MinioAWSClientLifecycle.getClient(callback)
            val s3Client = client.client
            val awsProviderInfo = client.awsProviderInfo

            //上传前先判断一次s3上是否已有该文件，如果有则不再上传
            if (s3Client.doesObjectExist(awsProviderInfo.storageBucket, objectName)) {
                Log.d(TAG, "一次校验,S3上已存在该图片，不再进行图片上传操作: $objectName")
                return
            }

            val file = File(filePath)
            if(file.exists()) {
                val putObjectRequest = PutObjectRequest(awsProviderInfo.storageBucket, objectName, File(filePath))
                s3Client.putObject(putObjectRequest)

                //上传后检查文件是否存在
                if(!s3Client.doesObjectExist(awsProviderInfo.storageBucket, objectName)) throw OSSFileException("服务器不存在该文件", objectName, filePath)
                Log.d(TAG, "二次校验,s3上传成功: $objectName")
            } else {
                throw OSSFileException("找不到要上传的文件", objectName, filePath)
            }
        } catch (e: Exception) {
            // Logging comes before classification, so every failure is logged, including the file
            // exceptions rethrown below.
            e.printStackTraceAndLog()

            // Same order as in MinioAWSAsyncResult: errors with no service response come first,
            // then service errors, then OSS exceptions as they are, and anything else is wrapped.
            if (e is AmazonClientException && e !is AmazonServiceException) {
                throw OSSCommonException("无法连接云存储服务", objectName, filePath, e)
            }

            if (e is AmazonServiceException) {
                throw OSSCommonException("传输文件至云服务失败", objectName, filePath, e)
            }

            if(e is OSSException){
                throw e
            }

            throw OSSCommonException("上传文件失败", objectName, filePath, e)
        }
    }

    /**
     * Only the client lookup happens now. All S3 calls wait until the returned result's getResult
     * runs, on whatever thread calls it.
     */
    override fun asyncUploadFile(objectName: String, filePath: String, callback: OSSClientCallback) : OSSAsyncResult{
        val client = MinioAWSClientLifecycle.getClient(callback)
        val s3Client = client.client
        val awsProviderInfo = client.awsProviderInfo

        val config = mutableMapOf<String, Any?>()

        return MinioAWSAsyncResult(objectName, filePath, object: MinioAWSAsyncResult.Callback{
            // Returning false makes getResult return true with no upload. A missing local file
            // throws here, before any put is submitted.
            override fun checkIsNeedPutObject(): Boolean {
                if (s3Client.doesObjectExist(awsProviderInfo.storageBucket, objectName)) {
                    return false
                }

                val file = File(filePath)
                if(file.exists()) {
                    return true
                } else {
                    throw OSSFileException("找不到要上传的文件", objectName, filePath)
                }
            }

            override fun putObject(): Future<PutObjectResult> {
                // Running on the pool gives cancel(true) a Future to interrupt. The Callable
                // wrapper makes submit return Future<PutObjectResult>.
                val task = executor.submit(Callable{
                    s3Client.putObject(PutObjectRequest(awsProviderInfo.storageBucket, objectName, File(filePath)))
                })
                return task
            }

            // Throws instead of returning false, so a true from getResult always means the object
            // was seen on the server.
            override fun checkExistAfterPutObject(): Boolean {
                val exist = s3Client.doesObjectExist(awsProviderInfo.storageBucket, objectName)
                if(!exist) throw OSSFileException("服务器不存在该文件", objectName, filePath)
                return exist
            }
        }

        )
    }

    /**
     * Signs a GET URL with no expiration set on the request. Any failure returns an empty string
     * instead of throwing, so callers must check the result.
     */
    override fun getFileFullUrl(objectKey: String, callback: OSSClientCallback): String {
        try{
            val client = MinioAWSClientLifecycle.getClient(callback)
            val s3Client = client.client
            val awsProviderInfo = client.awsProviderInfo

            return s3Client.generatePresignedUrl(
                GeneratePresignedUrlRequest(awsProviderInfo.storageBucket, objectKey, HttpMethod.GET)
            ).toString()
        }catch (e:Exception){
            e.printStackTraceAndLog()
            return ""
        }
    }

    override fun downloadFile(objectKey: String, storePath: String, params: Map<String, Any>?, callback: OSSClientCallback) {
        try {
            val client = MinioAWSClientLifecycle.getClient(callback)
            val s3Client = client.client
            val awsProviderInfo = client.awsProviderInfo


            //获取临时下载的url
            val okhttpClient = MinioAWSClientLifecycle.getOkhttpClient()
            // The download goes through the presigned URL with OkHttp, not through the SDK's
            // object fetch, so SDK errors can only arise while signing.
            var urlString = s3Client.generatePresignedUrl(
                GeneratePresignedUrlRequest(awsProviderInfo.storageBucket, objectKey, HttpMethod.GET)
            ).toString()
            params?.let{
                if(params.containsKey("width") && params.containsKey("height")) {
                    //该参数格式为获取图片固定大小的缩略图
                    //缩略图示例：固定宽度100PX，高度100PX：x-oss-process=image/resize,m_fixed,w_100,h_100
                    val width = params["width"]
                    val height = params["height"]
                    // Appended with '&' because the signed URL already has a query string. For
                    // example, width 200 and height 150 add
                    // "&x-oss-process=image/resize,m_fixed,w_200,h_150".
                    urlString += "&x-oss-process=image/resize,m_fixed,w_${width},h_${height}"
                }
            }

            val url = URL(urlString)
            val request = Request.Builder()
                    .url(url)
                    .build()
            val call = okhttpClient?.newCall(request)

            val response = call?.execute()
            // A non-2xx response is closed and fails here, before any file is created.
            if (response != null && !response.isSuccessful) {
                response.close()
                throw OSSFileException("从云服务获取文件失败", objectKey, storePath)
            }
            val responseBody = response?.body
            val inputStream = responseBody!!.byteStream()

            //取放和文件在同一目录下，但后缀为tmp的文件作为临时文件
            val tmpStorePath = storePath.appendFileExt("tmp")

            // Writing to a .tmp sibling first keeps a partial download from ever showing up at
            // storePath. A failed write deletes the temp file.
            var tmpWriteFile = FileUtil.createFile(tmpStorePath)
            val isWriteSuccessful = FileUtil.writeFile(tmpWriteFile, inputStream)
            if (!isWriteSuccessful) {
                FileUtil.deleteFile(tmpStorePath)
                throw OSSFileException("文件保存异常", objectKey, tmpStorePath)
            }

            // When the rename fails, both the temp file and any file already at storePath are
            // deleted, so neither path is left holding data.
            val renameResult = tmpWriteFile.renameTo(File(storePath))
            if (!renameResult) {
                FileUtil.deleteFile(tmpStorePath)
                FileUtil.deleteFile(storePath)
                throw OSSFileException("文件重保存异常", objectKey, storePath)
            }
        } catch (e: Exception) {
            e.printStackTraceAndLog()

            // Any OSSFileException thrown above is rethrown as it is by the OSSException branch.
            // Other failures, such as a null OkHttp body, are wrapped with the generic download
            // message.
            if (e is AmazonClientException && e !is AmazonServiceException) {
                throw OSSCommonException("无法连接云存储服务", objectKey, storePath, e)
            }

            if (e is AmazonServiceException) {
                throw OSSCommonException("从云服务获取文件失败", objectKey, storePath, e)
            }

            if(e is OSSException) {
                throw e
            }

            throw OSSCommonException("下载文件失败", objectKey, storePath, e)
        }
    }

    /**
     * Returns the SDK's existence answer as it is. Errors are thrown as exceptions, not mapped to
     * false, and have an empty file path because no local file is involved.
     */
    override fun checkFileIsExist(objectName: String, callback: OSSClientCallback): Boolean {
        try {
            val client = MinioAWSClientLifecycle.getClient(callback)
            val s3Client = client.client
            val awsProviderInfo = client.awsProviderInfo

            return s3Client.doesObjectExist(awsProviderInfo.storageBucket, objectName)

        } catch (e: Exception) {
            e.printStackTraceAndLog()

            if (e is AmazonClientException && e !is AmazonServiceException) {
                throw OSSCommonException("无法连接云存储服务", objectName, "", e)
            }

            if (e is AmazonServiceException) {
                throw OSSCommonException("云服务文件检查失败", objectName, "", e)
            }

            if(e is OSSException) {
                throw e
            }

            throw OSSCommonException("云服务文件检查失败", objectName, "", e)
        }
    }
}
