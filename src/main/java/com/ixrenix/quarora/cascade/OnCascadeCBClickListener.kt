package com.ixrenix.quarora.cascade

/**
 * CascadeSelectActivity implements this to enable or disable its reset button from the flag.
 */
interface OnCascadeCBClickListener {
    /**
     * 级联选择状态改变后回调
     *
     * @param isClickEnable 重置按钮是否可以点击
     */
    fun onClick(isClickEnable: Boolean)
}
