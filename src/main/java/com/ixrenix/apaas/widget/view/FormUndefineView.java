/*
 * Stands in for a control type the form cannot render. refresh shows the given name after a fixed
 * label and remembers it, and getData returns that same name.
 */
package com.ixrenix.apaas.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.widget.R;

public class FormUndefineView extends LinearLayout implements FormViewBehavior<String> {
    TextView textView;
    /**
     * Starts empty, so getData called before any refresh yields an empty string.
     */
    String clazz = "";

    public FormUndefineView(Context context) {
        super(context);
        init(context);
    }

    public FormUndefineView(Context context, AttributeSet attr) {
        super(context, attr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_undefine_view, this);
        textView = findViewById(R.id.formview_undefine_tv);
    }

    @Override
    public FormViewData<String> getData() {
        return new FormViewData<>(clazz);
    }

    @Override
    public void refresh(FormViewData<String> formViewData) {
        clazz = formViewData.getValue();
        // A null value prints as "null" through string concatenation, while getData returns the
        // null itself.
        textView.setText("未知控件："+clazz);
    }

    @Override
    public void setReadonly(boolean isReadonly) {

    }

    @Override
    public View getView() {
        return this;
    }
}
