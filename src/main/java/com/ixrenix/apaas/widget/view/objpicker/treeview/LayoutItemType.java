package com.ixrenix.apaas.widget.view.objpicker.treeview;

/**
 * 当需要在treeView 内使用两种以上的类型时需要实现这个接口
 * an interface for define different view type, in some special situation, it may help you build special tree structure
 * if you only need one view type, just let {@link TreeViewBinder} implement this interface,
 * and make {@link #getLayoutId()} something meaningful
 */
public interface LayoutItemType {

    /**
     * 返回itemType对于的布局id
     * return the layout resource id
     */
    int getLayoutId();
}
