/*
 * Binds each VisitRecord to a card that shows its date, user name and time-in-store label, then
 * fills the card's inner LinearLayout with one VisitItemView per step record. Holders are
 * recycled, so each bind clears the inner layout and builds its rows again from the record. One
 * LayoutParams object, built on the first bind from dimension resources, is shared by every inner
 * row, and the click listener passed to the constructor is handed to each row.
 */
package com.ixrenix.quarora.grouplist.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixrenix.quarora.grouplist.bean.VisitItemRecord;
import com.ixrenix.quarora.grouplist.bean.VisitRecord;
import com.ixrenix.quarora.widget_master.R;

import java.util.List;

public class GroupListAdapter extends BaseQuickAdapter<VisitRecord, GroupListAdapter.GroupListVH> {

    /**
     * Built on the first bind and reused for every inner row added to any card afterwards.
     */
    private LinearLayout.LayoutParams params;
    private VisitItemView.OnVisitItemClickListener itemClickListener;

    /**
     * The list becomes the base adapter's backing data, and the listener is passed to every row
     * built in convert.
     */
    public GroupListAdapter(List<VisitRecord> data, VisitItemView.OnVisitItemClickListener itemClickListener) {
        super(R.layout.item_group_list, data);
        this.itemClickListener  = itemClickListener;
    }

    @Override
    protected void convert(GroupListVH helper, VisitRecord item) {
        // 日期
        helper.tvVisitDate.setText(item.getVisitData());
        helper.tvVisitName.setText(item.getUserName());
        helper.tvVisitLongTime.setText(item.getTimeLength());

        // A recycled holder still carries the rows of the record it showed before; without
        // clearing them, rows from several records would pile up in one card.
        helper.innerLayout.removeAllViews();
        // Resources are read through the base adapter's mContext on first bind, and the same
        // height and top margin then apply to every row.
        if (params == null){
            params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, mContext.getResources().getDimensionPixelSize(R.dimen.inner_item_height));
            params.setMargins(0,
                    mContext.getResources().getDimensionPixelSize(R.dimen.inner_margin_top),
                    0,
                    0);
        }
        List<VisitItemRecord> items = item.getVisitItemRecords();
        // getVisitItemRecords must not be null here; an empty list leaves the card with no inner
        // rows.
        for(VisitItemRecord record: items){
            VisitItemView itemView = new VisitItemView(mContext);
            itemView.setData(record, itemClickListener);
            helper.innerLayout.addView(itemView, params);
        }

    }

    /**
     * Looks up the card's views once when the holder is created, so convert can set them without
     * calling findViewById on each bind.
     */
    static class GroupListVH extends BaseViewHolder{

        TextView tvVisitDate;
        TextView tvVisitLongTime;
        TextView tvVisitName;
        LinearLayout innerLayout;

        public GroupListVH(View view) {
            super(view);
            tvVisitDate     = view.findViewById(R.id.tv_visit_date);
            tvVisitLongTime = view.findViewById(R.id.tv_visit_long_time);
            tvVisitName     = view.findViewById(R.id.tv_visit_name);
            innerLayout     = view.findViewById(R.id.inner_item_layout);
        }
    }

}
