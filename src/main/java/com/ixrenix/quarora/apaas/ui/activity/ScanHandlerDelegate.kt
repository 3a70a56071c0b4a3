/*
 * Receives ScanHandler's outcome: decoded text, an error, or no result.
 */
package com.ixrenix.quarora.apaas.ui.activity

/**
 * @description 扫码结果代理
 */

interface ScanHandlerDelegate {
    fun decodeSuccess(result: String)
    fun decodeFailure(exception: Exception)

    fun decodeFinish()
}
