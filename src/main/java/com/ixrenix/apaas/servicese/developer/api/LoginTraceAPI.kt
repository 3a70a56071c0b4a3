package com.ixrenix.apaas.servicese.developer.api

/**
 * Login hook; accountLogin forwards its params map unchanged to dummyLogin.
 */
interface LoginTraceAPI {

    suspend fun dummyLogin(body: Map<String, Any?>)

}
