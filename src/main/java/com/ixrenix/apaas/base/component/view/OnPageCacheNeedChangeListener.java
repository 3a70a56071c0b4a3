/*
 * Callback that receives a delegate from which the current cache value can be read.
 */
package com.ixrenix.apaas.base.component.view;

public interface OnPageCacheNeedChangeListener {
    void onPageCacheNeedChange(PageCacheGetValueDelegate getValueDelegate);
}
