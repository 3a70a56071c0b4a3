/*
 * Runs blocking upload, download, existence-check and full-URL lookups against cloud object
 * storage for the logged-in tenant. The date-and-name methods build an object key from
 * `UserInfo.tenant`'s code with `Util.getFileType` and `Util.generateCloudTargetURI`. They then
 * pass it to the URI-based methods, which route the call through `OSSRoute.ossOperation` chosen by
 * provider key. Upload and download by URI wrap the call in a thread-local FlyEye span that
 * records and rethrows failures and is always ended. The `getFileFullUrl` variants return ""
 * instead of throwing, and the callback variant computes on `Dispatcher.thread` and answers on
 * `Dispatcher.main`.
 */
package com.ixrenix.apaas.servicese.storageservice

import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.servicese.flyeye.extension.makeThreadLocalSpan
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.servicese.loginmodule.exception.EnterpriseInfoMissingException
import com.ixrenix.apaas.utils.Dispatcher

class OSSStorageService {
    companion object {
        /**
         * 阻塞方式上传文件
         */
        fun uploadFile(fileInfo: UploadFileInfo) {
            // The `storage` field is used as the provider key, so an `UploadFileInfo` built
            // without storage passes "" to `OSSRoute`.
            uploadFile(fileInfo.storage, fileInfo.dateTime, fileInfo.filePath)
        }

        /**
         * @param providerKey 供应商
         * @param dateTime 文件上传日期
         * @param filePath 文件本地路径
         * 阻塞方式上传文件到OSS
         */
        fun uploadFile(providerKey: String, dateTime: String, filePath: String) {
            // A missing tenant fails before any key is built or any provider is contacted.
            val enterpriseCode =
                UserInfo.tenant?.code ?: throw EnterpriseInfoMissingException()
            // Takes the text after the last "/", or the whole path if there is none; for example
            // "/data/a/photo.png" gives "photo.png", type "img" and a key such as
            // "pho/img/<yyyyMMdd>/<tenant>/photo.png".
            val fileName = filePath.substringAfterLast("/")
            val fileType = Util.getFileType(fileName)
            val uri = Util.generateCloudTargetURI(enterpriseCode, fileName, dateTime, true, fileType)
            uploadFileURI(providerKey, uri, filePath)
        }

        /**
         * @param providerKey
         * @param uri
         * @param filePath
         * 根据链接上传本地文件，uri自定义
         */
        fun uploadFileURI(providerKey: String, uri: String, filePath: String) {
            // The span may be null, so every span call below uses safe calls.
            val span = FlyEye.makeThreadLocalSpan("uploadFileURI")
            try {
                span?.setAttribute(
                    mutableMapOf("providerkey" to providerKey, "uri" to uri, "filepath" to filePath)
                )
                // The lambda gets the provider handle and the arguments resolved by `OSSRoute`;
                // the returned value is ignored for uploads.
                OSSRoute.ossOperation(providerKey) { it, arguments ->
                    it.uploadFile(uri, filePath, arguments)
                }
            } catch (e: Exception) {
                // The error is marked on the span and rethrown, so callers still see the failure;
                // `finally` ends the span on both paths.
                span?.recordException(e)?.setErrorStatus()
                throw e
            } finally {
                span?.end()
            }
        }

        /**
         * 阻塞方式下载文件
         *
         * @param providerKey       供应商
         * @param dateTime          日期时间
         * @param storePath         下载文件保存路径
         */
        fun downloadFile(providerKey: String, dateTime: String, storePath: String, params: Map<String, Any>? = null) {
            val enterpriseCode = UserInfo.tenant?.code ?: throw EnterpriseInfoMissingException()
            // The remote name comes from `storePath`, so the local save name must equal the
            // object's file name for the key to match.
            val fileName = storePath.substringAfterLast("/")
            val fileType = Util.getFileType(fileName)
            val url = Util.generateCloudTargetURI(
                enterpriseCode, fileName, dateTime, true, fileType
            )
            downloadFileURI(providerKey, url, storePath, params)
        }

        /**
         * 阻塞方式下载文件
         */
        fun downloadFileURI(providerKey: String, uri: String, storePath: String, params: Map<String, Any>? = null) {
            val span = FlyEye.makeThreadLocalSpan("downloadFileURI")
            try {
                span?.setAttribute(
                    mutableMapOf(
                        "providerkey" to providerKey, "uri" to uri, "storepath" to storePath,
                        "params" to (params ?: mapOf<String, Any>())
                    )
                )
                OSSRoute.ossOperation(providerKey) { it, arguments ->
                    it.downloadFile(uri, storePath, params, arguments)
                }
            } catch (e: Exception) {
                span?.recordException(e)?.setErrorStatus()
                throw e
            } finally {
                span?.end()
            }
        }

        /**
         * 文件是否存在
         *
         * @param providerKey 供应商
         * @return
         */
        fun checkFileIsExist(providerKey: String, dateTime: String, fileName: String): Boolean {
            val enterpriseCode =
                UserInfo.tenant?.code ?: throw EnterpriseInfoMissingException()
            val fileType = Util.getFileType(fileName)
            val uri = Util.generateCloudTargetURI(
                enterpriseCode, fileName, dateTime, true, fileType
            )
            // Unlike upload and download, this lookup has no tracing span.
            val isExist = OSSRoute.ossOperation(providerKey) { it, arguments ->
                it.checkFileIsExist(uri, arguments)
            }
            // The provider's lambda must return a Boolean for this cast to succeed.
            return isExist as Boolean
        }

        /**
         * 根据文件名获取文件全路径（全链接）
         *
         * @param providerKey 供应商
         * @param time
         * @param fileName
         * @return
         */
        fun getFileFullUrl(providerKey: String, time: String, fileName: String): String {
            // Unlike the other key-building methods, a missing tenant yields "" here instead of
            // throwing.
            if (UserInfo.tenant == null) {
                return ""
            }
            val fileType = Util.getFileType(fileName)
            val url = Util.generateCloudTargetURI(
                UserInfo.tenant!!.code, fileName, time, true, fileType
            )
            return getFileFullUrl(providerKey, url)
        }

        /**
         * 根据全路径获取文件全路径（全链接）
         *
         * @param providerKey 供应商
         * @param objectKey 文件路径， 对应云平台上的 ObjectKey
         * @return
         */
        fun getFileFullUrl(providerKey: String, objectKey: String): String {
            // Any exception, including a non-String result failing the cast, is printed and turned
            // into "", so an empty result and a failure look alike to callers.
            return try {
                OSSRoute.ossOperation(providerKey) { it, arguments ->
                    it.getFileFullUrl(objectKey, arguments)
                } as String
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }
        }

        /**
         * 根据文件名获取文件全路径（全链接）
         *
         * @param providerKey 供应商
         * @param time
         * @param fileName
         * @param completionHandler 返回全链接
         */
        fun getFileFullUrl(providerKey: String, time: String, fileName: String, completionHandler: (String) -> Unit) {
            // The lookup blocks, so it runs off the caller's thread; `completionHandler` is always
            // invoked on `Dispatcher.main`, also when there is no tenant.
            Dispatcher.thread {
                if (UserInfo.tenant == null) {
                    Dispatcher.main { completionHandler("") }
                    // Returning here skips the lookup, so the handler is called exactly once.
                    return@thread
                }
                val fileType = Util.getFileType(fileName)
                val url = Util.generateCloudTargetURI(
                    UserInfo.tenant!!.code, fileName, time, true, fileType
                )

                val result = getFileFullUrl(providerKey, url)
                Dispatcher.main {
                    completionHandler.invoke(result)
                }
            }
        }
    }
}
