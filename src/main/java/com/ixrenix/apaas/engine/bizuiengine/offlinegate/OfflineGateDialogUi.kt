package com.ixrenix.apaas.engine.bizuiengine.offlinegate

/**
 * 离线数据 Dialog 的展示参数。
 */
data class OfflineGateDialogUi(
    val showProgress: Boolean,
    val showIcon: Boolean,
    val title: String,
    val subTitle: String,
    val showRetry: Boolean,
    val showBack: Boolean,
)
