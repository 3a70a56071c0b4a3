/*
 * ListView counterpart of GroupListAdapter. It holds its own VisitRecord list, changed only
 * through resetData and appendData. getView fills an item_group_list row with the record's date,
 * user name and one inflated entry per VisitItemRecord, all laid out with one shared LayoutParams.
 */
package com.ixrenix.quarora.grouplist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrenix.quarora.grouplist.bean.VisitItemRecord;
import com.ixrenix.quarora.grouplist.bean.VisitRecord;
import com.ixrenix.quarora.widget_master.R;
import com.ixrenix.quarora.widget_master.databinding.ItemGroupContentBinding;

import java.util.ArrayList;
import java.util.List;

public class NewGroupListAdapter extends BaseAdapter {

    private Context context;
    private List<VisitRecord> visitRecords;
    final LinearLayout.LayoutParams params;

    public NewGroupListAdapter(Context context) {
        this.context = context;
        visitRecords = new ArrayList<>();
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(R.dimen.inner_item_height));
        params.setMargins(0, context.getResources().getDimensionPixelSize(R.dimen.inner_margin_top), 0, 0);

    }

    @Override
    public int getCount() {
        return visitRecords.size();
    }

    @Override
    public VisitRecord getItem(int i) {
        return visitRecords.get(i);
    }

    @Override
    public long getItemId(int i) {
        // A row's id is just its position, so ids shift whenever the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled view is reused as is; otherwise inflating with a null parent drops the root's
        // layout_ attributes from the XML.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_group_list, null);
        }
        // With no view holder, the three child views are looked up again on every call.
        TextView tvVisitDate = view.findViewById(R.id.tv_visit_date);
        TextView tvVisitName = view.findViewById(R.id.tv_visit_name);
        LinearLayout innerLayout = view.findViewById(R.id.inner_item_layout);
        final VisitRecord visitRecord = visitRecords.get(i);
        tvVisitDate.setText(visitRecord.getVisitData());
        tvVisitName.setText(visitRecord.getUserName());

        // A reused row still holds the previous record's entries, so they are cleared first.
        innerLayout.removeAllViews();
        for (VisitItemRecord record : visitRecord.getVisitItemRecords()) {
            ItemGroupContentBinding inner = ItemGroupContentBinding.inflate(LayoutInflater.from(context));
            inner.tvVisitContent.setText(record.getVisitContent());
            inner.tvVisitTime.setText(record.getVisitTime());
            innerLayout.addView(inner.getRoot(), params);
        }
        return view;
    }

    /**
     * Replaces the whole list with the given references and asks the ListView to redraw.
     */
    public void resetData(List<VisitRecord> visitRecord) {
        visitRecords.clear();
        visitRecords.addAll(visitRecord);
        notifyDataSetChanged();
    }

    /**
     * Adds to the end of the list; the ListView then redraws all visible rows.
     */
    public void appendData(List<VisitRecord> visitRecord) {
        visitRecords.addAll(visitRecord);
        notifyDataSetChanged();
    }
}
