/*
 * A callback with one method for success and one for failure, neither carrying data.
 */
package com.ixrenix.apaas.photolib

interface LoadingViewCallBack {
    fun onSuccess()
    fun onFail()
}
