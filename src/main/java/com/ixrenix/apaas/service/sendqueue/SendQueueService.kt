/*
 * Keeps one persistent send queue per user and prepares the files that each queued task needs.
 * init builds a per-user folder and a database-backed SendQueueManager, and destory disposes of
 * it. Both addTask overloads check every upload file in the same way. An existing local file is
 * copied into a folder named by the new queue id; a missing file must already exist in OSS
 * storage. They then serialize a payload into a SendQueueBean for the manager, and on any error
 * they delete that folder and rethrow a SendQueueException. The query, delete, resend and clear
 * methods simply do nothing, or return empty, when no manager is set.
 */
package com.ixrenix.apaas.service.sendqueue

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent

import com.google.gson.Gson
import com.ixrenix.apaas.sendqueue.SendQueueBean
import com.ixrenix.apaas.sendqueue.SendQueueException
import com.ixrenix.apaas.sendqueue.core.SendQueueManager
import com.ixrenix.apaas.sendqueue.core.addTask
import com.ixrenix.apaas.sendqueue.core.clearHistory
import com.ixrenix.apaas.sendqueue.core.deleteTask
import com.ixrenix.apaas.sendqueue.core.querySendQueueList
import com.ixrenix.apaas.sendqueue.core.querySuccessList
import com.ixrenix.apaas.sendqueue.core.resendTask
import com.ixrenix.apaas.service.sendqueue.model.SingleSubmitSQModel
import com.ixrenix.apaas.service.sendqueue.model.UrlSubmitSQModel
import com.ixrenix.apaas.service.sendqueue.model.data.SingleUnit
import com.ixrenix.apaas.service.sendqueue.model.data.UrlUnit
import com.ixrenix.apaas.service.sendqueue.ui.SendQueueListActivity
import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.servicese.flyeye.extension.makeThreadLocalSpan
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.servicese.storageservice.OSSStorageService
import com.ixrenix.apaas.servicese.storageservice.UploadFileInfo
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.appFilesDirPath
import com.ixrenix.apaas.utils.appendPathComponet
import com.ixrenix.apaas.utils.appendPathComponets
import com.ixrenix.apaas.utils.fileName
import com.ixrenix.apaas.utils.FileUtil

import java.io.File
import java.util.ArrayList
import java.util.Date
import java.util.UUID

@SuppressLint("StaticFieldLeak")
object SendQueueService {

    /**
     * Volatile so that getSendQueueManager, which is not synchronized, sees the value most
     * recently written by init or destory.
     */
    @Volatile
    private var sendQueueManager: SendQueueManager? = null

    /**
     * Null means the service is not initialized; addTask and isAvailable both check it together
     * with sendQueueManager.
     */
    @Volatile
    private var fileDir: String? = null

    /**
     * Unsynchronized read; it returns null before init and after destory.
     */
    fun getSendQueueManager():SendQueueManager?{
        return sendQueueManager
    }

    //sendqueue-userId.db
    @Synchronized
    fun init(userUniqueId: String) {
        // The path is the app files dir plus userUniqueId plus "sendqueue", for example
        // ".../u1/sendqueue" for "u1". The directory is created if it is missing, and the per-task
        // staging folders live beneath it.
        fileDir = appFilesDirPath()
            .appendPathComponets(userUniqueId, "sendqueue")
            .also { FileUtil.createDirIfNeed(it) }
        // "u1" gives "sendqueue-u1.db", so each user gets a separate queue database.
        val dbName = String.format("sendqueue-%s.db", userUniqueId)
        sendQueueManager =
            SendQueueManager(ApplicationContext.context, dbName, SendQueueModelCreator()).apply {
                resume()
            }
    }

    /**
     * The extra keys "queueType" and "emptyTips" must match what SendQueueListActivity reads.
     */
    fun showQueueUi(activity: Activity, queueType: String, emptyTips: Array<String>) {
        activity.startActivity(
            Intent(activity, SendQueueListActivity::class.java)
                .putExtra("queueType", queueType)
                .putExtra("emptyTips", emptyTips)
        )
    }

    @Synchronized
    fun destory() {
        // Once both fields are null, isAvailable returns false and addTask fails with the
        // not-initialized exception.
        sendQueueManager?.dispose()
        sendQueueManager = null
        fileDir = null
    }

    @Synchronized
    @Throws(SendQueueException::class)
    fun addTask(
        label: String,
        modelCode: String,
        logicCode: String,
        contents: Map<String, Any?>,
        uploadFileInfos: List<UploadFileInfo>
    ) {
        // The span may be null, so every tracing call below uses ?. and tracing never blocks
        // queuing.
        val span = FlyEye.makeThreadLocalSpan("addTask")
        // A UUID without dashes (32 hex characters) serves as both the task id and the staging
        // folder name, which lets the catch block and clearHistory locate the copied files.
        val queueid = UUID.randomUUID().toString().replace("-", "")
        try {
            span?.setAttribute(mutableMapOf("modelcode" to modelCode, "modellogiccode" to logicCode))
            span?.setAttribute(mutableMapOf("id" to "", "sendtime" to "", "title" to label, "content" to contents))
            // Local copies of the volatile fields allow the null check to smart-cast and keep one
            // consistent value for the rest of the call.
            val sendQueueManager = sendQueueManager
            val fileDir = fileDir
            if (sendQueueManager == null || fileDir == null) {
                throw SendQueueException("发送队列没有初始化")
            }

            val copyDir = fileDir.appendPathComponet(queueid)
            val newUploadFiles = ArrayList<UploadFileInfo>()

            // Matches a segment such as "w_100h_200/". If ".../w_100h_200/a.jpg" does not exist,
            // the path ".../a.jpg" is tried instead.
            val delete_w_h_regex = "w_[0-9]+h_[0-9]+/".toRegex()
            for (f in uploadFileInfos) {
                // value records whether the file exists; containS holds its size, which stays 0
                // unless a file is found.
                var (value, containS) = File(f.filePath).exists() to 0L
                var targetPath = f.filePath
                if (!value) {//检查是否不是本地图片
                    if (delete_w_h_regex.containsMatchIn(f.filePath)) {
                        targetPath = f.filePath.replace(delete_w_h_regex, "")
                        value = File(targetPath).exists()
                    }
                }
                if (value) {
                    containS = File(targetPath).length()
                }
                // Logs the original path and the possibly rewritten one, so a stripped-path match
                // can be traced.
                span?.addEvent("localCheck", mutableMapOf(
                    "checkExist" to value, "checkLength" to containS, "fileName" to f.filePath.fileName, "filePath" to f.filePath, "reFilePath" to targetPath))
                // There are three cases: a non-empty local file is copied, an empty local file is
                // rejected, and a missing file must be found in OSS.
                if (value && containS > 0) {
                    // The destination uses f.fileName, not the name of targetPath, so a
                    // stripped-path source is still saved under the declared name.
                    val destPath = copyDir.appendPathComponet(f.fileName)
                    if (!FileUtil.copy(targetPath, destPath)) {
                        throw SendQueueException("文件复制错误: ${f.filePath}；${destPath}")
                    }

                    val destFile = File(destPath)
                    // Comparing sizes catches a partial copy that FileUtil.copy still reported as
                    // a success.
                    if (destFile.length() != containS) {
                        throw SendQueueException("文件复制后大小不一致: $containS；${destFile.length()}")
                    }

                    // Only copied local files go into the payload's image list, with storage and
                    // dateTime kept and the path pointing at the staged copy; files that were
                    // found only in OSS are not added.
                    newUploadFiles.add(UploadFileInfo(f.storage, f.dateTime, destPath))
                } else if (value && containS <= 0) {
                    throw SendQueueException("文件大小为0")
                } else {
                    // Looks up storage, dateTime and fileName remotely. Any lookup error is
                    // wrapped, so the whole add fails instead of queuing a task with a missing
                    // file.
                    val ossValue = try {
                        OSSStorageService.checkFileIsExist(f.storage, f.dateTime, f.fileName).also {
                            span?.addEvent("ossCheck", mutableMapOf("checkExist" to it, "fileName" to f.filePath.fileName))
                        }
                    } catch (e: Exception) {
                        throw SendQueueException("文件OSS检查错误: ${f.filePath}", e)
                    }
                    if (!ossValue) {
                        throw SendQueueException("文件不存在: ${f.filePath}")
                    }
                }
            }

            // The payload holds the contents as a JSON object, the staged files as a JSON array of
            // maps, the title, and a trace map from a child span.
            val models = Gson().run {
                SingleUnit.builder(modelCode, logicCode)
                    .addContent(toJsonTree(contents).asJsonObject)
                    .addImages(toJsonTree(newUploadFiles.map { it.toMap() }).asJsonArray)
                    .setTitle(label)
                    .setTrace(span?.nextSpan()?.toMap())
                    .build()
                    .toJsonObject()
            }
            // The JsonObject is turned into a string, because the bean stores its content as text.
            val content = Gson().toJson(models)
            val taskBean = SendQueueBean().apply {
                this.queueid = queueid
                this.content = content
                this.title = label
                // Stores the name of the model class the queue associates with this task.
                this.modelClazz = SingleSubmitSQModel::class.java.name
                this.sendtime = Date().time
            }
            span?.setAttribute(mutableMapOf("id" to taskBean.queueid, "sendtime" to taskBean.sendtime, "title" to taskBean.title, "content" to taskBean.content))

            // A false result from the manager counts as a failure, so it also triggers cleanup of
            // the staging folder.
            if (!sendQueueManager.addTask(taskBean)) {
                throw SendQueueException("发送队列添加任务失败")
            }
        } catch (e: Exception) {
            // Callers only ever receive SendQueueException; any other error is wrapped with it as
            // the cause.
            var throwable = e
            if (e !is SendQueueException) {
                throwable = SendQueueException("添加到发送队列异常", e)
            }
            span?.printStackTraceAndLog(throwable)
            // Reads the fileDir field here, because the local copy is scoped to try. It removes
            // whatever was staged for this queueid before the exception is rethrown.
            FileUtil.deleteDir(fileDir?.appendPathComponet(queueid))
            throw throwable
        } finally {
            // The span is ended on success and on failure alike.
            span?.end()
        }
    }

    /**
     * Stages files with the same rules as the overload above, but the payload targets a url. The
     * queued model class can be supplied and defaults to UrlSubmitSQModel.
     */
    @Synchronized
    @Throws(SendQueueException::class)
    fun addTask(
        label: String,
        url: String,
        contents: Map<String, Any?>,
        uploadFileInfos: List<UploadFileInfo>,
        urlSubmitSQModelClazz:Class<out UrlSubmitSQModel> = UrlSubmitSQModel::class.java
    ) {
        val span = FlyEye.makeThreadLocalSpan("addTask")
        val queueid = UUID.randomUUID().toString().replace("-", "")
        try {
            span?.setAttribute(mutableMapOf("url" to url))
            span?.setAttribute(mutableMapOf("id" to "", "sendtime" to "", "title" to label, "content" to contents))
            val sendQueueManager = sendQueueManager
            val fileDir = fileDir
            if (sendQueueManager == null || fileDir == null) {
                throw SendQueueException("发送队列没有初始化")
            }

            val copyDir = fileDir.appendPathComponet(queueid)
            val newUploadFiles = ArrayList<UploadFileInfo>()

            val delete_w_h_regex = "w_[0-9]+h_[0-9]+/".toRegex()
            for (f in uploadFileInfos) {
                var (value, containS) = File(f.filePath).exists() to 0L
                var targetPath = f.filePath
                if (!value) {// 检查是否不是本地图片
                    if (delete_w_h_regex.containsMatchIn(f.filePath)) {
                        targetPath = f.filePath.replace(delete_w_h_regex, "")
                        value = File(targetPath).exists()
                    }
                }
                if (value) {
                    containS = File(targetPath).length()
                }
                span?.addEvent("localCheck",
                    mutableMapOf(
                        "checkExist" to value,
                        "checkLength" to containS,
                        "fileName" to f.filePath.fileName,
                        "filePath" to f.filePath,
                        "reFilePath" to targetPath
                    )
                )
                if (value && containS > 0) {
                    val destPath = copyDir.appendPathComponet(f.fileName)
                    if (!FileUtil.copy(targetPath, destPath)) {
                        throw SendQueueException("文件复制错误: ${f.filePath}；${destPath}")
                    }

                    val destFile = File(destPath)
                    if (destFile.length() != containS) {
                        throw SendQueueException("文件复制后大小不一致: $containS；${destFile.length()}")
                    }

                    newUploadFiles.add(UploadFileInfo(f.storage, f.dateTime, destPath))
                } else if (value && containS <= 0) {
                    throw SendQueueException("文件大小为0")
                } else {
                    val ossValue = try {
                        OSSStorageService.checkFileIsExist(f.storage, f.dateTime, f.fileName).also {
                            span?.addEvent("ossCheck", mutableMapOf("checkExist" to it, "fileName" to f.filePath.fileName))
                        }
                    } catch (e: Exception) {
                        throw SendQueueException("文件OSS检查错误: ${f.filePath}", e)
                    }
                    if (!ossValue) {
                        throw SendQueueException("文件不存在: ${f.filePath}")
                    }
                }
            }

            // Unlike the other overload, contents are passed as a map and not converted to a JSON
            // tree first.
            val models = UrlUnit(
                url,
                newUploadFiles.map { it.toMap() },
                contents,
                label,
                span?.nextSpan()?.toMap()
            ).toJsonObject()
            val content = Gson().toJson(models)
            val taskBean = SendQueueBean().apply {
                this.queueid = queueid
                this.content = content
                this.title = label
                // The name of the caller-supplied subclass is stored, so the queue can associate
                // the task with a custom model class.
                this.modelClazz = urlSubmitSQModelClazz.name
                this.sendtime = Date().time
            }

            span?.setAttribute(mutableMapOf("id" to taskBean.queueid, "sendtime" to taskBean.sendtime, "title" to taskBean.title, "content" to taskBean.content))
            if (!sendQueueManager.addTask(taskBean)) {
                throw SendQueueException("发送队列添加任务失败")
            }
        } catch (e: Exception) {
            var throwable = e
            if (e !is SendQueueException) {
                throwable = SendQueueException("添加到发送队列异常", e)
            }
            span?.printStackTraceAndLog(throwable)
            FileUtil.deleteDir(fileDir?.appendPathComponet(queueid))
            throw throwable
        } finally {
            span?.end()
        }
    }

    @Synchronized
    fun deleteTask(bean: SendQueueBean) {
        // Does nothing when the service is not initialized.
        sendQueueManager?.apply {
            deleteTask(bean)
        }
    }

    @Synchronized
    fun resendTask(bean: SendQueueBean) {
        sendQueueManager?.apply {
            resendTask(bean, true)
        }
    }

    @Synchronized
    fun clearHistory() {
        // Returns null when the service is not initialized, and then no folders are deleted.
        val successList = sendQueueManager?.clearHistory()
        successList?.forEach {
            // Deletes the folder under fileDir named by each entry the manager returned from
            // clearHistory.
            FileUtil.deleteDir(fileDir?.appendPathComponet(it))
        }
    }

    @Synchronized
    fun querySendQueueList(): List<SendQueueBean> {
        // Gives an empty list instead of null when no manager is set.
        return sendQueueManager?.querySendQueueList() ?: emptyList()
    }

    @Synchronized
    fun querySuccessList(): List<SendQueueBean> {
        return sendQueueManager?.querySuccessList() ?: emptyList()
    }


    @Synchronized
    fun isAvailable(): Boolean {
        // True only between init and destory, when both fields are set.
        return sendQueueManager != null && fileDir != null
    }
}
