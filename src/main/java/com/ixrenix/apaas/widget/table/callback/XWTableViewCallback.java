package com.ixrenix.apaas.widget.table.callback;

import com.ixrenix.apaas.widget.table.model.XWRowModel;
import com.ixrenix.apaas.widget.table.view.XWTableRowLayout;

/**
 * 表格View回调接口
 */
public interface XWTableViewCallback {

    /**
     * 构建视图控件回调接口
     */
    XWRowModel onCreateView(XWTableRowLayout rowLayout);

    /**
     * 绑定实体数据回调接口
     */
    void onBindView(XWRowModel xwRowModel, int index);

    /**
     * 测量行元素高度回调
     */
    default void onMeasureFinish(XWRowModel xwRowModel, int index) {

    }

}
