/*
 * View holder base for a section list with three row kinds: group header, child section header and
 * child input row. The constructor looks up only the container that matches viewType, using the
 * resource id the subclass supplies. The other two getters therefore return null for that holder,
 * and an unknown viewType leaves all three null.
 */
package com.ixrenix.apaas.sectionlist.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
    public static final int VIEW_TYPE_PARENT = 1;   //父级
    public static final int VIEW_TYPE_CHILD_PRODUCT = 2;    //子项的头部
    public static final int VIEW_TYPE_CHILD_ROW = 3;    //子项的输入行

    protected ViewGroup groupView;//父级容器
    protected ViewGroup proView;    //section的头部容器
    protected ViewGroup rowView;    //section的行容器

    /**
     * The abstract id getters run inside this super constructor, before any subclass field is
     * assigned, so they must return constants.
     */
    public BaseViewHolder(Context context, View itemView, int viewType) {
        super(itemView);

        switch (viewType) {
            case VIEW_TYPE_PARENT:
                groupView = (ViewGroup) itemView.findViewById(getGroupViewResId());
                break;
            case VIEW_TYPE_CHILD_PRODUCT:
                proView = (ViewGroup) itemView.findViewById(getChildProViewResId());
                break;
            case VIEW_TYPE_CHILD_ROW:
                rowView = (ViewGroup) itemView.findViewById(getChildRowViewResId());
                break;

        }
    }

    public ViewGroup getProView() {
        return proView;
    }

    public ViewGroup getRowView() {
        return rowView;
    }

    public ViewGroup getGroupView() {
        return groupView;
    }

    public abstract int getGroupViewResId();

    public abstract int getChildProViewResId();

    public abstract int getChildRowViewResId();
}
