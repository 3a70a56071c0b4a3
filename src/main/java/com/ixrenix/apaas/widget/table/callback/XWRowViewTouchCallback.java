package com.ixrenix.apaas.widget.table.callback;

/**
 * 行视图touch事件处理回调接口
 */
public interface XWRowViewTouchCallback {

    /**
     * 监听
     */
    void onRowTouchEvent();

}
