/*
 * Enumerates the paging modes, each matching its raw string in config.
 */
package com.ixrenix.apaas.servicese.flyeye.tpoisearch.boxing

enum class Paging(val raw:String) {
    NONE("none"),
    AUTO("auto")
}
