/*
 * Global mutable switches: logging on/off, request address, probe settings.
 */
package com.ixrenix.apaas.flylog

object Config{
    var isEnable: Boolean = true
    var address: String = "https://data.example:10086"
    var probeConfig: Map<String, Any?>? = null
}
