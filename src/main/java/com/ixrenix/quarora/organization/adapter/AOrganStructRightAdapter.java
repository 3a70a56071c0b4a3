/*
 * Shows organization nodes in the same row layout as the left column, but displays only each
 * node's name and applies no selection styling. The list is kept by reference and returned by
 * getList, so rows reflect the caller's current list whenever the list view redraws them.
 */
package com.ixrenix.quarora.organization.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixrenix.smartsfa.R;
import com.ixrenix.quarora.organization.bean.OrganAreaNode;
import com.ixrenix.quarora.util.ViewHolderUtils;

import java.util.List;

/**
 * 类描述：组织架构右边适配器
 */
public class AOrganStructRightAdapter extends BaseAdapter {

    private List<OrganAreaNode> m_datalist;

    public List<OrganAreaNode> getList() {
        return m_datalist;
    }

    private List<OrganAreaNode> mSelectedLists;
    private Context mContext;

    public AOrganStructRightAdapter(Context context, List<OrganAreaNode> list) {
        this.mContext = context;
        this.m_datalist = list;
    }

    public AOrganStructRightAdapter(Context context, List<OrganAreaNode> list, List<OrganAreaNode> selectedList) {
        this.mContext = context;
        this.m_datalist = list;
        this.mSelectedLists = selectedList;
    }

    @Override
    public int getCount() {
        return m_datalist.size();
    }

    @Override
    public OrganAreaNode getItem(int position) {
        return m_datalist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final OrganAreaNode item = getItem(position);
        if (convertView == null) {
            // A row is inflated only when none is recycled, and a recycled row's title is always
            // overwritten below, so no stale text remains.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_organ_organstruct_item, parent, false);
        }
        TextView textView = (TextView) ViewHolderUtils.get(convertView, com.ixrenix.apaas.vm.R.id.tv_title);
        textView.setText(item.name);


        return convertView;
    }
}
