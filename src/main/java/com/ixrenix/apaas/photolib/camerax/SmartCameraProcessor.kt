/*
 * Runs each submitted photo through upload and then AI scene recognition on coroutines from the
 * given scope, with at most maxConcurrency photos in flight at once. submit queues a photo on the
 * IO dispatcher and waits on the shared semaphore; processItem uploads, calls aiService, matches
 * the first returned scene code against sceneList and sets state, error and check fields on the
 * item. Results and failures reach ProcessCallbacks on the main dispatcher. retryAll and retryOne
 * reset failed items and send them back through submit.
 */
package com.ixrenix.apaas.photolib.camerax

import com.ixrenix.apaas.servicese.storageservice.OSSStorageService
import com.ixrenix.apaas.servicese.truetime.TrueTimeService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

/**
 * 智能拍照并发预处理器
 *
 * 实现"OSS 上传 + AI 场景识别"的流水线，默认最大并发3条。
 *
 * 核心逻辑（每张图片）：
 * 1. [QUEUED] Semaphore.acquire() 获取一个并发槽 → 变 [PROCESSING]
 * 2. OSS上传：上传图片，获取 url（超时15s）
 * 3. AI识别：用上传后的 url 进行场景识别（超时15s）
 * 4. AI匹配：用场景编码精确匹配场景列表，无匹配 → [OTHER]
 * 5. 处理结束后 semaphore.release()
 * 6. [RECOGNIZED] / [OTHER] / [FAILED]
 *
 * **每张图片可独立重试**
 */
class SmartCameraProcessor(
    private val scope: CoroutineScope,
    private val sceneList: List<SmartScene>,
    private val storage: String,
    private val aiService: AISceneRecognitionService,
    private val maxConcurrency: Int = 3
) {
    /**
     * The semaphore is shared by every submit call, so photos beyond maxConcurrency suspend in
     * acquire until a running one releases; kotlinx Semaphore rejects a permit count below one.
     */
    private val semaphore = Semaphore(maxConcurrency)

    /**
     * 提交一张图片进行处理
     */
    fun submit(item: SmartPhotoItem, callbacks: ProcessCallbacks) {
        scope.launch(Dispatchers.IO) {
            // Overwrites the PROCESSING state that the retry methods set, so a retried item waits
            // as QUEUED like a new one.
            item.state = PhotoState.QUEUED
            // 获取并发槽，超过 maxConcurrency 的图片等待
            semaphore.acquire()
            item.state = PhotoState.PROCESSING
            // Reports the switch to PROCESSING through onRecognized, so a photo that is recognized
            // or marked OTHER reaches onRecognized twice.
            withContext(Dispatchers.Main) { callbacks.onRecognized(item) }
            try {
                processItem(item, callbacks)
            } finally {
                // Released in finally so the slot is freed even when processItem throws, for
                // example on an unexpected exception, which has no handler here; otherwise later
                // submissions would wait forever.
                semaphore.release()
            }
        }
    }

    /**
     * 处理单张图片：先OSS上传，再AI识别
     */
    private suspend fun processItem(item: SmartPhotoItem, callbacks: ProcessCallbacks) {
        // ==================== OSS 上传 ====================
        // 上传超时15s
        val uploadResult = try {
            // A 15 s timeout becomes a failed result here; uploadToOss turns its own exceptions
            // into failed results as well.
            withTimeout(15000) { uploadToOss(item) }
        } catch (e: TimeoutCancellationException) {
            OssUploadResult(success = false, error = "upload_timeout")
        }
        if (!uploadResult.success) {
            item.state = PhotoState.FAILED
            item.errorMessage = uploadResult.error ?: "upload_failed"
            withContext(Dispatchers.Main) {
                callbacks.onFailed(item, uploadResult.error ?: "upload_failed")
            }
            return
        }
        // uploadToOss sets url on every successful result, which the !! in the recognition call
        // relies on.
        item.uploadUrl = uploadResult.url
        // ==================== AI 场景识别 ====================
         try {
            // 超时15s保护
            val aiResult = withTimeout(15_000) { aiService.recognize(item.uploadUrl!!) }
            // 主線程回调（withContext 切回调度器）
            withContext(Dispatchers.Main) {
                // The fake and blur fields are copied before success is checked, so they are
                // filled even when recognition fails.
                item.isFake = aiResult.isFake
                item.fakeError = aiResult.fakeError
                item.enableFakeCheck = aiResult.enableFakeCheck

                item.isBlur = aiResult.isBlur
                item.enableBlurCheck = aiResult.enableBlurCheck
                item.blurError = aiResult.blurError

                if (aiResult.success
                    && aiResult.scenes.isNotEmpty()) {

                    // Only the first scene is used: for scenes with codes A then B and a sceneList
                    // holding only B, the item becomes OTHER with the name of A.
                    val category = aiResult.scenes[0].code
                    val matchedScene = findMatchedScene(category)
                    if (matchedScene != null) {
                        item.scene = matchedScene
                        item.state = PhotoState.RECOGNIZED

                    } else{
                        item.state = PhotoState.OTHER
                        item.aiSceneName = aiResult.scenes[0].name
                    }
                    // Set for both RECOGNIZED and OTHER, since the AI produced a scene in both
                    // cases.
                    item.source = SceneSource.AI
                    callbacks.onRecognized(item)

                } else {
                    // Reached when the service reports failure or returns no scenes.
                    item.state = PhotoState.FAILED
                    item.errorMessage = aiResult.error ?: "recognition_failed"
                    callbacks.onFailed(item,item.errorMessage!!)
                }
            }
        } catch (e: TimeoutCancellationException) {
            // Only timeouts are caught. Any other exception from recognize leaves processItem and
            // is handled only by the finally in submit, so the item keeps PROCESSING.
            item.state = PhotoState.FAILED
            item.errorMessage = "recognition_timeout"
            withContext(Dispatchers.Main) {
                callbacks.onFailed(item, "recognition_timeout")
            }
        }
    }

    /**
     * 重试所有失败的图片
     */
    fun retryAll(items: List<SmartPhotoItem>, callbacks: ProcessCallbacks) {
        // Only FAILED items are resubmitted, so calling this twice in a row does not queue the
        // same photo twice.
        items.filter { it.state == PhotoState.FAILED }.forEach { item ->
            item.state = PhotoState.PROCESSING
            item.errorMessage = null
            submit(item, callbacks)
        }
    }

    /**
     * 重试单张失败的图片
     */
    fun retryOne(item: SmartPhotoItem, callbacks: ProcessCallbacks) {
        item.state = PhotoState.PROCESSING
        item.errorMessage = null
        submit(item, callbacks)
    }

    private suspend fun uploadToOss(item: SmartPhotoItem): OssUploadResult = withContext(Dispatchers.IO) {
        try {
            // The same trueTime is used for the upload and the URL so both resolve to the same
            // storage path. A null localPath makes !! throw, which the catch turns into a failed
            // result.
            val trueTime = TrueTimeService.getTrueTime()
            val localPath = item.imageUri.localPath
            OSSStorageService.uploadFile(storage, trueTime, localPath!!)
            val url = OSSStorageService.getFileFullUrl(storage, trueTime, localPath.substringAfterLast("/"))
            val cleanUrl = if (url.contains("?")) url.substringBefore("?") else url
            OssUploadResult(success = true, url = cleanUrl)
        } catch (e: Exception) {
            OssUploadResult(success = false, error = e.message)
        }
    }

    private fun findMatchedScene(sceneCode: String): SmartScene? {
        // An empty code never matches, so the item becomes OTHER.
        if (sceneCode.isEmpty()) return null
        return sceneList.firstOrNull { it.code == sceneCode }
    }
}
