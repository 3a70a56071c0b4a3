/*
 * Holds the constants for the smart-agent H5 entry and the pure functions that decide whether to
 * show it. parseSwitchConfig turns the config-center response into a SwitchState, and classify
 * combines that state with readiness flags into a CheckOutcome. buildLocalEntryUrl gives the
 * virtual-host URL that LocalResourceInterceptor serves. H5Context flattens the launch context
 * into query pairs.
 */
package com.ixrenix.quarora.apaas.agent

import com.ixrenix.apaas.servicese.EntRawResolver

/**
 * 智能体 H5 入口判定 + context 构造配置。
 *
 * 切换判定：配置中心切换数据 dataid=smartagent_switch，
 * context="1" → on，其它及缺失 → off。
 */
object SmartAgentConfig {

    // 清单 code
    const val MODULE_KEY = "common_smartagent"

    // 切换数据服务 dataid
    const val SWITCH_DATA_ID = "smartagent_switch"

    /**
     * 切换请求失败重试退避表：30s 后再试 1 次。
     */
    val RETRY_DELAYS_MS: LongArray = longArrayOf(30_000L)

    /** 虚拟域常量 */
    const val VIRTUAL_HOST = "https://smartagent.local"

    /**
     * 固定物理入口目录名，解压后真实入口 = `rootDir/ai-chat-markdown/index.html`。
     */
    const val H5_DIR_NAME = "ai-chat-markdown"

    /** 完整虚拟入口 URL */
    fun buildLocalEntryUrl(): String {
        // 固定 #/ hash
        return "$VIRTUAL_HOST/$H5_DIR_NAME/index.html#/"
    }

    /**
     * 解析 ent.raw 得到智能体真实服务地址。
     */
    fun resolveSmartAgentAddress(entRaw: String?): String {
        // Returns only the smartAgent field of the resolved ent.raw; the other resolved fields are
        // dropped.
        return EntRawResolver.resolve(entRaw).smartAgent
    }

    /**
     * 判定结果
     * - SHOW：展示入口并装载 H5
     * - HIDE：切换未开启 → 隐藏
     * - RETRYABLE：数据或资源未就绪，本轮不定案
     */
    enum class CheckOutcome { SHOW, HIDE, RETRYABLE }

    /**
     * 切换状态
     * - ON：context=="1"
     * - OFF：切换数据存在但 context!="1"
     * - NOT_FOUND：切换数据不存在
     */
    enum class SwitchState { ON, OFF, NOT_FOUND }

    /**
     * 按顺序判定：SPU、清单模块、网络任一未就绪 → RETRYABLE；
     * 切换非 ON → HIDE；H5 资源缺失 → RETRYABLE；否则 SHOW。
     */
    fun classify(
        spuReady: Boolean,
        moduleFound: Boolean,
        networkOk: Boolean,
        switchState: SwitchState,
        h5Exists: Boolean,
    ): CheckOutcome = when {
        // Order matters: the readiness flags are checked first, then the switch, then the H5
        // files. With everything ready, the switch OFF and h5Exists false, the result is HIDE, not
        // RETRYABLE, because the switch is checked before the files.
        !spuReady -> CheckOutcome.RETRYABLE
        !moduleFound -> CheckOutcome.RETRYABLE
        !networkOk -> CheckOutcome.RETRYABLE
        // OFF and NOT_FOUND both hide the entry.
        switchState != SwitchState.ON -> CheckOutcome.HIDE
        !h5Exists -> CheckOutcome.RETRYABLE
        else -> CheckOutcome.SHOW
    }

    /**
     * 解析配置中心返回的切换数据，判定智能体切换状态。
     *
     * 配置中心返回结构：
     * ```
     * {"configs": [{"dataid":"smartagent_switch","context":"1","message":null}, ...]}
     * ```
     * - 返回 NOT_FOUND：切换数据不存在
     * - 返回 ON：context=="1"
     * - 返回 OFF：切换数据存在但 context!="1"
     * - 解析失败：NOT_FOUND（保守处理）
     */
    fun parseSwitchConfig(respData: com.google.gson.JsonElement?): SwitchState {
        // A null, JsonNull or non-object response counts as NOT_FOUND.
        if (respData == null || !respData.isJsonObject) return SwitchState.NOT_FOUND
        // A missing configs key gives null, and a non-array value throws. Both cases are caught
        // and map to NOT_FOUND.
        val configs = runCatching {
            respData.asJsonObject.getAsJsonArray("configs")
        }.getOrNull() ?: return SwitchState.NOT_FOUND
        // The first entry with the matching dataid decides the result; later duplicates are never
        // read.
        configs.forEach { item ->
            val obj = runCatching { item.asJsonObject }.getOrNull() ?: return@forEach
            val dataId = runCatching { obj.get("dataid")?.asString }.getOrNull()
            if (dataId == SWITCH_DATA_ID) {
                // 取 JSON 文本并去掉首尾引号
                val context = runCatching {
                    // toString gives the JSON text. The string "1" becomes 1 after the quotes are
                    // trimmed, and the number 1 becomes 1 as well, so both count as ON. A missing
                    // or JSON null context becomes null and therefore OFF.
                    obj.get("context")?.takeIf { !it.isJsonNull }?.toString()?.trim('"')
                }.getOrNull()
                // 切换数据存在：context=="1" 才 ON，其它 → OFF
                return if (context == "1") SwitchState.ON else SwitchState.OFF
            }
        }
        // 有 configs 但无 smartagent_switch → 无配置
        return SwitchState.NOT_FOUND
    }

    /**
     * H5 入口 context，toQueryParams 给出拼入 URL 的 query 参数。
     */
    data class H5Context(
        val softVersion: String,
        val systemVersion: String,
        val deviceInfo: String,
        val token: String,
        val refreshToken: String,
        val tokenExpires: String,
        val axiosBaseUrl: String,
        val business: String,
        val smartAgent: String,
        val envName: String,
        val tenantCode: String,
        val isDebugger: String,
        val contextJson: String,
    ) {
        /**
         * Pairs come out in this fixed order, with values unencoded. Several key spellings differ
         * from the property names; for example, refreshToken is sent as refreshtoken and
         * axiosBaseUrl as axiosbaseurl.
         */
        fun toQueryParams(): List<Pair<String, String>> = listOf(
            "softVersion" to softVersion,
            "systemVersion" to systemVersion,
            "deviceInfo" to deviceInfo,
            "token" to token,
            "refreshtoken" to refreshToken,
            "tokenexpires" to tokenExpires,
            "axiosbaseurl" to axiosBaseUrl,
            "business" to business,
            "smartAgent" to smartAgent,
            "envname" to envName,
            "tenantcode" to tenantCode,
            "isdebugger" to isDebugger,
            "context" to contextJson,
        )
    }
}
