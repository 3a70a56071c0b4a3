/*
 * Supplies a CacheValueInfo describing a value to cache for a page.
 */
package com.ixrenix.apaas.base.component.view;

public interface PageCacheGetValueDelegate {
    public CacheValueInfo getCacheValue();
}
