/*
 * Draws one step row inside a group card: it inflates its own layout, shows the step's content and
 * time, and passes the whole record to the listener when tapped.
 */
package com.ixrenix.quarora.grouplist.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrenix.apaas.widget.OnSafeClickListener;
import com.ixrenix.quarora.grouplist.bean.VisitItemRecord;
import com.ixrenix.quarora.widget_master.R;

public class VisitItemView extends RelativeLayout {
    private TextView tvVisitTime;
    private TextView tvVisitContent;

    public interface OnVisitItemClickListener{
        void onVisitItemClick(VisitItemRecord itemRecord);
    }

    public VisitItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.item_group_content, this, true);

        tvVisitContent  = findViewById(R.id.tv_visit_content);
        tvVisitTime     = findViewById(R.id.tv_visit_time);
    }

    /**
     * Each call replaces the previous click handler, so a row only ever reports its latest record;
     * the listener must be non-null by the time the row is tapped.
     */
    public void setData(final VisitItemRecord itemRecord, final OnVisitItemClickListener itemClickListener){

        tvVisitContent.setText(itemRecord.getVisitContent());
        tvVisitTime.setText(itemRecord.getVisitTime());
        setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                itemClickListener.onVisitItemClick(itemRecord);
            }
        });


    }

}
