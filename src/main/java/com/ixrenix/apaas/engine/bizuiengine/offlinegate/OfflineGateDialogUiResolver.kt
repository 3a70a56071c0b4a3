/*
 * Maps each gate state to fixed display settings: LOADING and FAILED get a title and subtitle from
 * the constants below, plus flags, while RELEASED yields empty texts and all flags false.
 */
package com.ixrenix.apaas.engine.bizuiengine.offlinegate

/**
 * 将 [OfflineGateUiState] 映射为 Dialog 展示参数。
 * LOADING 显示进度，FAILED 显示图标与重试；RELEASED 不展示。
 */
object OfflineGateDialogUiResolver {
    /**
     * These texts act as translation keys; OfflineGateDialog passes title and subTitle through
     * translate() before showing them.
     */
    const val TITLE_LOADING = "离线数据下载中"
    const val TITLE_FAILED = "离线数据下载失败"
    const val SUB_LOADING = "请稍候..."
    const val SUB_FAILED = "请检查网络后重试"

    /**
     * There is no else branch, so a new OfflineGateUiState value will not compile until it is
     * mapped here.
     */
    fun resolve(state: OfflineGateUiState): OfflineGateDialogUi = when (state) {
        OfflineGateUiState.LOADING -> OfflineGateDialogUi(
            showProgress = true,
            showIcon = false,
            title = TITLE_LOADING,
            subTitle = SUB_LOADING,
            showRetry = false,
            showBack = true,
        )
        OfflineGateUiState.FAILED -> OfflineGateDialogUi(
            showProgress = false,
            showIcon = true,
            title = TITLE_FAILED,
            subTitle = SUB_FAILED,
            showRetry = true,
            showBack = true,
        )
        OfflineGateUiState.RELEASED -> OfflineGateDialogUi(
            showProgress = false,
            showIcon = false,
            title = "",
            subTitle = "",
            showRetry = false,
            showBack = false,
        )
    }
}
