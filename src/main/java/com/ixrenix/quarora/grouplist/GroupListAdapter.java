/*
 * Rows are inflated from item_group_list. Each bind writes the record's two header texts, then
 * rebuilds the row's inner LinearLayout with one freshly inflated ItemGroupContentBinding per
 * VisitItemRecord, all sized by a single shared LayoutParams. The list changes only through
 * resetData and appendData, and each of them ends with a full notifyDataSetChanged.
 */
package com.ixrenix.quarora.grouplist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrenix.quarora.grouplist.bean.VisitItemRecord;
import com.ixrenix.quarora.grouplist.bean.VisitRecord;
import com.ixrenix.quarora.widget_master.R;
import com.ixrenix.quarora.widget_master.databinding.ItemGroupContentBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter that shows visit records as rows of date and user name, each with its
 * entries' content and time below. It keeps its own list of records.
 */
public class GroupListAdapter extends RecyclerView.Adapter<GroupListAdapter.GroupListItemViewHolder> {

    private Context context;
    private List<VisitRecord> visitRecords;
    /**
     * One LayoutParams object, built once from the context's resources, is passed to every inner
     * view the adapter adds: full width, height inner_item_height and top margin inner_margin_top,
     * in pixels.
     */
    final LinearLayout.LayoutParams params;

    public GroupListAdapter(Context context) {
        this.context = context;
        visitRecords = new ArrayList<>();
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(R.dimen.inner_item_height));
        params.setMargins(0, context.getResources().getDimensionPixelSize(R.dimen.inner_margin_top), 0, 0);

    }



    @Override
    public GroupListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false keeps the layout root's size attributes while
        // leaving attachment to RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.item_group_list, parent, false);
        return new GroupListItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GroupListItemViewHolder holder, int position) {
        final VisitRecord visitRecord = visitRecords.get(position);
        holder.getTvVisitDate().setText(visitRecord.getVisitData());
        holder.getTvVisitName().setText(visitRecord.getUserName());

        // Holders are recycled, so the inner rows left by a previous record must be removed before
        // this record's are added; otherwise they pile up.
        holder.getInnerLayout().removeAllViews();
        // A record with no item records leaves the inner layout empty; the list itself must not be
        // null.
        for (VisitItemRecord record : visitRecord.getVisitItemRecords()) {
            // Each entry is inflated again on every bind, with no parent, so its size comes only
            // from params.
            ItemGroupContentBinding inner = ItemGroupContentBinding.inflate(LayoutInflater.from(context));
            inner.tvVisitContent.setText(record.getVisitContent());
            inner.tvVisitTime.setText(record.getVisitTime());
            holder.getInnerLayout().addView(inner.getRoot(), params);
        }
    }



    @Override
    public int getItemCount() {
        return visitRecords.size();
    }

    /**
     * Replaces all rows with the given elements copied into the adapter's own list; later changes
     * to the caller's list are not seen until the next reset or append.
     */
    public void resetData(List<VisitRecord> visitRecord) {
        visitRecords.clear();
        visitRecords.addAll(visitRecord);
        notifyDataSetChanged();
    }

    /**
     * Adds after the existing rows, but notifyDataSetChanged rebinds every row, not only the new
     * ones.
     */
    public void appendData(List<VisitRecord> visitRecord) {
        visitRecords.addAll(visitRecord);
        notifyDataSetChanged();
    }

    /**
     * Looks up the three views once per inflated row, so binding does not search the view tree
     * again.
     */
    class GroupListItemViewHolder extends RecyclerView.ViewHolder {
        private TextView tvVisitDate;
        private TextView tvVisitName;
        private LinearLayout innerLayout;

        public GroupListItemViewHolder(View itemView) {
            super(itemView);
            tvVisitDate = (TextView) itemView.findViewById(R.id.tv_visit_date);
            tvVisitName = (TextView) itemView.findViewById(R.id.tv_visit_name);
            innerLayout = (LinearLayout) itemView.findViewById(R.id.inner_item_layout);
        }

        public TextView getTvVisitDate() {
            return tvVisitDate;
        }

        public void setTvVisitDate(TextView tvVisitDate) {
            this.tvVisitDate = tvVisitDate;
        }

        public TextView getTvVisitName() {
            return tvVisitName;
        }

        public void setTvVisitName(TextView tvVisitName) {
            this.tvVisitName = tvVisitName;
        }

        public LinearLayout getInnerLayout() {
            return innerLayout;
        }

        public void setInnerLayout(LinearLayout innerLayout) {
            this.innerLayout = innerLayout;
        }
    }
}
