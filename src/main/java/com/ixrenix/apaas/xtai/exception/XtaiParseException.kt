/*
 * Parse error with a prefixed message and an optional underlying cause.
 */
package com.ixrenix.apaas.xtai.exception

class XtaiParseException(message: String, cause: Throwable? = null) : XtaiException("数据解析失败: $message", cause)
