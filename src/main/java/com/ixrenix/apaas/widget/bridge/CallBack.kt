/*
 * Receives the single result, possibly null, of one bridged call.
 */
package com.ixrenix.apaas.widget.bridge

interface CallBack {
    // 回调
    fun onComplete(result: Any?)
}
