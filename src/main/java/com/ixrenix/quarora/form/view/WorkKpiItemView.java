/*
 * Shows one KPI row inflated from item_work_target: an icon and a title fixed at construction, and
 * a value text set later through higltLight, which enlarges and colors part of it.
 */
package com.ixrenix.quarora.form.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrenix.smartsfa.R;

public class WorkKpiItemView extends LinearLayout {


    private TextView leftView;
    private TextView rightView;
    private ImageView titleView;

    public WorkKpiItemView(Context context, String title, int imgResId) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.item_work_target, this, true);

        this.leftView = findViewById(R.id.tv_work_item_title);
        this.rightView = findViewById(R.id.tv_work_item_sub_title);
        this.titleView = findViewById(R.id.img_title);
        this.titleView.setImageResource(imgResId);

        this.leftView.setText(title);
    }

    /**
     * Styles a slice of value at 58 px in the nav_target_bg color. When value starts with 还, the
     * slice runs from index 2 to just before the last character, so a 5-character value gets
     * indexes 2 and 3 styled. Otherwise it runs from index 6 to the end. A value shorter than
     * those bounds makes setSpan throw.
     */
    public void higltLight(String value) {
        //highlight
        ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(R.color.nav_target_bg));
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(value);
        if (value.startsWith("还")) {
            stringBuilder.setSpan(new AbsoluteSizeSpan(58), 2, value.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            stringBuilder.setSpan(fcs, 2, value.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            stringBuilder.setSpan(new AbsoluteSizeSpan(58), 6, value.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            stringBuilder.setSpan(fcs, 6, value.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        this.rightView.setText(stringBuilder);
    }

}
