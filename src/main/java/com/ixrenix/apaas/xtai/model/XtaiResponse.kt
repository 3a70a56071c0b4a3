/*
 * Generic envelope in which status, code, message, traceId and timestamp wrap a payload of type T
 * that may be null.
 */
package com.ixrenix.apaas.xtai.model

data class XtaiResponse<T>(
    val status: Int,
    val code: String,
    val message: String,
    val data: T?,
    val traceId: String,
    val timestamp: String
)
