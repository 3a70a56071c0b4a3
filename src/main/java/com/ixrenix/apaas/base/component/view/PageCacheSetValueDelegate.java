/*
 * Receives a cached value to restore; onCacheRestoreFinished does nothing by default.
 */
package com.ixrenix.apaas.base.component.view;

public interface PageCacheSetValueDelegate {
    public void setCacheValue(CacheValueInfo valueInfo);

    public default void onCacheRestoreFinished() {

    }
}
