/*
 * Base type for these exceptions, with a message and optional cause.
 */
package com.ixrenix.apaas.xtai.exception

open class XtaiException(message: String, cause: Throwable? = null) : Exception(message, cause)
