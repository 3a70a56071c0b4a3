/*
 * Receives the list position of a short video that was deleted.
 */
package com.ixrenix.apaas.widget.view.shortvideo

interface OnShortVideoDeleteListener {
    /**
     * 完成删除回调
     */
    fun onShortVideoDelete(position: Int)
}
