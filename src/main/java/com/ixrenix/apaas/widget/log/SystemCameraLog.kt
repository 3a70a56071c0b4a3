/*
 * Builds diagnostic reports for each stage of taking a photo with the system camera and sends them
 * as SystemCamera custom probes. Each public method picks one diagnosis text with a first-match
 * when, so the order of its branches decides which cause is reported when several hold. It then
 * puts device fields and its inputs into a map for log. Each report carries the caller's traceId
 * and a step name, so reports from one capture can be matched. Each method catches Exception and
 * only writes to the Android log, so a reporting error does not reach the photo flow.
 */
package com.ixrenix.apaas.widget.log

import android.os.Build
import android.util.Log
import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.servicese.flyeye.probe.CustomProbe

/**
 * 系统相机拍照问题日志工具
 * 用法：在对应位置调用 SystemCameraLog.onXxx(...) 方法即可，自动上报到 FlyEye
 * 不影响原始拍照流程
 */
object SystemCameraLog {

    /**
     * PROBE_TYPE labels every probe sent by log; TAG is used only for Android error logs.
     */
    private const val TAG = "SystemCameraLog"
    private const val PROBE_TYPE = "SystemCamera"

    @Volatile var currentTraceId: String = ""

    /**
     * 打开相机前调用，上报 intent 准备情况
     */
    fun onOpenCamera(
            traceId: String,
            filePath: String?,           // 调用前的 filePath
            fileExists: Boolean,         // 拍照前文件是否存在（预期为 false）
            dirExists: Boolean,          // 目标目录是否存在
            freeSpaceBytes: Long,        // 可用空间
            photoUri: String?,           // FileProvider 生成的 URI，异常时传 null
            uriSuccess: Boolean,         // URI 是否生成成功
            uriError: String? = null,    // URI 生成失败的异常信息
            pathMatchExternal: Boolean,  // filePath 是否以外部存储根目录开头
            intentFlagsHasWrite: Boolean, // intent 是否含 FLAG_GRANT_WRITE_URI_PERMISSION
            cameraPackage: String?       // 相机应用包名
    ) {
        try {
            // The missing directory is checked first, so it is reported even when space is also
            // low or the URI failed.
            val diagnosis = when {
                !dirExists ->
                    "【根因】目标目录不存在，相机无法写入文件"
                // The range is 0 until 5,242,880 bytes (5 MiB), and a negative value skips this
                // branch. For example, 3,000,000 bytes matches and is shown as 2929 KB after
                // integer division by 1024.
                freeSpaceBytes in 0L until 5 * 1024 * 1024L ->
                    "【根因】存储空间不足(剩余${freeSpaceBytes / 1024}KB)，相机无法写入文件"
                !pathMatchExternal ->
                    "【异常】文件路径不在外部存储目录下，相机无法访问"
                !uriSuccess ->
                    "【异常】FileProvider URI 生成失败: ${uriError ?: "未知错误"}，相机无写入路径"
                !intentFlagsHasWrite ->
                    "【疑似根因】Intent 缺少 FLAG_GRANT_WRITE_URI_PERMISSION，华为相机可能无 URI 写权限"
                else ->
                    "【正常】openCamera 参数正常，等待系统相机返回"
            }

            // Each nullable argument is replaced by the text "null" or an empty string, so no map
            // value is null; log depends on that when it casts to Map<String, Any>.
            log(mapOf(
                    "traceId" to traceId,
                    "step" to "openCamera",
                    "diagnosis" to diagnosis,
                    "manufacturer" to Build.MANUFACTURER,
                    "model" to Build.MODEL,
                    "osVersion" to Build.VERSION.RELEASE,
                    "sdkInt" to Build.VERSION.SDK_INT,
                    "filePath" to (filePath ?: "null"),
                    "fileExistsBeforeCamera" to fileExists,
                    "dirExists" to dirExists,
                    "freeSpaceBytes" to freeSpaceBytes,
                    "photoUri" to (photoUri ?: "null"),
                    "uriSuccess" to uriSuccess,
                    "uriError" to (uriError ?: ""),
                    "pathMatchExternal" to pathMatchExternal,
                    "intentFlagsHasWrite" to intentFlagsHasWrite,
                    "cameraPackage" to (cameraPackage ?: "null")
            ))
        } catch (e: Exception) {
            Log.e(TAG, "onOpenCamera 日志上报异常，不影响拍照流程", e)
        }
    }

    /**
     * Activity 被系统回收后重建时调用
     */
    fun onActivityRestored(
            traceId: String,
            filename: String?,
            filedir: String?
    ) {
        try {
            log(mapOf(
                    "traceId" to traceId,
                    "step" to "activityRestored",
                    "diagnosis" to "【风险】Activity 被系统回收后重建，onCameraListener 大概率为 null，拍照回调将静默丢失",
                    "manufacturer" to Build.MANUFACTURER,
                    "model" to Build.MODEL,
                    "osVersion" to Build.VERSION.RELEASE,
                    "filename" to (filename ?: "null"),
                    "filedir" to (filedir ?: "null")
            ))
        } catch (e: Exception) {
            Log.e(TAG, "onActivityRestored 日志上报异常，不影响拍照流程", e)
        }
    }

    /**
     * onActivityResult 回调时调用，上报拍照完成状态
     */
    fun onActivityResult(
            traceId: String,
            resultCode: Int,
            filePath: String?,
            fileExists: Boolean,         // 回调时文件是否存在
            fileSize: Long               // 回调时文件大小（Bytes），0 = 写入未完成
    ) {
        try {
            val diagnosis = when {
                // Cancellation is checked before the file, so a cancelled capture with no file is
                // reported as a cancel. Any resultCode other than RESULT_CANCELED (0) falls
                // through to the file checks, not only RESULT_OK (-1).
                resultCode == android.app.Activity.RESULT_CANCELED ->
                    "【注意】用户取消拍照或相机异常退出(RESULT_CANCELED)"
                !fileExists ->
                    "【疑似根因】相机返回 RESULT_OK 但文件不存在，时序问题：写入未完成就已回调"
                // Reached only when the file exists; a zero size means nothing was written.
                fileSize == 0L ->
                    "【疑似根因】文件存在但大小为 0，相机写入中断"
                else ->
                    "【正常】相机正常返回，文件已存在(${fileSize}B)"
            }

            log(mapOf(
                    "traceId" to traceId,
                    "step" to "onActivityResult",
                    "diagnosis" to diagnosis,
                    "manufacturer" to Build.MANUFACTURER,
                    "model" to Build.MODEL,
                    "osVersion" to Build.VERSION.RELEASE,
                    "resultCode" to resultCode,            // RESULT_OK = -1
                    "filePath" to (filePath ?: "null"),
                    "fileExistsOnReturn" to fileExists,    // 相机返回时文件是否存在
                    "fileSizeBytes" to fileSize            // 0 = 未写入完成
            ))
        } catch (e: Exception) {
            Log.e(TAG, "onActivityResult 日志上报异常，不影响拍照流程", e)
        }
    }

    /**
     * handlePicture 时调用，上报 listener 状态
     */
    fun onHandlePicture(
            traceId: String,
            listenerIsNull: Boolean,
            filePath: String?
    ) {
        try {
            // Only the listener state decides the diagnosis; filePath is reported but not checked.
            val diagnosis = if (listenerIsNull)
                "【根因】onCameraListener 为 null，后续无任何回调，UI 将永久卡住（生命周期问题，与相机无关）"
            else
                "【正常】listener 存活，继续追查 HandlePhotoService"

            log(mapOf(
                    "traceId" to traceId,
                    "step" to "handlePicture",
                    "diagnosis" to diagnosis,
                    "manufacturer" to Build.MANUFACTURER,
                    "model" to Build.MODEL,
                    "osVersion" to Build.VERSION.RELEASE,
                    "listenerIsNull" to listenerIsNull,
                    "filePath" to (filePath ?: "null")
            ))
        } catch (e: Exception) {
            Log.e(TAG, "onHandlePicture 日志上报异常，不影响拍照流程", e)
        }
    }

    /**
     * handlePhoto 方法开头调用，上报源/目标文件状态
     */
    fun onHandlePhoto(
            traceId: String,
            sourceFilePath: String?,
            sourceExists: Boolean,       // 源文件是否存在
            sourceSize: Long,            // 源文件大小
            targetFilePath: String?,
            targetExists: Boolean,
            showDialog: Boolean
    ) {
        try {
            // Source problems take precedence over a missing target, and a missing source wins
            // over a zero size.
            val diagnosis = when {
                !sourceExists ->
                    "【疑似根因】源文件不存在，静默失败即将发生，UI 将卡住（时序问题）"
                sourceSize == 0L ->
                    "【疑似根因】源文件为空(0B)，相机写入未完成就已回调"
                !targetExists ->
                    "【注意】目标文件不存在，静默失败即将发生"
                else ->
                    "【正常】文件状态正常，进入 Glide 图片处理"
            }

            log(mapOf(
                    "traceId" to traceId,
                    "step" to "handlePhoto",
                    "diagnosis" to diagnosis,
                    "manufacturer" to Build.MANUFACTURER,
                    "model" to Build.MODEL,
                    "osVersion" to Build.VERSION.RELEASE,
                    "sourceFilePath" to (sourceFilePath ?: "null"),
                    "sourceExists" to sourceExists,
                    "sourceSizeBytes" to sourceSize,
                    "targetFilePath" to (targetFilePath ?: "null"),
                    "targetExists" to targetExists,
                    "showDialog" to showDialog
            ))
        } catch (e: Exception) {
            Log.e(TAG, "onHandlePhoto 日志上报异常，不影响拍照流程", e)
        }
    }

    /**
     * photoCompress 回调结果时调用
     * @param success true=成功，false=失败
     * @param reason 失败原因：silentFail / glideLoadFailed / imgDamage
     * @param errorMsg 失败详情
     */
    @JvmOverloads
    fun onHandlePhotoResult(traceId: String, success: Boolean, reason: String? = null, errorMsg: String? = null) {
        try {
            // success is checked first, so a reason passed with a success does not change its
            // diagnosis. reason is matched by exact text, and null, empty or any other value falls
            // to the unknown branch.
            val diagnosis = when {
                success ->
                    "【正常】照片处理完成，回调已触发，问题不在 App 侧"
                reason == "silentFail" ->
                    "【根因】静默失败：文件不存在导致回调未触发，UI 永久卡住的直接原因"
                reason == "glideLoadFailed" ->
                    "【异常】Glide 图片处理失败，查看 errorMsg 定位具体原因"
                reason == "imgDamage" ->
                    "【异常】压缩后图片损坏或大小为 0，已删除损坏文件"
                else ->
                    "【异常】处理失败，原因未知"
            }

            // A mutable map is used so reason and errorMsg are added only when non-empty; a call
            // with only success sends neither key.
            log(mutableMapOf<String, Any>(
                    "traceId" to traceId,
                    "step" to "handlePhotoResult",
                    "diagnosis" to diagnosis,
                    "manufacturer" to Build.MANUFACTURER,
                    "model" to Build.MODEL,
                    "osVersion" to Build.VERSION.RELEASE,
                    "success" to success
            ).apply {
                if (!reason.isNullOrEmpty()) put("reason", reason)
                if (!errorMsg.isNullOrEmpty()) put("errorMsg", errorMsg)
            })
        } catch (e: Exception) {
            Log.e(TAG, "onHandlePhotoResult 日志上报异常，不影响拍照流程", e)
        }
    }

    private fun log(info: Map<String, Any?>) {
        try {
            // The probe is built inside the lambda handed to sendProbeAsync; the catch covers
            // exceptions thrown while the call itself runs.
            FlyEye.sendProbeAsync { CustomProbe(PROBE_TYPE, info as Map<String, Any>) }
        } catch (e: Exception) {
            // Even the Android log call is wrapped, so log never passes an Exception on to the
            // public methods, which also catch their own.
            try {
                Log.e(TAG, "FlyEye 上报失败", e)
            } catch (_: Exception) {}
        }
    }
}
