/*
 * Callbacks for a preview connection: an optional connect hook, received protocol text that may
 * throw IOException, and failures.
 */
package com.ixrenix.quarora.form.preview

import java.io.IOException

interface UIPreviewInspectorDelegate {

    /**
     * 连接成功
     */
    fun didConnected() {}

    /**
     * 接收协议
     */
    @Throws(IOException::class)
    fun didReceived(protocol: String, params: String?)

    /**
     * 连接失败
     */
    fun didFailure(exception: Exception)

}
