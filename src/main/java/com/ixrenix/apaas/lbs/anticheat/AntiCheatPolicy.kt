package com.ixrenix.apaas.lbs.anticheat

/**
 * 作弊检测处置策略（探针结论 × 用户管理模式 → 处置动作的决策矩阵）。
 *
 * 产品管理模式 [AntiCheatMode] × 本周期探针结论 [AntiCheatDetection]
 * × 同天是否已预警 → 处置动作 [AntiCheatAction]：
 *
 * | 模式 \ 结论 | CHEAT                                     | NORMAL / UNKNOWN |
 * |-------------|-------------------------------------------|------------------|
 * | DISABLED    | NONE                                      | NONE             |
 * | WARNING     | 同天首次 WARNING；当天已预警 NONE         | NONE             |
 * | STRICT      | STRICT                                    | NONE             |
 *
 * 纯函数：无状态、无 IO。`lastWarnDate` 为上次预警日期、
 * `today` 为本周期日期（由调用方传入）。
 */
internal object AntiCheatPolicy {

    /**
     * 决策矩阵：返回本周期应执行的处置动作。
     *
     * @param mode 用户管理模式
     * @param detection 本周期探针结论（仅 CHEAT 才可能触发 STRICT/WARNING）
     * @param lastWarnDate 上次预警的日期（未预警过传 null）
     * @param today 本周期日期
     */
    fun decide(mode: AntiCheatMode, detection: AntiCheatDetection, lastWarnDate: String?, today: String): AntiCheatAction {
        // DISABLED wins over any detection, so the warning date is never consulted.
        if (mode == AntiCheatMode.DISABLED) {
            return AntiCheatAction.NONE
        }
        if (detection != AntiCheatDetection.CHEAT) {
            return AntiCheatAction.NONE
        }
        // CHEAT：预警模式同天只首次预警，严格模式每次返回 STRICT
        if (mode == AntiCheatMode.WARNING && lastWarnDate == today) {
            return AntiCheatAction.NONE
        }
        // Only WARNING or STRICT can reach here.
        return if (mode == AntiCheatMode.WARNING) AntiCheatAction.WARNING else AntiCheatAction.STRICT
    }
}
