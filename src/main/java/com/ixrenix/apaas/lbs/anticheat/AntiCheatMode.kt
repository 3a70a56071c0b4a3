package com.ixrenix.apaas.lbs.anticheat

import java.util.Locale

/**
 * 防作弊控制模式（来源：userconfig.json syskey=cheattip → sysvalue JSON 的 mode 字段；
 * 无数据时 fallback 到 mobile.mocklocationmode；两者均无或读取异常 → DISABLED）
 */
internal enum class AntiCheatMode {
    /** 不检测多开，不影响业务 */
    DISABLED,

    /** 检测；命中弹"我知道了"并仍允许继续业务 */
    WARNING,

    /** 检测；命中弹不可关闭弹窗 */
    STRICT;

    /**
     * Lowercased with Locale.ROOT, so "STRICT" maps to STRICT whatever the device locale.
     */
    companion object {
        /** 解析模式串；null / 空 / 未识别值一律 DISABLED（不阻断业务） */
        fun from(rawValue: String?): AntiCheatMode = when (rawValue?.lowercase(Locale.ROOT)) {
            "warning" -> WARNING
            "strict" -> STRICT
            else -> DISABLED
        }
    }
}
