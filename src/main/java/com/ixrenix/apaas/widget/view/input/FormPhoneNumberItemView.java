/*
 * Shows a phone number string in a horizontal row inflated from a layout resource, and exchanges
 * that value with the form framework as FormViewBehavior<String>. refresh stores the incoming
 * value and puts it into the content text view. getData wraps the same stored value in a new
 * FormViewData, so it returns whatever the last refresh set, or the empty string before any
 * refresh.
 */
package com.ixrenix.apaas.widget.view.input;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.ViewObservable;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.widget.R;

public class FormPhoneNumberItemView extends LinearLayout implements FormViewBehavior<String> {

    private TextView tv_content;
    private String value = "";

    private ViewObservable viewObservable = null;

    public FormPhoneNumberItemView(Context context) {
        super(context);
        init(context);
    }

    public FormPhoneNumberItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    public ViewObservable getViewObservable() {
        return viewObservable;
    }

    public void setViewObservable(ViewObservable viewObservable) {
        this.viewObservable = viewObservable;
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        // Inflating with attachToRoot true adds the layout's views as children of this
        // LinearLayout, which is why findViewById on the next line can find the content text view.
        LayoutInflater.from(getContext()).inflate(R.layout.list_phonenumber_view, this, true);
        tv_content = findViewById(R.id.formview_phonenumber_content);
    }

    @Override
    public FormViewData<String> getData() {
        FormViewData<String> formData = new FormViewData<>(value);
        return formData;
    }

    @Override
    public void setReadonly(boolean readonly) {

    }

    @Override
    public void refresh(FormViewData<String> data) {
        // The stored value and the shown text are set together, so getData hands back exactly what
        // is displayed.
        this.value = data.getValue();
        tv_content.setText(value);
    }

    @Override
    public View getView() {
        return this;
    }



}
