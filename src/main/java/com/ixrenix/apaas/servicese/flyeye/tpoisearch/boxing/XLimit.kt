/*
 * Reads page-view counters from an Int map, treating missing counters as 0.
 */
package com.ixrenix.apaas.servicese.flyeye.tpoisearch.boxing

/**
 *  流量限制
 */
class XLimit( val raw: Map<String,Int>) {

    val currentPv: Int
        get() = raw["current_pv"] ?: 0

    val limitPv: Int
        get() = raw["limit_pv"] ?: 0
}
