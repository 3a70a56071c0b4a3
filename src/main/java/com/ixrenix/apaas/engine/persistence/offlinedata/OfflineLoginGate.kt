package com.ixrenix.apaas.engine.persistence.offlinedata

/**
 * 登录闸门的纯逻辑。
 * - 每用户覆盖时间戳 SP key
 * - 分类模型按 objectCode 过滤
 * - 早完成判定
 */
object OfflineLoginGate {

    /** 对象时间戳 SP 前缀 */
    const val OBJECT_TIMESTAMP_KEY = "OfflineObjectTimeStamp"

    /** 登录闸门时间戳 SP 前缀（与对象时间戳隔离） */
    const val LOGIN_GATE_TIMESTAMP_KEY = "OfflineLoginGateTimeStamp"

    /** 每用户覆盖时间戳 SP key（登录闸门与全量刷新隔离） */
    fun timestampKey(userUniqueId: String, offlineBgLoad: Boolean): String =
        (if (offlineBgLoad) LOGIN_GATE_TIMESTAMP_KEY else OBJECT_TIMESTAMP_KEY) + userUniqueId

    /** 按 objectCode 过滤，白名单为空时返回空列表 */
    fun filterByWhitelistObjectCodes(
        indexs: List<OfflineObjectIndex>,
        whitelistObjectCodes: Set<String>
    ): List<OfflineObjectIndex> =
        if (whitelistObjectCodes.isEmpty()) emptyList()
        else indexs.filter { it.objectCode in whitelistObjectCodes }

    /** 没有任务时直接早完成 */
    fun needsEarlyFinish(total: Int): Boolean = total == 0
}
