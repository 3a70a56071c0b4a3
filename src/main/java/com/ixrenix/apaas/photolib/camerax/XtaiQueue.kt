/*
 * Uploads local photos to object storage, then runs blur and fake detection on the uploaded URL in
 * parallel, publishing one result per submitted path on a shared flow. A semaphore caps how many
 * photos are processed at once, and jobMap links each path to its running job so cancel can stop
 * it. Every step has its own timeout, and a timeout becomes a failed Result instead of ending the
 * job. Registry holds named queues and cancels a queue's scope on replace or release only when it
 * created that scope itself.
 */
package com.ixrenix.apaas.photolib.camerax

import com.ixrenix.apaas.servicese.storageservice.OSSStorageService
import com.ixrenix.apaas.servicese.truetime.TrueTimeService
import com.ixrenix.apaas.widget.util.LogcatUtil
import com.ixrenix.apaas.xtai.XtaiClient
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

class XtaiQueue(
    private val scope: CoroutineScope,
    private val storage: String,
    private val blurEnabled: Boolean = true,
    private val fakeEnabled: Boolean = true,
    private val maxConcurrency: Int = 3,
    private val perStepTimeoutMs: Long = 15_000L
) {
    /**
     * The permit count is at least one, so a maxConcurrency of 0 or less still lets one photo
     * through at a time.
     */
    private val semaphore = Semaphore(maxConcurrency.coerceAtLeast(1))
    private val jobMap = ConcurrentHashMap<String, Job>()
    /**
     * With replay 0, a collector that subscribes late misses earlier results; the 64-slot buffer
     * absorbs bursts while subscribers are slow.
     */
    private val _results = MutableSharedFlow<XtaiPhotoResult>(
        replay = 0,
        extraBufferCapacity = RESULT_BUFFER
    )
    val results: SharedFlow<XtaiPhotoResult> = _results.asSharedFlow()

    fun submit(localPath: String): Job {
        val job = scope.launch(Dispatchers.IO) {
            val result = semaphore.withPermit { processInternal(localPath) }
            // tryEmit fails only when the buffer is full, and then the suspending emit waits for
            // room instead of dropping the result.
            if (!_results.tryEmit(result)) {
                _results.emit(result)
            }
            // The two-argument remove drops the entry only if it still maps to this job, so a
            // newer submit for the same path is not erased.
            jobMap.remove(localPath, coroutineContext.job)
        }
        // A second submit for the same path replaces the entry; the earlier job keeps running but
        // cancel(path) no longer reaches it.
        jobMap[localPath] = job
        return job
    }

    fun cancel(localPath: String) {
        // An unknown or already finished path is a no-op.
        jobMap.remove(localPath)?.cancel()
    }

    /**
     * The collector runs in the queue's scope; cancelling the returned Job or that scope stops
     * delivery.
     */
    fun observe(listener: ResultListener): Job = results.onEach { listener.onResult(it) }.launchIn(scope)

    private suspend fun processInternal(localPath: String): XtaiPhotoResult = withContext(Dispatchers.IO) {
        val upload = runStep {
            val trueTime = TrueTimeService.getTrueTime()
            OSSStorageService.uploadFile(storage, trueTime, localPath)
            // The query part is cut off, so "a.jpg?x=1" becomes "a.jpg".
            OSSStorageService.getFileFullUrl(storage, trueTime, localPath.substringAfterLast("/"))
                .let { if (it.contains("?")) it.substringBefore("?") else it }
        }
        val uploadError = upload.exceptionOrNull()
        if (uploadError != null) {
            // On upload failure each enabled detection also gets an error, so consumers see it as
            // failed rather than just missing.
            return@withContext XtaiPhotoResult(
                localPath = localPath,
                imageUrl = null,
                isBlur = null,
                isFake = null,
                uploadError = Throwable(uploadError.message ?: "上传失败"),
                blurError = if (blurEnabled) Throwable("上传失败") else null,
                fakeError = if (fakeEnabled) Throwable("上传失败") else null
            )
        }
        val url = upload.getOrThrow()
        // Both detections start before either await, so they run at the same time; runStep turns
        // their errors into Results, so one failing does not cancel the other.
        coroutineScope {
            val blurDeferred = if (blurEnabled) async { runStep { XtaiClient.blurDetect(url).getOrThrow() } } else null
            val fakeDeferred = if (fakeEnabled) async { runStep { XtaiClient.fakeDetect(url).getOrThrow() } } else null
            val blurRes = blurDeferred?.await()
            val fakeRes = fakeDeferred?.await()
            LogcatUtil.e("AI检测完成 ... ... ...")
            // A disabled detection leaves both its value and its error null.
            XtaiPhotoResult(
                localPath = localPath,
                imageUrl = url,
                isBlur = blurRes?.getOrNull()?.isBlur,
                isFake = fakeRes?.getOrNull(),
                blurError = blurRes?.exceptionOrNull(),
                fakeError = fakeRes?.exceptionOrNull()
            )
        }
    }

    /**
     * Timeouts come back as failures, while any other cancellation is rethrown so cancel() and
     * scope cancellation still stop the job.
     */
    private suspend fun <T> runStep(block: suspend () -> T): Result<T> = try {
        Result.success(withTimeout(perStepTimeoutMs) { block() })
    } catch (ce: CancellationException) {
        // 透传取消
        if (ce is TimeoutCancellationException) Result.failure(ce) else throw ce
    } catch (t: Throwable) {
        Result.failure(t)
    }

    fun interface ResultListener {
        fun onResult(result: XtaiPhotoResult)
    }

    object Registry {
        private val map = ConcurrentHashMap<String, Entry>()

        fun register(key: String, queue: XtaiQueue) {
            // Queues registered here are marked as not owning their scope, so the registry never
            // cancels a caller's scope; the replaced entry is released.
            val old = map.put(key, Entry(queue,false))
            old?.releaseInternal()
        }

        @JvmStatic
        @JvmOverloads fun getOrCreate(
            key: String,
            storage: String,
            blurEnabled: Boolean = true,
            fakeEnabled: Boolean = true,
            maxConcurrency: Int = 3,
            perStepTimeoutMs: Long = 15_000L
        ): XtaiQueue {
            // For an existing key the other arguments are ignored.
            map[key]?.let { return it.queue }
            val newScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
            val newQueue = XtaiQueue(
                scope = newScope,
                storage = storage,
                blurEnabled = blurEnabled,
                fakeEnabled = fakeEnabled,
                maxConcurrency = maxConcurrency,
                perStepTimeoutMs = perStepTimeoutMs
            )
            // If another thread stored a queue first, the freshly made scope is cancelled and that
            // earlier queue is returned.
            val prev = map.putIfAbsent(key, Entry(newQueue, true))
            return if (prev != null) {
                newScope.cancel()
                prev.queue
            } else newQueue
        }

        @JvmStatic
        fun find(key: String): XtaiQueue? { return map[key]?.queue }

        @JvmStatic
        fun release(key: String) {
            // The scope is cancelled only for queues built by getOrCreate.
            map.remove(key)?.releaseInternal()
        }

        private class Entry(val queue: XtaiQueue,  val ownsScope: Boolean) {
            fun releaseInternal() {
                if (ownsScope) queue.scope.cancel()
            }
        }
    }

    companion object { private const val RESULT_BUFFER = 64 }
}
