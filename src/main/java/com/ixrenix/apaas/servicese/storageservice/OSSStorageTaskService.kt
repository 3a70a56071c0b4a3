/*
 * Builds the same tenant-scoped object key as the blocking upload in `OSSStorageService`. Instead
 * of calling `OSSRoute`, it hands the upload to a `BizTaskRequest` as a request for `OSSAsyncTask`
 * with the already-resolved URI. The `UploadFileInfo` overload uses `storage` as the provider key.
 * A FlyEye span traces only the submission.
 */
package com.ixrenix.apaas.servicese.storageservice

import com.ixrenix.apaas.servicese.biztask.BizTaskRequest
import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.servicese.flyeye.extension.makeThreadLocalSpan
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.servicese.loginmodule.exception.EnterpriseInfoMissingException

object OSSStorageTaskService {
    fun uploadFile(taskRequest: BizTaskRequest, fileInfo: UploadFileInfo) {
        uploadFile(taskRequest, fileInfo.storage, fileInfo.dateTime, fileInfo.filePath)
    }

    fun uploadFile(taskRequest: BizTaskRequest, providerKey: String, dateTime: String, filePath: String) {
        val enterpriseCode =
            UserInfo.tenant?.code ?: throw EnterpriseInfoMissingException()
        val fileName = filePath.substringAfterLast("/")
        val fileType = Util.getFileType(fileName)
        val uri = Util.generateCloudTargetURI(enterpriseCode, fileName, dateTime, true, fileType)
        uploadFileURI(taskRequest, providerKey, uri, filePath)
    }

    fun uploadFileURI(taskRequest: BizTaskRequest, providerKey: String, uri: String, filePath: String) {
        val span = FlyEye.makeThreadLocalSpan("uploadFileURI")
        try {
            span?.setAttribute(
                mutableMapOf("providerkey" to providerKey, "uri" to uri, "filepath" to filePath)
            )
            // The lambda receives the `OSSAsyncTask` instance; the span covers only this `request`
            // call, and its failures are recorded and rethrown.
            taskRequest.request(OSSAsyncTask::class) {
                it.uploadFileURI(providerKey, uri, filePath)
            }
        } catch (e: Exception) {
            span?.recordException(e)?.setErrorStatus()
            throw e
        } finally {
            span?.end()
        }
    }
}
