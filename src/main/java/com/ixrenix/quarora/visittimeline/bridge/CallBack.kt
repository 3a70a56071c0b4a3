/*
 * Receives the result when a bridge call completes.
 */
package com.ixrenix.quarora.visittimeline.bridge

interface CallBack {
    fun onComplete(result: Any?)
}
