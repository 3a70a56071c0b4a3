/*
 * Holds a replaceable function that builds request headers, defaulting to a JSON content type.
 */
package com.ixrenix.apaas.servicese.bizhttp

object BizHttpHeader{
    var makeHeader: ()->Map<String, String> = {
        mapOf("Content-Type" to "application/json")
    }
}
