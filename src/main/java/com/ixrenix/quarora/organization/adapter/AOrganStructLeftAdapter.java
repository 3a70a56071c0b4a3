/*
 * Shows organization nodes as rows that display each node's name, and highlights the row at
 * selectedPosition with the blue selection background and white text. A row is highlighted only
 * when its node has children. Rows are recycled, so each getView call first resets the row to a
 * transparent background and black text before it decides on the highlight. setSelectedPosition
 * only stores the index; the highlight appears when the list next asks for its rows.
 */
package com.ixrenix.quarora.organization.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixrenix.smartsfa.R;
import com.ixrenix.quarora.organization.bean.OrganAreaNode;
import com.ixrenix.quarora.util.ViewHolderUtils;

import java.util.List;

/**
 * 类描述：组织架构左边适配器
 */
public class AOrganStructLeftAdapter extends BaseAdapter {

    private List<OrganAreaNode> mDataList;
    private List<OrganAreaNode> mSelectedLists;
    private Context mContext;
    /**
     * -1 matches no row, so nothing is highlighted until setSelectedPosition is called.
     */
    private int selectedPosition = -1;

    /**
     * Item currently shown as selected
     */
    private OrganAreaNode mSelectedItem;

    /**
     * The list is kept by reference, so getList and getCount see any later changes the caller
     * makes to it.
     */
    public AOrganStructLeftAdapter(Context context, List<OrganAreaNode> list) {
        this.mContext = context;
        this.mDataList = list;
    }

    public AOrganStructLeftAdapter(Context context, List<OrganAreaNode> list, List<OrganAreaNode> selectedList) {
        this.mContext = context;
        this.mDataList = list;
        this.mSelectedLists = selectedList;
    }

    public List<OrganAreaNode> getList() {
        return mDataList;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public OrganAreaNode getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final OrganAreaNode item = getItem(position);


        if (convertView == null) {
            // A row is inflated only when no recycled view is passed in. attachToRoot is false
            // because the list view attaches the row itself, while parent still supplies layout
            // params.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_organ_organstruct_item, parent, false);
        }
        // The title view id comes from another module's R class, while the layout and container
        // ids come from this one.
        TextView textView = (TextView) ViewHolderUtils.get(convertView, com.ixrenix.apaas.vm.R.id.tv_title);
        ConstraintLayout rtLayout = (ConstraintLayout) ViewHolderUtils.get(convertView, R.id.rt_layout);
        textView.setText(item.name);


        // The reset runs before the children check so that a recycled row that was blue does not
        // keep the highlight when it now shows a leaf node.
        rtLayout.setBackgroundColor(Color.TRANSPARENT);
        textView.setTextColor(mContext.getResources().getColor(R.color.black));
        // Leaf nodes stay plain even at selectedPosition. For example, if selectedPosition is 2
        // and node 2 has no children, row 2 keeps the reset styling.
        if (item.children.getChildrenNodes().size() > 0) {
            if (selectedPosition == position) {
                //The selected item is highlighted in blue
                mSelectedItem = item;
                rtLayout.setBackgroundResource(R.drawable.bg_blue_select);
                textView.setTextColor(mContext.getResources().getColor(com.ixrenix.apaas.vm.R.color.white));
            } else {
                rtLayout.setBackgroundColor(Color.TRANSPARENT);
                textView.setTextColor(mContext.getResources().getColor(R.color.black));
            }
        }


        return convertView;
    }
}
