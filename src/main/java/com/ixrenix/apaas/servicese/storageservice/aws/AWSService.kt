/*
 * Implements the storage service on Amazon S3. Each operation fetches the S3 client and bucket
 * from AWSClientLifecycle.getClient(callback), then uploads, downloads, checks existence or builds
 * a URL. Uploads check whether the key already exists, validate the local file, put the object,
 * then check again that it exists. Async uploads do not run these steps themselves; they hand the
 * same steps to AWSAsyncResult as callbacks, and the put runs on a shared executor. Failures are
 * mapped into OSSCommonException with a message that separates connection errors from service
 * errors, while OSSException instances pass through.
 */
package com.ixrenix.apaas.servicese.storageservice.aws

import android.util.Log

import com.amazonaws.AmazonClientException
import com.amazonaws.AmazonServiceException
import com.amazonaws.services.s3.model.GetObjectRequest
import com.amazonaws.services.s3.model.PutObjectRequest
import com.amazonaws.services.s3.model.PutObjectResult
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.servicese.storageservice.OSSAsyncResult
import com.ixrenix.apaas.servicese.storageservice.OSSClientCallback
import com.ixrenix.apaas.servicese.storageservice.OSSService
import com.ixrenix.apaas.servicese.storageservice.exception.OSSCommonException
import com.ixrenix.apaas.servicese.storageservice.exception.OSSException
import com.ixrenix.apaas.servicese.storageservice.exception.OSSFileException
import com.ixrenix.apaas.utils.appendFileExt
import com.ixrenix.apaas.utils.FileUtil

import java.io.File
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

class AWSService : OSSService {
    companion object {
        /**
         * This is read inside the companion, so javaClass gives the companion's class name, not
         * AWSService's.
         */
        private val TAG: String = javaClass.name
        /**
         * Shared by every instance and used only by asynchronous puts, so at most two uploads
         * transfer at once and the rest wait in the queue.
         */
        internal val executor: ExecutorService = Executors.newFixedThreadPool(2)
    }

    /**
     * Returns an empty string on any failure, including a client lookup error, so callers must
     * treat "" as no URL.
     */
    override fun getFileFullUrl(objectKey: String, callback: OSSClientCallback): String {
        return try {
            val client = AWSClientLifecycle.getClient(callback)
            client.client.getResourceUrl(client.awsProviderInfo.storageBucket, objectKey)
        }catch (e:Exception){
            e.printStackTraceAndLog()
            ""
        }

    }

    /**
     * Runs on the calling thread. If the key already exists it returns without uploading, so an
     * existing object under the same name is kept, not replaced.
     */
    override fun uploadFile(objectName:String, filePath:String, callback: OSSClientCallback) {
        try {
            val client = AWSClientLifecycle.getClient(callback)
            var s3Client = client.client
            var providerInfo = client.awsProviderInfo
            // The remote check comes before the local file checks, so a missing local file is not
            // an error when the object is already stored.
            var isExist  = s3Client.doesObjectExist(providerInfo.storageBucket, objectName)
            if (isExist) {
                Log.d(TAG, "一次校验,S3上已存在该图片，不再进行图片上传操作: " + objectName)
                return
            }

            //文件不在指定位置,或文件为空，告知哪个文件
            val targetFile = File(filePath)
            if (!targetFile.exists()) {
                throw OSSFileException("找不到要上传的文件", objectName, filePath)
            }

            // Reached only after exists() is true, so a zero length here means an empty file
            // rather than a missing one.
            if (targetFile.length() <= 0) {
                throw OSSFileException("文件大小为0", objectName, filePath)
            }

            s3Client.putObject(PutObjectRequest(providerInfo.storageBucket, objectName, File(filePath)))

            // Confirms after the put that the object can be found. If it cannot, the upload counts
            // as failed.
            isExist = s3Client.doesObjectExist(providerInfo.storageBucket, objectName)
            if (!isExist) {
                throw OSSFileException("服务器不存在该文件", objectName, filePath)
            }
            Log.d(TAG, "二次校验,s3上传成功: $objectName")
            return
        } catch (e: Exception) {
            e.printStackTraceAndLog()
            // AmazonServiceException extends AmazonClientException, so the first branch must
            // exclude it to keep client-side or network failures apart from errors the service
            // returned.
            if(e is AmazonClientException && e !is AmazonServiceException){
                throw OSSCommonException("无法连接云存储服务", objectName, filePath, e)
            }else if(e is AmazonServiceException){
                throw OSSCommonException("传输文件至云服务失败", objectName, filePath, e)
            } else{
                // OSSException instances, such as the file errors thrown above if they extend it,
                // keep their own message. Any other exception is wrapped.
                if (e is OSSException)
                    throw e
                else throw OSSCommonException("上传文件失败", objectName, filePath, e)
            }
        }
    }

    /**
     * getClient is called outside any try, so a lookup failure propagates here unwrapped, unlike
     * in the synchronous methods.
     */
    override fun asyncUploadFile(objectName: String, filePath: String, callback: OSSClientCallback): OSSAsyncResult {
        val client = AWSClientLifecycle.getClient(callback)
        val s3Client = client.client
        val awsProviderInfo = client.awsProviderInfo
        return AWSAsyncResult(objectName, filePath, object : AWSAsyncResult.Callback {
            // Returns false if the object is already stored, or true if the local file exists and
            // is non-empty. Otherwise it throws OSSFileException.
            override fun checkIsNeedPutObject(): Boolean {
                //获取文件是否存在，在S3上面
                var isExist = s3Client.doesObjectExist(awsProviderInfo.storageBucket, objectName)
                if (isExist) {
                    return false
                }
                //文件不在指定位置,或文件为空，告知哪个文件
                val targetFile = File(filePath)
                if (!targetFile.exists()) {
                    throw OSSFileException("找不到要上传的文件", objectName, filePath)
                }

                if (targetFile.length() <= 0) {
                    throw OSSFileException("文件大小为0", objectName, filePath)
                }
                return true
            }

            // Either returns true or throws; it never returns false.
            override fun checkExistAfterPutObject(): Boolean {
                //二次检查是否存在该文件，确定子线程是否真的有将文件上传到S3上。
                val isExist = s3Client.doesObjectExist(awsProviderInfo.storageBucket, objectName)
                if (!isExist) {
                    throw OSSFileException("服务器不存在该文件", objectName, filePath)
                }
                return isExist
            }

            // An error from the put shows up only through the returned Future, wrapped in
            // ExecutionException when get() is called.
            override fun putObject(): Future<PutObjectResult> {
                return executor.submit(Callable {
                    s3Client.putObject(PutObjectRequest(awsProviderInfo.storageBucket, objectName, File(filePath)))
                })
            }
        })
    }

    override fun downloadFile(objectKey: String, storePath: String, params: Map<String, Any>?, callback: OSSClientCallback) {
        try {
            val client = AWSClientLifecycle.getClient(callback)
            val s3Client = client.client
            val awsProviderInfo = client.awsProviderInfo
            val bucket: String = awsProviderInfo.storageBucket
            val s3Object = s3Client.getObject(GetObjectRequest(bucket, objectKey))
            val input = s3Object.objectContent
            //缓存文件名
            val tmpAbsFile = storePath.appendFileExt("tmp")
            val file = FileUtil.createFile(tmpAbsFile)
            // If the write fails, the temporary file is removed before throwing.
            if (!FileUtil.writeFile(file, input)) {
                FileUtil.deleteFile(tmpAbsFile)
                throw OSSFileException("文件保存异常", objectKey, tmpAbsFile)
            }
            //重命名文件
            val result = file.renameTo(File(storePath))
            // If the rename fails, both paths are deleted so that no stale or partial file is
            // left.
            if (!result) {
                FileUtil.deleteFile(tmpAbsFile)
                FileUtil.deleteFile(storePath)
                throw OSSFileException("文件重保存异常", objectKey, storePath)
            }
        } catch (e: Exception) {
            e.printStackTraceAndLog()
            if(e is AmazonClientException && e !is AmazonServiceException){
                throw OSSCommonException("无法连接云存储服务", objectKey, storePath, e)
            }else if(e is AmazonServiceException){
                throw OSSCommonException("从云服务获取文件失败", objectKey, storePath, e)
            } else{
                if (e is OSSException)
                    throw e
                else throw OSSCommonException("下载文件失败", objectKey, storePath, e)
            }
        }
    }

    /**
     * Only reports whether the key exists in the configured bucket. Errors use the same mapping as
     * the other methods, with an empty path.
     */
    override fun checkFileIsExist(objectName: String, callback: OSSClientCallback): Boolean {
        try {
            val client = AWSClientLifecycle.getClient(callback)
            val s3Client = client.client
            val awsProviderInfo = client.awsProviderInfo
            val isExist = s3Client.doesObjectExist(awsProviderInfo.storageBucket, objectName)
            return isExist;
        } catch (e: Exception) {
            e.printStackTraceAndLog()
            if(e is AmazonClientException && e !is AmazonServiceException){
                throw OSSCommonException("无法连接云存储服务", objectName, "", e)
            }else if(e is AmazonServiceException){
                throw OSSCommonException("云服务文件检查失败", objectName, "", e)
            } else{
                if (e is OSSException)
                    throw e
                else throw OSSCommonException("云服务文件检查失败", objectName, "", e)
            }
        }
    }

}
