/*
 * Runs AI blur and fake detection for photos and writes the results back into the caller's photo
 * list. start() gets or creates a registry queue keyed by uuid and observes it. Each result is
 * posted to the main looper and parked in pendingXtaiResults on full success, or in
 * pendingFailPaths otherwise, before the callback is told. The caller then copies parked entries
 * into its photo list with applySingle, applyPending or applyPendingFails. Each of these writes
 * isBlur/isFake/aiStatus on the matched photo and decrements pendingDetectCount.
 * registerPendingDetect and the cancel methods move that count, checkAndNotifyAllComplete fires
 * onAllDetectComplete once it reaches zero, and release() resets everything.
 */
package com.ixrenix.apaas.vm.viewmodel.photo

import android.os.Handler
import android.os.Looper

import com.google.gson.Gson
import com.ixrenix.apaas.photolib.camerax.XtaiPhotoResult
import com.ixrenix.apaas.photolib.camerax.XtaiQueue
import com.ixrenix.apaas.widget.util.LogcatUtil
import com.ixrenix.apaas.xtai.XtaiAuth
import kotlin.math.max

/**
 * AI检测（模糊/造假）的统一协调器：管理 XtaiQueue 的启停、待检测计数以及检测结果的回填。
 *
 * <p>线程模型：
 *   - AI结果通过主线程 Handler 派发到回调
 *   - 其余方法假设**在main线程调用**，无需额外加锁
 */
class AiDetectCoordinator(
    /**
     * [uuid]：检测队列在 XtaiQueue.Registry 中的标识
     * [blurcheck]：为"1"或"2"时启用模糊检测
     * [fakecheck]：为"1"或"2"时启用造假检测
     * [storage]：队列存储参数，null 时按空串处理
     * [aiSwitchEnabled]：总开关
     */
    private val uuid: String,
    blurcheck: String?,
    fakecheck: String?,
    storage: String?,
    aiSwitchEnabled: Boolean
) {
    /** 调用方实现的回调：由[AiDetectCoordinator]在AI结果就绪/失败时通知。 */
    interface OnDetectCallback {
        fun onResultReady(localPath: String, isBlur: Boolean, isFake: Boolean)
        fun onResultFail(localPath: String)
        fun onAllDetectComplete()
    }

    /** AI功能开关（总开关 && 至少勾选一项）：为false时跳过所有AI检测逻辑。 */
    var isEnabled: Boolean = false

    /**
     * A flag is true only for "1" or "2"; null or any other value leaves that check off.
     */
    var isBlurEnabled: Boolean = "1" == blurcheck || "2" == blurcheck
    var isFakeEnabled: Boolean = "1" == fakecheck || "2" == fakecheck

    /**
     * 是否应该阻断案件关联：AI开关开 && (阻止模糊有效 && 勾选模糊 || 阻止照片ai造假有效 && 勾选ai造假)
     */
    fun getShouldBlockAssociation(): Boolean {
        // && binds tighter than ||, so with blur off, fake on and BLOCK_FAKE set, this is true
        // whenever isEnabled is true.
        return isEnabled && (XtaiAuth.BLOCK_BLUR && isBlurEnabled ||  XtaiAuth.BLOCK_FAKE && isFakeEnabled)
    }

    /**
     * Null until start runs and again after release, so cancelByPaths skips queue cancels and
     * resubmitUndetected returns early in that window.
     */
    private var xtaiQueue: XtaiQueue? = null
    private var started = false

    /** 待处理结果(先到未applied的)：localPath + [模糊结果,造假结果]*/
    private val pendingXtaiResults = HashMap<String, BooleanArray>()

    /** 待处理失败路径： localPath + [模糊,造假]*/
    private val pendingFailPaths = HashMap<String, Array<String?>>()

    /** 待处理计数器：注册时+count，回填1张结果-1，0=全部检测完毕 */
    private var pendingDetectCount = 0

    /** 检测结果回调 */
    private var onDetectCallback: OnDetectCallback? = null

    /**
     * Starts true so checkAndNotifyAllComplete stays silent until registerPendingDetect opens a
     * round; it is set back to true after each notification.
     */
    private var allCompleteNotified = true
    /**
     * Set only when decrementPending really lowers the count, so a count that reaches zero through
     * cancels alone never fires onAllDetectComplete.
     */
    private var hasRealResultSinceLastNotify = false
    private val storage: String = storage ?: ""

    init {
        // Runs after the property initializers, so both flags are already set; with the switch on
        // but both checks off, register, cancel, start, resubmit and release all return
        // immediately.
        this.isEnabled = aiSwitchEnabled && (isBlurEnabled || isFakeEnabled)
    }


    // ==================== 启停管理 ====================

    /**
     * 注册待检测计数：pending+count
     * [count]：新增的图片数
     */
    fun registerPendingDetect(count: Int) {
        if(!isEnabled || count <= 0) return

        pendingDetectCount += count
        // Opens a new notification round so a later zero count can notify again.
        allCompleteNotified = false
    }

    /**
     * 完成待检测计数 pending-1
     */
    private fun decrementPending()
    {
        // Guarded at zero so a result applied after the count was cancelled or reset cannot push
        // it negative.
        if(pendingDetectCount > 0) {
            pendingDetectCount--
            hasRealResultSinceLastNotify = true
        }
    }

    /**
     * 取消待检测计数：pending-count（不小于0）
     * [count]：被取消的图片个数
     */
    fun cancelPendingDetect(count: Int) {
        if (!isEnabled || count <= 0) return
        // Clamped: with 2 pending, cancelling 5 leaves 0. The queue and the result maps are not
        // touched.
        pendingDetectCount = max(0, pendingDetectCount - count)
    }

    /**
     * 按路径取消检测，并清除对应的待处理结果
     * [paths]：被删除的图片路径
     */
    fun cancelByPaths(paths: kotlin.collections.Collection<String>) {
        if (!isEnabled || paths.isEmpty()) return

        for (p in paths) {
            // Dropping the map entries discards results that already arrived, so the apply methods
            // never write them.
            xtaiQueue?.cancel(p)
            pendingXtaiResults.remove(p)
            pendingFailPaths.remove(p)
        }
        // Each path counts as one even if its result was already applied, and the count is clamped
        // at 0.
        pendingDetectCount = max(0, pendingDetectCount - paths.size)
    }

    /**
     * 检查是否已完成，是则通知全部检测完成回调
     */
    fun checkAndNotifyAllComplete(): Boolean{
       LogcatUtil.e("checkAndNotifyAllComplete -> isEnabled:$isEnabled , allCompleteNotified:$allCompleteNotified , pendingDetectCount:$pendingDetectCount , hasRealResult:$hasRealResultSinceLastNotify")
        // For example, register 3 and apply 3 results: the count is 0 and hasReal is true, so the
        // callback fires once, and later calls return false until the next register.
        if (isEnabled && !allCompleteNotified && pendingDetectCount == 0 && hasRealResultSinceLastNotify) {
            allCompleteNotified = true
            hasRealResultSinceLastNotify = false
            onDetectCallback?.onAllDetectComplete()
            return true;
        }
        return false;
    }

    /**
     * 暴露是否"全部检测完"给外置
     */
    fun isAllDetectComplete(): Boolean {
        // Ignores isEnabled and the notify flags, so a disabled coordinator reports true because
        // its count stays 0.
        return pendingDetectCount == 0
    }

    /**
     * 启动AI检测队列并绑定结果监听。
     *
     * @param callback 由 VM 实现的结果回调接口
     * @return true 首次启动成功；false 未启用、已启动或队列已存在
     */
    fun start(callback: OnDetectCallback?): Boolean {
        // The callback is stored before the guard, so a repeat call still replaces the target even
        // though it returns false.
        onDetectCallback = callback
        //是否已存在队列
        var isExist = false
        if (!isEnabled || started) return false
        started = true

        // Looked up before getOrCreate, so the return value shows whether this call created the
        // queue (true) or reused an existing one (false).
        isExist = XtaiQueue.Registry.find(uuid) != null
        xtaiQueue = XtaiQueue.Registry.getOrCreate(uuid, storage, isBlurEnabled, isFakeEnabled).also { queue ->
            queue?.observe(object : XtaiQueue.ResultListener {
                override fun onResult(r: XtaiPhotoResult) {
                    LogcatUtil.e("AI检测完成 -> " + Gson().toJson(r))
                    val path = r.localPath
                    if (r.isFullSuccess) {
                        val isBlur = true == r.isBlur
                        val isFake = true == r.isFake
                        // Map writes and callbacks go through the main looper. A null isBlur or
                        // isFake on a full success counts as false.
                        Handler(Looper.getMainLooper()).post {
                            pendingXtaiResults[path] = booleanArrayOf(isBlur, isFake)
                            onDetectCallback?.onResultReady(path, isBlur, isFake)
                        }
                    } else {
                        // On partial failure, each check keeps its own verdict only when it has no
                        // error and a value: "2" for true, "1" for false, otherwise null.
                        val isBlurResult = if (r.blurError == null && r.isBlur != null) {
                            if(r.isBlur!!) "2" else "1"
                        } else null
                        val isFakeResult = if (r.fakeError == null && r.isFake != null) {
                            if( r.isFake!!) "2" else "1"
                        } else null
                        Handler(Looper.getMainLooper()).post {
                            // A later failure for the same path replaces the earlier entry.
                            pendingFailPaths[path] = arrayOf(isBlurResult, isFakeResult)
                            onDetectCallback?.onResultFail(path)
                        }
                    }
                }
            })
        }
        return if (isExist) false else true
    }

    // ==================== 单张提交 ====================

    /**
     * 重新提交检测：不改动 pendingDetectCount。
     *
     * <p>遍历photos中 aiStatus="detecting"且尚无结果/失败记录的图片提交AI</p>
     */
    fun resubmitUndetected(photos: List<com.ixrenix.apaas.widget.bean.PhotoViewModelData>?) {
        if (!isEnabled || photos == null) return
        // Resubmits without touching the count, so a photo already registered is not counted
        // twice.
        val queue = xtaiQueue ?: return

        for (item in photos) {
            if ("detecting" != item.aiStatus) continue
            val path = item.sourcePath
            if (path.isNullOrEmpty()) continue
            // Paths whose result or failure has arrived but is not yet applied are not sent again.
            if (pendingXtaiResults.containsKey(path) || pendingFailPaths.containsKey(path)) continue
            queue.submit(path)
        }
    }

    /**
     * 单条 AI 结果就绪时应用。
     *
     * <p>从 [pendingXtaiResults] 查找该路径的结果，回填到 photos 中匹配的条目，
     * 写入 isBlur/isFake + aiStatus=success，移除已取结果的 pending 项。</p>
     *
     * @param localPath 送检的路径
     * @param photos    完整相册数据列表
     * @return 匹配的 index，未匹配返回 -1
     */
    fun applySingle(localPath: String?, photos: List<com.ixrenix.apaas.widget.bean.PhotoViewModelData>?): Int {
        if (photos == null) return -1
        // Only results already parked by the listener are applied; a path held only in
        // pendingFailPaths returns -1.
        val result = pendingXtaiResults[localPath] ?: return -1
        var matchedIndex = 0
        for (item in photos) {
            if (localPath == item.sourcePath) {
                // Only enabled checks are written: "2" when flagged, "1" otherwise, so disabled
                // fields keep their old value.
                if (isBlurEnabled) item.isBlur = if (result[0]) "2" else "1"
                if (isFakeEnabled) item.isFake = if (result[1]) "2"  else "1"
                item.aiStatus = "success"
                // The entry is removed only on a match; with no matching photo it stays parked for
                // applyPending.
                pendingXtaiResults.remove(localPath)
                decrementPending()
                return matchedIndex
            }
            matchedIndex++
        }
        return -1
    }

    // ==================== 批量应用 ====================

    /**
     * 应用待处理的 AI 检测结果。
     *
     * <p>遍历 [pendingXtaiResults]，匹配 sourcePath 后回填，逐条消化。</p>
     *
     * @param photos 相册数据列表
     * @return 本次应用的 localPath 集合
     */
    fun applyPending(photos: List<com.ixrenix.apaas.widget.bean.PhotoViewModelData>?): Set<String> {
        val appliedPaths = LinkedHashSet<String>()
        if (pendingXtaiResults.isEmpty() || photos == null) return appliedPaths

        // The explicit iterator allows removal while looping, and results with no matching photo
        // remain for a later call.
        val iter = pendingXtaiResults.entries.iterator()
        while (iter.hasNext()) {
            val entry = iter.next()
            val localPath = entry.key
            val result = entry.value
            for (item in photos) {
                if (localPath == item.sourcePath) {
                    if (isBlurEnabled) item.isBlur = if (result[0]) "2" else "1"
                    if (isFakeEnabled) item.isFake = if (result[1]) "2"  else "1"
                    item.aiStatus = "success"
                    iter.remove()
                    appliedPaths.add(localPath)
                    decrementPending()
                    // Only the first photo with this sourcePath is updated.
                    break
                }
            }
        }
        return appliedPaths
    }

    /**
     * 应用待处理的 AI 失败状态，无结果的检测项记为"0"。
     *
     * @param photos 相册数据列表
     * @return 被标记为失败的 sourcePath 集合
     */
    fun applyPendingFails(photos: List<com.ixrenix.apaas.widget.bean.PhotoViewModelData>?): Set<String> {
        val failPaths = LinkedHashSet<String>()
        if (pendingFailPaths.isEmpty() || photos == null) return failPaths
        val iter = pendingFailPaths.entries.iterator()
        while (iter.hasNext()) {
            val entry = iter.next()
            val localPath = entry.key
            var xtaiBlurIsT: String? = entry.value[0]
            var xtaiFakeIsT = entry.value[1]
            for (item in photos) {
                if (localPath == item.sourcePath) {
                    item.aiStatus = "fail"
                    // A null verdict becomes "0"; for example, ["1", null] with both checks on
                    // gives isBlur "1" and isFake "0".
                    if (isBlurEnabled) item.isBlur = xtaiBlurIsT ?: "0"
                    if (isFakeEnabled) item.isFake = xtaiFakeIsT ?: "0"
                    iter.remove()
                    failPaths.add(localPath)
                    decrementPending()
                    break
                }
            }
        }
        return failPaths
    }

    // ==================== 释放 ====================

    /**
     * 释放 AI 队列引用并清空缓存与计数；未启用时不做任何处理。
     */
    fun release() {
        if (!isEnabled) return
        // Returns every field to its constructor state so start can bind a queue again, and
        // notifications stay off until the next register.
        XtaiQueue.Registry.release(uuid)
        xtaiQueue = null
        started = false
        pendingXtaiResults.clear()
        pendingFailPaths.clear()
        pendingDetectCount = 0
        allCompleteNotified = true
        hasRealResultSinceLastNotify = false
        onDetectCallback = null
    }
}
