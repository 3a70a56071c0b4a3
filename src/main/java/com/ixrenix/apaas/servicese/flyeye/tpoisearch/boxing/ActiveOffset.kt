/*
 * Enumerates the two activeoffset modes, each tied to its raw config string.
 */
package com.ixrenix.apaas.servicese.flyeye.tpoisearch.boxing

/**
 *  activeoffset 紧凑模式开关
 */
enum class ActiveOffset(val raw:String) {
    NONE("none"),
    OFFSET("offset")
}
