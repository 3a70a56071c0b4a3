/*
 * Lists the two HTTP verbs used, each carrying its method string.
 */
package com.ixrenix.apaas.servicese.bizhttp

enum class BizHttpMethod(val method: String) {
    POST("POST"),
    GET("GET")
}
