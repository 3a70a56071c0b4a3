/*
 * A labelled checkbox row that inflates one of three layouts chosen by ViewStyle, then looks up a
 * label, a checkbox and a clickable root by id. A click on the root toggles the checkbox, and
 * every check change, from either the row or the box, goes through one shared listener to the
 * optional OnCheckChangeListener. refresh sets the state from FormViewData without notifying that
 * listener, so only user changes are reported.
 */
package com.ixrenix.apaas.widget.view.checkbox;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.base.component.viewmodel.ViewStyle;
import com.ixrenix.apaas.widget.R;

public class FormCheckButtonView extends LinearLayout implements FormViewBehavior<Boolean> {

    TextView tv_text;
    CheckBox checkBox;
    View root;
    private OnCheckChangeListener changeListener;
    private boolean flag = false;
    /**
     * Reads checkBox.isChecked(), which equals isChecked here; changeListener is looked up on each
     * event, so it may be set before or after init.
     */
    private CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (changeListener != null) {
                changeListener.onCheck(checkBox.isChecked());
            }
        }
    };

    public FormCheckButtonView(Context context) {
        super(context);
        init(context, ViewStyle.Normal);
    }

    public FormCheckButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, ViewStyle.Normal);
    }

    public FormCheckButtonView(Context context, ViewStyle viewStyle) {
        super(context);
        init(context, viewStyle);
    }

    /**
     * The three view fields are assigned only here, so every layout must contain all three ids or
     * the listener setup below fails on a null view.
     */
    private void init(Context context, ViewStyle viewStyle) {
        if (viewStyle == ViewStyle.Sheet) {
            LayoutInflater.from(context).inflate(R.layout.layout_checkbox_sheet_view, this);
        } else if(viewStyle == ViewStyle.Filter){
            LayoutInflater.from(context).inflate(R.layout.filter_checkbox_view, this);
            flag = true;
        }else{
            LayoutInflater.from(context).inflate(R.layout.layout_checkbox_view, this);
        }
        tv_text = findViewById(R.id.formview_checkbox_text);
        checkBox = findViewById(R.id.formview_checkbox_cb);
        root = findViewById(R.id.formview_checkbox_layout);
        root.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // setChecked fires checkListener, so a row click is reported exactly like a direct
                // tap on the box.
                checkBox.setChecked(!checkBox.isChecked());
            }
        });
        checkBox.setOnCheckedChangeListener(checkListener);
    }

    public void setText(String text) {
        // Null and "" both give empty text and GONE, so an unlabelled row takes no label space.
        tv_text.setText(TextUtils.isEmpty(text) ? "" : text);
        tv_text.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    @Override
    public void refresh(FormViewData<Boolean> data) {
        // The listener is detached around setChecked so pushing data does not reach changeListener
        // as if the user changed it; a null value shows unchecked.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(data.getValue() == null ? false : data.getValue());
        checkBox.setOnCheckedChangeListener(checkListener);
    }

    @Override
    public void setBackgroundColor(int color) {
        // root is assigned in init, after the superclass constructor, so a call made before then
        // finds it null and is skipped.
        if (root != null) {
            root.setBackgroundColor(color);
        }
    }

    @Override
    public void setReadonly(boolean readonly) {

        // Both the row and the box are disabled so neither path can toggle; refresh can still
        // change the state.
        root.setEnabled(!readonly);
        root.setClickable(!readonly);
        checkBox.setEnabled(!readonly);
    }

    @Override
    public View getView() {
        return this;
    }

    public void setOnCheckChangeListener(OnCheckChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public interface OnCheckChangeListener {
        void onCheck(boolean isCheck);
    }
}
