/*
 * Loads a native probe library at most once and offers two cached queries on it: a list of native
 * libraries and a three-state verdict for a package. Both paths call ensureLoaded first, and a
 * failed load is remembered, so afterwards they return an empty list or UNKNOWN without touching
 * native code. The library list is built once under librariesLock and then read from a volatile
 * field. Probe results go through NativeProbeResultCache, checked once without a lock and again
 * under probeLock, so waiting callers reuse one native run; the report is logged and then parsed
 * by parseVerdict.
 */
package com.ixrenix.apaas.lbs.anticheat

import android.os.SystemClock
import android.util.Log

/**
 * 原生 Z1-Z5 探针的 Kotlin 侧门面（N7）。
 *
 * 本门面负责：读取 native 库列表 + 跑一次进程内探针 + 解析 `N7 verdict` 三态。
 *
 * 加载失败/native 异常：探针结论归 UNKNOWN、库列表返回空列表，不抛异常。
 */
internal object AntiCheatNative {

    enum class Result { NORMAL, CHEAT, UNKNOWN }

    private const val TAG = "AntiCheat"
    private const val VERDICT_PREFIX = "N7 verdict: "
    private const val LIBRARY_NAME = "anticheat_probe"
    /**
     * A cached UNKNOWN is reused for this long before the probe runs again; CHEAT and NORMAL have
     * no expiry.
     */
    private const val UNKNOWN_RETRY_MILLIS = 60_000L

    /** 加载状态机：未尝试 / 已就绪 / 尝试失败不再重试。 */
    private const val STATE_UNKNOWN = 0
    private const val STATE_READY = 1
    private const val STATE_UNAVAILABLE = 2
    /**
     * Volatile so a READY or UNAVAILABLE state written by one thread is seen by the others.
     */
    @Volatile
    private var loadState = STATE_UNKNOWN
    private val librariesLock = Any()
    @Volatile
    private var librariesCache: List<String>? = null

    /** 读取 native 库列表并缓存；so 未加载或读取异常时返回空列表。 */
    fun readLibraries(): List<String> = librariesCache ?: synchronized(librariesLock) {
        // Second read under the lock: a thread that waited returns the list another thread just
        // stored instead of calling native again.
        librariesCache ?: run {
            val result = if (!ensureLoaded()) {
                Log.w(TAG, "libraries unavailable: lib${LIBRARY_NAME}.so 未加载")
                emptyList()
            } else {
                try {
                    // A null array becomes an empty list, and null elements are dropped.
                    nativeLibraries()?.filterNotNull() ?: emptyList()
                } catch (t: Throwable) {
                    Log.w(TAG, "libraries read failed: ${t.javaClass.simpleName} ${t.message}")
                    emptyList()
                }
            }
            // An empty result is cached as well, so a failed read is not repeated.
            result.toList().also { librariesCache = it }
        }
    }

    /** 探针结果进程内缓存：UNKNOWN 按短 TTL 重试，CHEAT/NORMAL 稳定结论只探测一次。 */
    private val probeCache = NativeProbeResultCache(unknownRetryMillis = UNKNOWN_RETRY_MILLIS)
    private val probeLock = Any()

    /**
     * 跑一次进程内探针并解析结论：
     * - `CHEAT` / `NORMAL`：取自报告中 `N7 verdict` 行的 `result` 字段
     * - `UNKNOWN`：so 未加载、native 异常或空报告、`N7 verdict` 行或 `result` 字段缺失、其它取值
     * 同包名的稳定结论只探测一次；UNKNOWN 每 60 秒重试。
     */
    fun runProbe(packageName: String): Result {
        val now = SystemClock.elapsedRealtime()
        probeCache.get(packageName, now)?.let { cached ->
            Log.d(TAG, "probe cache hit: pkg=$packageName result=$cached")
            return cached
        }

        synchronized(probeLock) {
            // Time is read again after the lock wait, because a cached UNKNOWN may have expired
            // meanwhile, e.g. one stored at 0 stops matching at 60000.
            val nowAfterWait = SystemClock.elapsedRealtime()
            probeCache.get(packageName, nowAfterWait)?.let { cached ->
                Log.d(TAG, "probe cache hit after wait: pkg=$packageName result=$cached")
                return cached
            }

            val result = runProbeUncached(packageName)
            // The cache holds a single entry, so probing another package replaces the earlier
            // result.
            probeCache.put(packageName, result, SystemClock.elapsedRealtime())
            return result
        }
    }

    private fun runProbeUncached(packageName: String): Result {
        Log.d(TAG, "probe start: pkg=$packageName")
        if (!ensureLoaded()) {
            Log.w(TAG, "probe abort: lib${LIBRARY_NAME}.so 未加载，判 UNKNOWN")
            return Result.UNKNOWN
        }
        val startedAt = SystemClock.elapsedRealtime()
        val report = try {
            nativeProbe(packageName)
        } catch (t: Throwable) {
            Log.w(TAG, "probe throw: ${t.javaClass.simpleName} ${t.message}")
            return Result.UNKNOWN
        }
        if (report.isNullOrEmpty()) {
            Log.w(TAG, "probe abort: native 返回空报告，判 UNKNOWN")
            return Result.UNKNOWN
        }
        // native 报告 dump：逐行打印，带 R<行号>| 前缀便于回溯
        report.lineSequence().forEachIndexed { index, line -> Log.d(TAG, "R$index|$line") }
        val result = parseVerdict(report)
        val costMs = SystemClock.elapsedRealtime() - startedAt
        Log.d(TAG, "probe done: result=$result costMs=$costMs")
        return result
    }

    /** 解析以 `N7 verdict: ` 开头的行，取 `result` 字段三态。 */
    internal fun parseVerdict(report: String): Result {
        // Only the first line that starts exactly with the prefix is used. For example, "N7
        // verdict: a=1 result=CHEAT" splits into tokens, and "result=CHEAT" yields CHEAT.
        val line = report.lineSequence().firstOrNull { it.startsWith(VERDICT_PREFIX) } ?: return Result.UNKNOWN
        val resultToken = line.removePrefix(VERDICT_PREFIX).trim().split(' ')
            .firstOrNull { it.startsWith("result=") }?.substringAfter('=') ?: return Result.UNKNOWN
        // Matching is case-sensitive: "cheat" or an empty "result=" value gives UNKNOWN.
        return when (resultToken) {
            "CHEAT" -> Result.CHEAT
            "NORMAL" -> Result.NORMAL
            else -> Result.UNKNOWN
        }
    }

    /**
     * 确保 so 已加载；加载失败后不再重试。
     * 加载异常（so 缺失 / 静态初始化崩溃）只记日志并返回 false，不抛异常。
     */
    private fun ensureLoaded(): Boolean = when (loadState) {
        STATE_READY -> true
        STATE_UNAVAILABLE -> false
        else -> try {
            // A missing library fails with an Error rather than an Exception, which is why the
            // catch is on Throwable.
            System.loadLibrary(LIBRARY_NAME)
            loadState = STATE_READY
            Log.d(TAG, "so loaded: lib${LIBRARY_NAME}.so")
            true
        } catch (t: Throwable) {
            Log.w(TAG, "so load failed: ${t.javaClass.simpleName} ${t.message}")
            loadState = STATE_UNAVAILABLE
            false
        }
    }

    /**
     * JvmStatic makes the native methods bind as static methods of this object's class.
     */
    @JvmStatic
    external fun nativeLibraries(): Array<String>?

    @JvmStatic
    external fun nativeProbe(packageName: String): String?
}
