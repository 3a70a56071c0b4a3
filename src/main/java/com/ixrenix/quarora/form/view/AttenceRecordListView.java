/*
 * Shows attendance records as a FormListView in which each list item is one group of SignRecords.
 * For each group the delegate inflates a group layout, sorts the records, writes the first
 * record's date and name into the header, and adds one AttenceRecordItemView per record. The
 * click, render and check callbacks do nothing.
 */
package com.ixrenix.quarora.form.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrenix.apaas.widget.view.FormListView;
import com.ixrenix.smartsfa.R;
import com.ixrenix.quarora.form.model.entity.AttenceEntity;

import java.util.Collections;
import java.util.List;

public class AttenceRecordListView extends FormListView<List<AttenceEntity.SignRecord>> {

    public AttenceRecordListView(Context context) {
        super(context);
        initView(context);
    }

    public AttenceRecordListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Both constructors route here, so lists built from code and from XML get the same delegate.
     */
    private void initView(final Context context) {
        setDelegate(new FormListViewDelegate<List<AttenceEntity.SignRecord>>() {
            @Override
            public void fillItemView(LinearLayout itemView) {
                LayoutInflater.from(itemView.getContext()).inflate(R.layout.item_sign_records, itemView, true);
            }

            @Override
            public void fillItemData(View parent,LinearLayout itemView, List<AttenceEntity.SignRecord> entityList, int position) {
                // Assumes the item's layout params are LinearLayout params; the margins are zeroed
                // so groups sit flush.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) itemView.getLayoutParams();
                lp.setMargins(0, 0, 0, 0);
                TextView dateView = itemView.findViewById(R.id.tv_sign_record_date);
                TextView nameApara = itemView.findViewById(R.id.tv_sign_record_name);
                LinearLayout layoutRecord = itemView.findViewById(R.id.layout_sign_records);
                // Clearing first keeps rows from piling up if the same itemView is filled again.
                layoutRecord.removeAllViews();
                // Sorts the passed list in place by SignRecord's natural order; the header then
                // reads the first record after sorting.
                Collections.sort(entityList);
                // An empty group returns after clearing, leaving the header texts as they were.
                if (entityList.size() == 0) {
                    return;
                }
                dateView.setText(entityList.get(0).getDate());
                nameApara.setText(entityList.get(0).getName());
                nameApara.setVisibility(VISIBLE);

                int size = entityList.size();
                for (int i = 0; i < size; i++) {
                    AttenceRecordItemView signRecordItemView = new AttenceRecordItemView(context);
                    // Any record whose ext equals "1" hides the name header for the whole group,
                    // whatever its position; ext must not be null.
                    if(entityList.get(i).getExt().equals("1")) {
                        nameApara.setVisibility(GONE);
                    }
                    signRecordItemView.setData(entityList.get(i));
                    // The first row loses its top connector and the last its bottom; for a group
                    // of size 1 both branches run at i = 0.
                    if (i == 0) {
                        signRecordItemView.hideTopLine();
                    }
                    if (i == size - 1) {
                        signRecordItemView.hideBottomLine();
                    }
                    layoutRecord.addView(signRecordItemView);
                }
            }

            @Override
            public void renderItemView(LinearLayout itemView, int position) {

            }

            @Override
            public void onItemClickEvent(List<AttenceEntity.SignRecord> entity, int position) {

            }

            @Override
            public boolean updateIsCheck(List<AttenceEntity.SignRecord> entity, int position) {
                return false;
            }
        });
    }
}
