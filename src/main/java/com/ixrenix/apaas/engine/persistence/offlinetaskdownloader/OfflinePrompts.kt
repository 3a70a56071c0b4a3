/*
 * Holds the fixed user-facing text for offline downloads: the startup gate's loading and failure
 * lines with retry and back buttons, the ready toast, the update panel's progress, failure,
 * timeout and error lines, and fallback failure messages.
 */
package com.ixrenix.apaas.engine.persistence.offlinetaskdownloader

object OfflinePrompts {
    // 启动门禁
    const val GATE_TITLE_LOADING = "离线数据下载中"
    const val GATE_SUB_LOADING = "请稍候..."
    const val GATE_TITLE_FAILED = "离线数据下载失败"
    const val GATE_SUB_FAILED = "请检查网络后重试"
    const val BUTTON_RETRY = "重试"
    const val BUTTON_BACK = "返回上一页"

    // 系统 toast
    const val TOAST_RELEASED = "离线数据已就绪"

    // 遮罩 / 悬浮面板
    const val PANEL_TITLE_UPDATING = "离线数据更新中"
    const val PANEL_FAIL_DETAIL_TITLE = "以下数据更新失败"
    const val PANEL_BUTTON_TRY_AGAIN = "尝试再次更新"
    const val PANEL_TIMEOUT = "网络超时，请稍后再试！"
    const val PANEL_EXCEPTION_PRESET = "离线数据更新出错"

    // 兜底
    const val LOGIN_PHASE_FAILED = "离线数据更新失败"
    const val MANUAL_GETLIST_FAILED = "离线数据更新失败，请重试"
}
