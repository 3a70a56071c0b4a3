/*
 * Declares a cache search driven by nested lists of condition properties.
 */
package com.ixrenix.apaas.engine.bizuiengine.protocol

interface CacheSearchProtocol {
    fun searchCache(properties: List<List<CacheConditionProperty?>>)
}
