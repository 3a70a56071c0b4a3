/*
 * Renders a table title row in a form. It inflates a layout holding a text view and a
 * required-field marker, then styles the text bold at size 14. Refresh and read-only changes are
 * delegated to the inner FormTextView. The marker follows setRequired unless the constructor flag
 * suppresses it permanently.
 */
package com.ixrenix.apaas.widget.view;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.widget.R;

public class FormTableTitleView extends RelativeLayout implements FormViewBehavior<String> {

    FormTextView textView;
    LinearLayout textContainer;
    TextView tvRequireContent;
    boolean requireContentInVisible; // 为true时始终不显示必填标识

    public FormTableTitleView(Context context,  boolean requireContentInVisible) {
        super(context);
        this.requireContentInVisible = requireContentInVisible;
        init(context);
    }

    private void init(Context context) {
        // Inflating with this view as the root attaches the layout's children directly to this
        // RelativeLayout, so the findViewById lookups below search those children.
        LayoutInflater.from(context).inflate(R.layout.layout_table_title, this);
        textContainer = findViewById(R.id.textContainer);
        textView = findViewById(R.id.formtextview);
        tvRequireContent = findViewById(R.id.tv_require_content);
        textView.setColor(getResources().getColor(R.color.text1));
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setTextSize(14);
    }

    @Override
    public void refresh(FormViewData<String> formViewData) {
        textView.refresh(formViewData);
    }

    @Override
    public void setReadonly(boolean isReadonly) {
        textView.setReadonly(isReadonly);
    }

    @Override
    public void setRequired(boolean isRequired){
        // The constructor flag wins over isRequired: while it is set, even setRequired(true) hides
        // the marker.
        if (requireContentInVisible) {
            tvRequireContent.setVisibility(GONE);
        } else {
            tvRequireContent.setVisibility(isRequired ? VISIBLE : GONE);
        }
    }

    /**
     * These getters expose the inner views so callers can restyle them after the defaults applied
     * in init.
     */
    public FormTextView getTextView() {
        return textView;
    }

    public LinearLayout getTextContainer() {
        return textContainer;
    }

    public TextView getTvRequireContent() {
        return tvRequireContent;
    }

    @Override
    public View getView() {
        return this;
    }
}
