/*
 * Receives one result, possibly null, when a bridge call completes.
 */
package ixrenix.quarora.lanling.bridge

/**
 * 回调 接口
 */
interface CallBack {
    fun onComplete(result: Any?)
}
