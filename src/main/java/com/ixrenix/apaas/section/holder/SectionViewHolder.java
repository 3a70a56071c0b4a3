/*
 * Caches a section row's view for reuse. It holds the row's type, fixed by the adapter at
 * creation, and the inner container for that type. A group holder looks up headView and a child
 * holder looks up rowView. The other field stays null unless set through its setter. The adapter
 * reads the type to pick its bind branch, and passes the matching container to click callbacks.
 */
package com.ixrenix.apaas.section.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixrenix.apaas.section.listener.SectionCallBack;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.view.common.ReuseViewHolder;

/**
 * @描述 区块列表-缓存ViewHolder
 */
public class SectionViewHolder extends ReuseViewHolder {

    /**
     * Set once in the constructor. setViewType changes it afterwards but does not redo the
     * container lookup.
     */
    private int viewType;

    protected ViewGroup headView;

    protected ViewGroup rowView;

    protected LinearLayout itemSectionView;



    public SectionViewHolder(View view,int viewType) {
        super(view);
        this.viewType = viewType;
        // The item view must be a LinearLayout, or this cast throws ClassCastException.
        itemSectionView = (LinearLayout) view;
        switch (viewType){
            case SectionCallBack.SECTION_GROUP:
                // The lookup ids come from overridable getters called during construction. In a
                // subclass, an override runs before that subclass's own fields are initialized.
                // Both default getters return the same id, so group and child layouts share one
                // container id.
                headView = (ViewGroup) view.findViewById(getHeadViewResId());
                break;
            case SectionCallBack.ROW_CHILD:
                rowView = (ViewGroup) view.findViewById(getChildRowViewResId());
                break;
            default:
                break;
        }
    }


    /**
     * Returns the same value as getViewType.
     */
    public int getType() {
        return viewType;
    }

    public LinearLayout getItemSectionView() {
        return itemSectionView;
    }

    public int getHeadViewResId() {
        return R.id.section_dynamicview_layout;
    }

    public int getChildRowViewResId() {
        return R.id.section_dynamicview_layout;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public ViewGroup getHeadView() {
        return headView;
    }

    public void setHeadView(ViewGroup headView) {
        this.headView = headView;
    }

    public ViewGroup getRowView() {
        return rowView;
    }

    public void setRowView(ViewGroup rowView) {
        this.rowView = rowView;
    }
}
