package com.ixrenix.apaas.engine.bizuiengine.offlinegate

/**
 * 门禁叠层 UI 状态（由 [OfflineGateStateResolver] 纯函数解析）。
 */
enum class OfflineGateUiState {
    /** 下载中或待就绪 */
    LOADING,
    /** 下载失败 */
    FAILED,
    /** 全部门禁表可读 */
    RELEASED
}
