package com.ixrenix.apaas.engine.persistence.offlinedata

/**
 * 解析到的结果类型
 */
enum class Process {
    /**
     * OfflineDataParser only emits BasicInfo, Records and Other.
     */
    Prepare,
    BasicInfo,  // 基础信息：表结构
    Records,    // 表记录信息：表记录
    Other,      // 其它未定义字段
    End,
}
