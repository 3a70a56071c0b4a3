/*
 * Receives the single result of a bridge call, from either side.
 */
package com.ixrenix.apaas.android.lightform.bridge

interface CallBack  {
    fun onComplete(result: Any?)
}
