/*
 * ListView adapter for sign-in records grouped by row, where each row holds one inner list of
 * records. addDatas replaces the whole data set and triggers a redraw. getView reuses row views
 * through a ViewHolder stored in the view tag. fillDatas then rebuilds the row's record children
 * from scratch, adding one AttenceRecordItemView per record.
 */
package com.ixrenix.quarora.form.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrenix.smartsfa.R;
import com.ixrenix.quarora.form.model.entity.AttenceEntity;
import com.ixrenix.quarora.form.view.AttenceRecordItemView;

import java.util.ArrayList;
import java.util.List;

public class AttenceAdapter extends BaseAdapter {

    /**
     * The outer index is the list position. Each inner list holds that row's records and may be
     * empty, which leaves the row's detail layout with no children.
     */
    private List<List<AttenceEntity.SignRecord>> signRecords;
    private Context context;

    public AttenceAdapter(Context context) {
        this.context = context;
        this.signRecords = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return signRecords.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so row data is reached only through signRecords, never
        // through getItem.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.item_sign_records, parent, false);
            holder = new ViewHolder();
            holder.tvDate = (TextView) convertView.findViewById(R.id.tv_sign_record_date);
            holder.detailLayout = (LinearLayout) convertView.findViewById(R.id.layout_sign_records);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        fillDatas(position, holder);
        return convertView;
    }

    private void fillDatas(int position, ViewHolder holder) {
        // 复用的视图可能仍保留上一条的记录
        holder.detailLayout.removeAllViews();
        // With an empty outer list getCount is 0, so this guard only matters if a bind runs after
        // the data was cleared.
        if (signRecords.size() == 0) return;
        List<AttenceEntity.SignRecord> recordList = signRecords.get(position);
        if (recordList.size() == 0) return;

        for (AttenceEntity.SignRecord signRecord : recordList) {
            // Record views are not recycled: each bind creates one new item view per record.
            AttenceRecordItemView itemView = new AttenceRecordItemView(context);
            itemView.setData(signRecord);
            holder.detailLayout.addView(itemView);
        }
    }

    /**
     * 添加数据
     *
     * @param items
     */
    public void addDatas(List<List<AttenceEntity.SignRecord>> items) {
        // Clearing first makes this a replacement, not an append, and an empty list empties the
        // adapter. addAll copies the caller's entries into the adapter's own list, so later
        // changes to items are not picked up.
        signRecords.clear();
        signRecords.addAll(items);
        notifyDataSetChanged();
    }

    private static class ViewHolder {
        public TextView tvDate;
        public LinearLayout detailLayout;
    }
}
