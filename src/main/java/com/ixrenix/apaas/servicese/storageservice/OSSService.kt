/*
 * Contract that each cloud provider implements: async and blocking upload, URL lookup, existence
 * check and download. Each call is configured through the OSSClientCallback passed in.
 */
package com.ixrenix.apaas.servicese.storageservice

interface OSSService {

    @Throws(Exception::class)
    fun asyncUploadFile(objectName: String, filePath: String, callback: OSSClientCallback): OSSAsyncResult

    @Throws(Exception::class)
    fun uploadFile(objectName: String, filePath: String, callback: OSSClientCallback)

    fun getFileFullUrl(objectName: String, callback: OSSClientCallback): String?

    @Throws(Exception::class)
    fun checkFileIsExist(objectName: String, callback: OSSClientCallback): Boolean

    @Throws(Exception::class)
    fun downloadFile(objectName: String, storePath: String, params: Map<String, Any>? = null, callback: OSSClientCallback)


}
