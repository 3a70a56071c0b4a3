/*
 * Receives the body text on success or the exception on failure.
 */
package com.ixrenix.quarora.http

interface HttpRequestCallBack {
    fun onResponse(response: String)
    fun onFailure(e: Exception)
}
