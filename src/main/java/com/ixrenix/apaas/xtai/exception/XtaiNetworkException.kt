/*
 * Wraps a transport error, keeping it as cause and copying its message.
 */
package com.ixrenix.apaas.xtai.exception

class XtaiNetworkException(cause: Throwable) : XtaiException("网络请求失败: ${cause.message}", cause)
