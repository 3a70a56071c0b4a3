/*
 * Uploads, downloads and checks blobs in the container named by the provider's bucket, and each
 * call takes a cached account from the per-callback client. Uploads run either on the caller's
 * thread or on a shared two-thread pool whose futures are wrapped as AzureAsyncResult. Every
 * storage failure, including a missing local file, is logged and rethrown as OSSCommonException
 * with the cause attached.
 */
package com.ixrenix.apaas.servicese.storageservice.azure

import com.microsoft.azure.storage.blob.BlobRequestOptions
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.servicese.storageservice.OSSAsyncResult
import com.ixrenix.apaas.servicese.storageservice.OSSClientCallback
import com.ixrenix.apaas.servicese.storageservice.OSSService
import com.ixrenix.apaas.servicese.storageservice.exception.OSSCommonException
import com.ixrenix.apaas.servicese.storageservice.exception.OSSFileException
import java.io.File
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

class AzureService : OSSService {

    companion object {
        /**
         * Shared by all instances, so at most two asynchronous uploads run at once and further
         * tasks wait in the queue.
         */
        private val executor: ExecutorService = Executors.newFixedThreadPool(2)
    }

    override fun uploadFile(objectName: String, filePath: String, callback: OSSClientCallback) {
        try {
            // The client is cached per uniqueID, and its account is rebuilt only near token
            // expiry.
            val client = AzureClientLifecycle.getClient(callback)
            val azureAccount = client.getAzureAccount()
            val azureProviderInfo = client.azureProviderInfo
            // 15000 ms serves as both the per-request timeout and the total execution limit.
            val timeout = 15 * 1000
            val options = BlobRequestOptions()
            options.timeoutIntervalInMs = timeout
            options.maximumExecutionTimeInMs = timeout

            val blobClient = azureAccount.createCloudBlobClient()
            val container = blobClient.getContainerReference(azureProviderInfo.bucket)
            // Creating the container first lets uploads to a new bucket succeed, and this step
            // uses the same timeouts.
            container.createIfNotExists(options, null)
            val blockBlob = container.getBlockBlobReference(objectName)
            // An existing blob counts as success and is neither overwritten nor uploaded again.
            if (blockBlob.exists()) {
                return
            }
            val file = File(filePath)
            if (file.exists()) {
                blockBlob.uploadFromFile(filePath, null, options, null)
            } else {
                // Thrown inside the try, so callers receive it wrapped as the cause of
                // OSSCommonException.
                throw OSSFileException("找不到要上传的文件", objectName, filePath)
            }
        } catch (e: Exception) {
            e.printStackTraceAndLog()
            throw OSSCommonException("传输文件至云服务失败，请稍后重试", e)
        }
    }

    override fun asyncUploadFile(
        objectName: String,
        filePath: String,
        callback: OSSClientCallback
    ): OSSAsyncResult {
        // The task yields true on success; on failure, Future.get throws an ExecutionException
        // around an OSSCommonException that wraps the one from uploadFile.
        val future: Future<Boolean> = executor.submit(Callable {
            return@Callable try {
                uploadFile(objectName, filePath, callback)
                true
            } catch (e: Exception) {
                e.printStackTraceAndLog()
                throw OSSCommonException("传输文件至云服务失败，请稍后重试", e)
            }
        })
        return AzureAsyncResult(future)
    }

    override fun downloadFile(
        objectKey: String,
        storePath: String,
        params: Map<String, Any>?,
        callback: OSSClientCallback
    ) {
        try {
            val client = AzureClientLifecycle.getClient(callback)
            val azureAccount = client.getAzureAccount()
            val azureProviderInfo = client.azureProviderInfo
            val blobClient = azureAccount.createCloudBlobClient()
            val container = blobClient.getContainerReference(azureProviderInfo.bucket)
            val blockBlob = container.getBlockBlobReference(objectKey)
            // No request options are passed, so the library's default timeouts apply to downloads.
            blockBlob.downloadToFile(storePath)
        } catch (e: Exception) {
            e.printStackTraceAndLog()
            throw OSSCommonException("从云服务获取文件失败", e)
        }
    }

    override fun getFileFullUrl(objectKey: String, callback: OSSClientCallback): String {
        return ""
    }

    override fun checkFileIsExist(objectName: String, callback: OSSClientCallback): Boolean {
        return try {
            val client = AzureClientLifecycle.getClient(callback)
            val azureAccount = client.getAzureAccount()
            val azureProviderInfo = client.azureProviderInfo
            val timeout = 15 * 1000
            val options = BlobRequestOptions()
            options.timeoutIntervalInMs = timeout
            options.maximumExecutionTimeInMs = timeout

            val blobClient = azureAccount.createCloudBlobClient()
            val container = blobClient.getContainerReference(azureProviderInfo.bucket)
            // Checking for a file can create the bucket container as a side effect.
            container.createIfNotExists(options, null)
            val blockBlob = container.getBlockBlobReference(objectName)
            // Returns false for an absent blob; only errors such as network or credential failures
            // throw.
            blockBlob.exists()
        } catch (e: Exception) {
            e.printStackTraceAndLog()
            throw OSSCommonException("云服务文件检查失败", objectName, "", e)
        }
    }
}
