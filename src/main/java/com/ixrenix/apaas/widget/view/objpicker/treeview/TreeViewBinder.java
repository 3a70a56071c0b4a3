/*
 * Abstract binder that turns a TreeNode into a RecyclerView row. Subclasses supply the layout id
 * through LayoutItemType, create their holder from the inflated item view, and then fill that
 * holder for each node and adapter position.
 */
package com.ixrenix.apaas.widget.view.objpicker.treeview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 每个需要显示的TreeNode的内容数据变化转换成对应的布局文件
 */
public abstract class TreeViewBinder<VH extends RecyclerView.ViewHolder> implements LayoutItemType {

    public abstract VH provideViewHolder(View itemView);

    /**
     * 将节点数据转换对应的布局显示到视图中
     */
    public abstract void bindView(VH holder, int position, TreeNode node);
    /**
     * 将node显示到视图中去
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View view) {
            super(view);
        }

        /**
         * 查找布局控件，这是为了方便开发者
         */
        protected <T extends View> T findViewById(int id) {
            // Searches only within this row's item view.
            return itemView.findViewById(id);
        }
    }
}
