/*
 * Server callbacks: connect and failure bring a message to show; a received protocol also brings a
 * tenant code and optional params.
 */
package com.ixrenix.quarora.form.preview

interface UIPreviewWebSocketInspectorDelegate {

    /**
     * 连接成功
     */
    fun didConnected(alert: String)

    /**
     * 接收协议
     */
    fun didReceived(protocol: String, teCode: String, params: String?)

    /**
     * 连接失败
     */
    fun didFailure(alert: String, exception: Exception?)

}
