/*
 * matchAPI reports whether an implementation handles a command; requestFormInfo returns that
 * command's result.
 */
package com.ixrenix.apaas.servicese.developer.api

import java.io.IOException

interface FormTraceAPI {
    fun matchAPI(command: String): Boolean

    @Throws(IOException::class)
    suspend fun requestFormInfo(command: String, params: Map<String, Any>?): Any?
}
