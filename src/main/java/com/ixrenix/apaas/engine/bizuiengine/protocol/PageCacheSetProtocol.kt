/*
 * Contract for storing a non-null cached value for a page, supplied by the caller.
 */
package com.ixrenix.apaas.engine.bizuiengine.protocol

import com.ixrenix.apaas.engine.form.model.CacheValueInfo

interface PageCacheSetProtocol{
    fun  setCacheValue(info: CacheValueInfo)
}
