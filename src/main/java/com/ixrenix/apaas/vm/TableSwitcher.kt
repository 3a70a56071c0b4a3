/*
 * Decides whether Table2 is used for the current enterprise name and stores that choice as a
 * boolean in the default shared preferences. init applies the locally cached encrypted config
 * unless a manual override is stored, then may start a background fetch at most once per 24 hours.
 * That fetch only refreshes the cache, so a new config takes effect on a later init. Each step is
 * appended to a shared probe buffer, which is sent as one merged probe either at the end of init
 * or when the background fetch finishes.
 */
package com.ixrenix.apaas.vm

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.util.Log
import com.ixrenix.apaas.servicese.clearcache.Clear
import com.ixrenix.apaas.servicese.clearcache.ClearCacheRegister
import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.servicese.flyeye.probe.CustomProbe
import com.ixrenix.apaas.utils.DesUtil
import com.ixrenix.apaas.utils.Dispatcher
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import org.json.JSONObject

object TableSwitcher {

    private const val TAG = "Table2Switch"

    private const val KEY_USE_TABLE2 = "pref_use_table2"
    private const val KEY_USE_TABLE2_MANUAL = "pref_use_table2_manual"
    private const val KEY_LOCAL_CONFIG = "TABLE2_SWITCH_CONFIG_LOCAL"
    private const val KEY_LAST_FETCH = "TABLE2_SWITCH_CONFIG_LAST_FETCH"

    private const val TABLE2_SWITCH_CONFIG = "https://app.config.example/soft/config/android_table2_config_26.env"

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms between fetches.
     */
    private const val FETCH_INTERVAL_MS = 24 * 60 * 60 * 1000L

    /**
     * True while the background fetch thread runs, so refreshConfigIfNeeded does not start a
     * second fetch.
     */
    @Volatile private var isFetching = false
    @Volatile private var clearTaskRegistered = false

    /**
     * Pending probe lines, written from the caller's thread and the fetch thread; every access is
     * synchronized on this list.
     */
    private val probeSteps = mutableListOf<String>()

    @Volatile private var currentEntName = ""
    /**
     * Null until init runs; the useTable2 getter then returns false and no refresh starts.
     */
    internal var prefs: SharedPreferences? = null

    /** 根据远端配置决定是否使用Table2，配置为DES加密后的JSON：
     * {
     *  "android":{"table2_ent":[]}
     * }
     */
    fun init(context: Context, entName: String) {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context.applicationContext)
        currentEntName = entName.trim()
        registerClearTask()
        val p = prefs ?: return
        val manual = isManualOverride(p)
        recordProbe("init", mapOf("entName" to currentEntName, "manual" to manual, "useTable2" to useTable2))
        if (!manual) {
            // The cached config may be up to a day old; it is applied before any refresh, so the
            // current call uses the previous fetch's result.
            val cached = p.getString(KEY_LOCAL_CONFIG, "") ?: ""
            recordProbe("init_cached", mapOf("cachedLen" to cached.length))
            applyConfigIfPossible(p, currentEntName, cached)
        } else {
            recordProbe("init_skip", mapOf("reason" to "manual_override"))
        }
        // When a fetch thread was started, that thread flushes the buffer, including these init
        // steps, once it ends; otherwise flush now.
        val triggered = refreshConfigIfNeeded(context.applicationContext)
        if (!triggered) flushProbe()
    }

    private fun registerClearTask() {
        // Registers at most once per process; the task reads prefs when it runs, so it sees the
        // latest assignment from init.
        if (clearTaskRegistered) return
        clearTaskRegistered = true
        ClearCacheRegister.register(object : Clear {
            override fun run() {
                // Removing the timestamp makes the next init fetch at once, and removing the cache
                // means nothing is applied until then; useTable2 and the manual flag are kept.
                prefs?.edit()?.remove(KEY_LAST_FETCH)?.remove(KEY_LOCAL_CONFIG)?.apply()
                probe("clear_cache", mapOf("removed" to "$KEY_LAST_FETCH,$KEY_LOCAL_CONFIG"))
            }
        })
    }

    /**
     * Writing this value always sets the manual flag, and while that flag is set init stops
     * applying the remote config.
     */
    var useTable2: Boolean
        get() = prefs?.getBoolean(KEY_USE_TABLE2, false) ?: false
        set(enabled) {
            prefs?.edit()?.putBoolean(KEY_USE_TABLE2, enabled)?.putBoolean(KEY_USE_TABLE2_MANUAL, true)?.apply()
            probe("set_manual", mapOf("enabled" to enabled))
        }

    private fun isManualOverride(prefs: SharedPreferences): Boolean {
        return prefs.getBoolean(KEY_USE_TABLE2_MANUAL, false)
    }

    private fun refreshConfigIfNeeded(context: Context): Boolean {
        val p = prefs ?: return false
        if (isFetching) {
            recordProbe("refresh_skip", mapOf("reason" to "isFetching"))
            return false
        }
        // now is captured before the thread starts and becomes the stored fetch time on success.
        val now = System.currentTimeMillis()
        val lastFetch = p.getLong(KEY_LAST_FETCH, 0L)
        val should = shouldRefreshConfig(now, lastFetch)
        recordProbe("refresh_check", mapOf("should" to should, "now" to now, "last" to lastFetch))
        if (!should) return false
        Dispatcher.thread {
            isFetching = true
            try {
                val config = fetchConfigFromNetwork()
                if (config.isNullOrBlank()) {
                    recordProbe("refresh_fetch", mapOf("result" to "empty_or_null"))
                } else {
                    // Only a non-blank response is stored; on failure the old timestamp stays, so
                    // the next init tries again.
                    p.edit().putString(KEY_LOCAL_CONFIG, config).putLong(KEY_LAST_FETCH, now).apply()
                    recordProbe("refresh_fetch", mapOf("result" to "success", "len" to config.length))
                }
            } finally {
                isFetching = false
                flushProbe()
            }
        }
        return true
    }

    /**
     * A blank name, a blank config or a failed decryption leaves the stored useTable2 unchanged; a
     * successful decryption always writes true or false, so a name dropped from the list is
     * switched off.
     */
    private fun applyConfigIfPossible(prefs: SharedPreferences, entName: String, encryptedConfig: String) {
        if (entName.isBlank() || encryptedConfig.isBlank()) {
            recordProbe("apply_skip", mapOf("entBlank" to entName.isBlank(), "cfgBlank" to encryptedConfig.isBlank()))
            return
        }
        // decrypt config
        val json = decryptConfig(encryptedConfig) ?: return
        val enabled = isEntEnabled(json, entName)
        prefs.edit().putBoolean(KEY_USE_TABLE2, enabled).apply()
        recordProbe("apply", mapOf("entName" to entName.trim(), "enabled" to enabled))
    }

    /** 解密配置 */
    private fun decryptConfig(encryptedConfig: String):String?{
        return try {
            // The key is DesUtil.SECURITY_KEY read as UTF-8, the same key encryptTest uses; the
            // plaintext is trimmed before JSON parsing.
            DesUtil.decrypt(encryptedConfig, String(DesUtil.SECURITY_KEY, Charsets.UTF_8)).trim()
        } catch (e: Exception) {
            recordProbe("decrypt_fail", mapOf("ex" to e.javaClass.simpleName))
            null
        }
    }

    /** 判断企业是否在table2_ent列表中 */
    private fun isEntEnabled(configJson: String, entName: String): Boolean {
        val target = entName.trim()
        if (target.isEmpty()) return false
        return try {
            // A missing "android" object or "table2_ent" array gives false, and invalid JSON
            // throws into the catch below. Example: ["A", " B "] with entName "B" matches, because
            // both sides are trimmed; the comparison is exact and case-sensitive.
            val entArray = JSONObject(configJson).optJSONObject("android")?.optJSONArray("table2_ent") ?: return false
            for (i in 0 until entArray.length()) {
                val configName = entArray.optString(i).trim()
                if (configName.isNotEmpty() && configName == target) {
                    return true
                }
            }
            false
        } catch (e: Exception) {
            recordProbe("parse_fail", mapOf("ex" to e.javaClass.simpleName))
            false
        }
    }

    private fun fetchConfigFromNetwork():String?{
        var conn: HttpsURLConnection? = null
        return try {
            val url = URL(TABLE2_SWITCH_CONFIG)
            conn = url.openConnection() as HttpsURLConnection
            conn.connectTimeout = 10_000
            conn.readTimeout = 10_000
            conn.requestMethod = "GET"
            conn.useCaches = false
            val code = conn.responseCode
            // A non-2xx status gives null; the finally block still disconnects.
            if (code !in 200..299){
                recordProbe("fetch_fail", mapOf("reason" to "httpCode", "code" to code))
                return null
            }
            conn.inputStream.bufferedReader().use { it.readText().trim() }
        }catch (e: Exception){
            recordProbe("fetch_fail", mapOf("reason" to "exception", "ex" to e.javaClass.simpleName))
            null
        }finally {
            conn?.disconnect()
        }
    }

    /**
     * Builds the step followed by "|key value" pairs, e.g. step "apply" with entName X and enabled
     * true gives "apply|entName X|enabled true".
     */
    private fun recordProbe(step: String, map: Map<String, Any?>) {
        val sb = StringBuilder()
        sb.append(step)
        map.forEach { (k, v) ->
            sb.append('|').append(k).append(' ').append(v)
        }
        val line = sb.toString()
        synchronized(probeSteps) {
            probeSteps.add(line)
        }
        Log.d(TAG, line)
    }

    private fun flushProbe() {
        // The buffer is copied and cleared under the lock, so steps added during sending go to the
        // next flush; the return inside the lock exits flushProbe when nothing is pending.
        val merged = synchronized(probeSteps) {
            if (probeSteps.isEmpty()) return
            val copy = probeSteps.toList()
            probeSteps.clear()
            copy
        }
        // Any failure while logging or sending is swallowed, so probing cannot break init or the
        // fetch thread.
        runCatching {
            Log.d(TAG, "merged probe: " + merged.joinToString(";"))
            FlyEye.sendProbeAsync {
                CustomProbe(
                    "table2switch",
                    mutableMapOf(
                        "tag" to TAG,
                        "steps" to merged.joinToString(";")
                    )
                )
            }
        }
    }

    /**
     * Sends one probe at once without the buffer; null values become empty strings in the probe
     * map.
     */
    internal fun probe(step: String, map: Map<String, Any?>) {
        runCatching {
            val line = map.entries.map { "${it.key} ${it.value}" }.joinToString("|")
            Log.d(TAG, line)
            FlyEye.sendProbeAsync {
                CustomProbe(
                    "table2switch",
                    mutableMapOf(
                        "tag" to TAG,
                        "step" to step,
                        *map.keys.map { it to (map[it] ?: "") }.toTypedArray()
                    )
                )
            }
        }
    }

    /**
     * Builds a sample config encrypted with the same key that decryptConfig uses, giving
     * ciphertext in the format the remote file must have.
     */
    internal fun encryptTest():String{
        return DesUtil.encrypt("""
{
    "android":{
        "table2_ent":["KA测试环境","测试环境"]
    }
}
        """.trimIndent(), String(DesUtil.SECURITY_KEY, Charsets.UTF_8))
    }

    private fun fetchConfigMock(): String {
        // 仅用于本地调试/无网络环境：返回你“想调试”的内容（必须是加密后的密文字符串）
        val mockEncrypted = encryptTest()
        Log.d(TAG, "mock $mockEncrypted")
        recordProbe("mock", mapOf("len" to mockEncrypted.length))
        return mockEncrypted
    }

    /**
     * lastFetch 0 means never fetched or cleared. Example: last 1,000 and now 86,401,000 differ by
     * exactly 86,400,000, so a refresh is due; one millisecond earlier it is not. A clock set back
     * gives a negative difference and no refresh.
     */
    internal fun shouldRefreshConfig(now: Long, lastFetch: Long): Boolean {
        if (lastFetch == 0L) return true
        return now - lastFetch >= FETCH_INTERVAL_MS
    }
}
