package com.ixrenix.apaas.widget.table.callback;

/**
 * 下拉刷新回调
 */
public interface XWTableRefreshCallback {

    /**
     * 刷新
     */
    void onRefresh();

}
