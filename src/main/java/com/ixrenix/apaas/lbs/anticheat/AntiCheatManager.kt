/*
 * Decides whether to show the location-risk dialog and shows it on the main thread.
 * onLocationSucceeded reads the configured mode, then reuses a still-valid cached detection
 * result. Otherwise it runs TrickAppDetection on a single background thread, guarded by a flag so
 * that only one scan is in flight. Each result is posted to handleResult, which combines mode,
 * result and the stored last-warning date through AntiCheatPolicy and then shows, keeps or
 * dismisses the dialog. The mode is read again on every call, first from a per-user config file
 * and then from the last-login tenant config.
 */
package com.ixrenix.apaas.lbs.anticheat

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.ixrenix.apaas.servicese.flyeye.utils.TrickAppDetection
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB
import com.ixrenix.apaas.servicese.multiplatconfig.data.EntCommConfig
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.SPUtils
import com.ixrenix.apaas.utils.appFilesDirPath
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

/**
 * @file AntiCheatManager
 * @description 定位作弊检测调度器：读取控制模式；后台检测并在进程内缓存结果；
 * 在主线程决策并按需弹窗；预警弹窗每日去重
 */
object AntiCheatManager {

    private const val TAG = "AntiCheat"

    /** 今日已弹预警日期 SP key 前缀（按租户+用户区分） */
    private const val WARN_DATE_PREFIX = "dualAppWarnDate"
    private const val SP_FILE = "antiCheat"

    /** UNKNOWN 结果的重试间隔；NORMAL / CHEAT 结果在进程内一直有效 */
    private const val UNKNOWN_RETRY_MILLIS = 60_000L

    /**
     * One worker thread plus the detecting flag keep scans from overlapping.
     */
    private val executor = Executors.newSingleThreadExecutor()
    private val detecting = AtomicBoolean(false)
    private val detectionCache =
        AntiCheatDetectionCache(unknownRetryMillis = UNKNOWN_RETRY_MILLIS)
    /**
     * Results and dialog calls are posted here so the dialog's state and views are touched only on
     * the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * 定位成功后调用；命中缓存时不重复扫描 /proc，否则在后台线程检测
     */
    fun onLocationSucceeded() {
        // The mode is read on the calling thread, and a disabled mode closes any open dialog
        // without scanning.
        val mode = currentMode()
        Log.d(TAG, "onLocationSucceeded: mode=$mode")
        if (mode == AntiCheatMode.DISABLED) {
            mainHandler.post { AntiCheatDialog.dismiss() }
            return
        }

        val now = SystemClock.elapsedRealtime()
        val cached = detectionCache.get(now)
        if (cached != null) {
            Log.d(TAG, "hit cache: cached=$cached（不重复扫描 /proc）")
            // A cached result still goes through handleResult, so the current mode and daily
            // warning record are re-checked on each call.
            mainHandler.post { handleResult(cached, today()) }
            return
        }

        // If a scan is already running, this call adds nothing; the running scan posts its own
        // result when it finishes.
        if (!detecting.compareAndSet(false, true)) return
        executor.execute {
            try {
                val start = SystemClock.elapsedRealtime()
                val result = when (TrickAppDetection.detectDualAppEnvironment(ApplicationContext.context)) {
                    TrickAppDetection.DualAppResult.NORMAL -> AntiCheatDetection.NORMAL
                    TrickAppDetection.DualAppResult.CHEAT -> AntiCheatDetection.CHEAT
                    TrickAppDetection.DualAppResult.UNKNOWN -> AntiCheatDetection.UNKNOWN
                }
                // Stored with the end time, so an UNKNOWN result suppresses rescans for 60 s
                // counted from when this scan finished.
                detectionCache.put(result, SystemClock.elapsedRealtime())
                val costMs = SystemClock.elapsedRealtime() - start
                Log.d(TAG, "detect done: result=$result costMs=$costMs")
                // The date is fixed here and passed along, so the decision and the acknowledgement
                // record use the same day string.
                val today = today()
                mainHandler.post { handleResult(result, today) }
            } finally {
                // Cleared in finally so a detection that throws does not block every later scan.
                detecting.set(false)
            }
        }
    }

    /**
     * The mode is read again here because it may have changed while the scan ran.
     */
    private fun handleResult(result: AntiCheatDetection, today: String) {
        val mode = currentMode()
        val warnedDate = lastWarnDate()
        val action = AntiCheatPolicy.decide(mode, result, warnedDate, today)
        Log.d(
            TAG,
            "decide: mode=$mode result=$result warned='$warnedDate' today=$today action=$action"
        )
        // A result other than CHEAT, or a disabled mode, closes any dialog left from an earlier
        // CHEAT, whatever the policy returned.
        if (mode == AntiCheatMode.DISABLED || result != AntiCheatDetection.CHEAT) {
            AntiCheatDialog.dismiss()
            return
        }
        // Runs before the NONE check so that a strict dialog still closes after the mode drops,
        // even when the policy returns NONE.
        AntiCheatDialog.dismissStrictIfNeeded(mode)
        if (action == AntiCheatAction.NONE) return

        // 优先取 dialogActivity；取不到再回落当前 Activity
        val activity = ApplicationContext.dialogActivity
            ?: ApplicationContext.currentActivity
        if (activity == null) {
            Log.w(TAG, "dialog skipped: 无可用 Activity")
            return
        }
        Log.w(TAG, "show dialog: mode=$mode activity=${activity.javaClass.simpleName}")
        AntiCheatDialog.show(activity, mode) {
            // 预警确认 → 记当日已弹；强管控无确认按钮，不记
            SPUtils.putString(ApplicationContext.context, SP_FILE, warnDateKey(), today)
        }
    }

    // ---- 模式读取（cheattip 优先，其次 mobile.mocklocationmode；读取异常按 DISABLED 处理）----

    private fun currentMode(): AntiCheatMode {
        // Any exception from either read, such as malformed JSON, yields DISABLED, which shows no
        // dialog.
        return try {
            val cheatTip = readCheatTipMode()
            val mobile = readMobileMode()
            Log.d(TAG, "mode source: cheattip=$cheatTip mobile=$mobile")
            // cheattip wins whenever it yields a string, even an unrecognised one, which from()
            // maps to DISABLED without using the mobile value.
            val mode = cheatTip ?: mobile
            AntiCheatMode.from(mode)
        } catch (e: Exception) {
            Log.w(TAG, "mode read failed: ${e.message}，按 DISABLED 处理")
            AntiCheatMode.DISABLED
        }
    }

    /**
     * Expects the per-user userconfig.json to be an array of objects whose cheattip entry holds
     * sysvalue as a JSON string, e.g. {"mode":"strict"} gives strict; a missing file or entry
     * returns null.
     */
    private fun readCheatTipMode(): String? {
        val userCfg = File(
            appFilesDirPath(),
            "${UserInfo.getUserUniqueID()}/userconfig.json"
        )
        if (!userCfg.isFile) return null
        val arr = JsonParser.parseString(userCfg.readText()).asJsonArray
        val sysValue = arr.firstNotNullOfOrNull { element ->
            val obj = element.asJsonObject
            if (obj.get("syskey")?.asString == "cheattip") obj.get("sysvalue")?.asString else null
        } ?: return null
        return JsonParser.parseString(sysValue).asJsonObject.get("mode")?.asString
    }

    private fun readMobileMode(): String? {
        // Returns null without a last-login tenant record, or when ui, mobile or mocklocationmode
        // is absent.
        val tenantRaw = UserInfoDB.getLastLoginEntInfo()?.tenantraw ?: return null
        return Gson().fromJson(tenantRaw, EntCommConfig::class.java).ui?.mobile?.mocklocationmode
    }

    /**
     * Locale.US keeps ASCII digits so stored and current dates compare equal across device
     * locales; the day follows the device time zone.
     */
    private fun today(): String {
        return SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
    }

    private fun lastWarnDate(): String {
        return SPUtils.getString(ApplicationContext.context, SP_FILE, warnDateKey(), "")
    }

    /**
     * Keys the warning date per tenant and user; a missing part stays empty, e.g. tenant T1 with
     * no account gives dualAppWarnDate.T1.
     */
    private fun warnDateKey(): String {
        val tenant = UserInfo.tenantCode ?: ""
        val user = UserInfo.accountInfo?.accountCode ?: ""
        return "$WARN_DATE_PREFIX.$tenant.$user"
    }
}
