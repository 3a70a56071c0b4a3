/*
 * Contract for reading a page's cached value, which the implementer may return as null.
 */
package com.ixrenix.apaas.engine.bizuiengine.protocol

import com.ixrenix.apaas.engine.form.model.CacheValueInfo

interface PageCacheGetProtocol{
    fun  getCacheValue(): CacheValueInfo?
}
