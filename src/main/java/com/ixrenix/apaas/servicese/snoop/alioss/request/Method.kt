/*
 * Lists the HTTP methods a request can use; only PUT exists.
 */
package com.ixrenix.apaas.servicese.snoop.alioss.request

enum class Method {
    PUT
}
