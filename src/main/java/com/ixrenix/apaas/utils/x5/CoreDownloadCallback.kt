/*
 * Receives kernel download and install results as booleans, plus download progress as an integer.
 */
package com.ixrenix.apaas.utils.x5

interface CoreDownloadCallback {
    /**
     * 内核文件下载完成回调
     */
    fun onDownloadFinish(success: Boolean)

    /**
     * 内核文件安装完成回调
     */
    fun onInstallFinish(success: Boolean)

    /**
     * 内核下载进度回调
     */
    fun onDownloadProgress(progress: Int)
}
