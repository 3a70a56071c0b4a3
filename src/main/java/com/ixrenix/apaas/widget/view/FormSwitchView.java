/*
 * Presents one boolean form field as either a Switch or a CheckBox, and exchanges its value as the
 * string "1" for checked and "0" for unchecked. The constructor inflates a layout chosen by
 * ViewStyle and wires both widgets to one listener that fires only for user presses.
 * setDisplayStyle picks the active widget, and refresh, setDefaultValue, getData and setReadonly
 * each branch on it, so it must be called before them. A value written before that call stays in
 * the hidden switch.
 */
package com.ixrenix.apaas.widget.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.ViewObservable;
import com.ixrenix.apaas.base.component.util.ColorUtil;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.base.component.viewmodel.ViewStyle;
import com.ixrenix.apaas.widget.R;

public class FormSwitchView extends LinearLayout implements FormViewBehavior<String> {

    private FormBaseLabelView tv_title;
    private TextView tv_errormsg;

    private TextView view_require;//*号
    /**
     * Only feeds the asterisk text in setRequire; nothing else in this class reads it.
     */
    private boolean require = false;
    private Switch view_switch;

    private OnCheckChangeListener onCheckChangeListener;
    /**
     * Last value passed to setDefaultValue; getData reads the widgets, not this field.
     */
    private String value;
    /**
     * Kept so setTips can tell the label whether a title is present.
     */
    private String title;
    private CheckBox checkBox;
    /**
     * Null until setDisplayStyle runs; any value other than "checkbox", null included, means the
     * switch is used.
     */
    private String displayStyle;//展示样式：switch或checkbox

    public void setOnCheckChangeListener(OnCheckChangeListener onCheckChangeListener) {
        this.onCheckChangeListener = onCheckChangeListener;
    }

    public FormSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Views inflated from XML always use the Normal layout.
        init(context, ViewStyle.Normal);
    }

    public FormSwitchView(Context context, ViewStyle style) {
        super(context);
        init(context, style);
    }

    private void init(Context context, ViewStyle style) {
        if(style.equals(ViewStyle.Sheet)) {
            LayoutInflater.from(context).inflate(R.layout.layout_switchview_sheet, this, true);
        } else {
            LayoutInflater.from(context).inflate(R.layout.layout_switchview, this, true);
        }

        tv_title = (FormBaseLabelView) findViewById(R.id.formview_switchview_title);
        tv_errormsg = (TextView) findViewById(R.id.formview_switchview_errormsg);
        view_require = (TextView) findViewById(R.id.formview_switchview_require);
        view_switch = (Switch) findViewById(R.id.formview_switchview_content);
        checkBox = (CheckBox) findViewById(R.id.formview_textinput_checkbox);

        tv_title.setViewStyle(style);
        // The label's built-in required marker is hidden, and view_require shows the asterisk
        // instead.
        this.tv_title.getView_require().setVisibility(View.GONE);

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(onCheckChangeListener != null){
                    // isPressed is true only while the user touches the button, so setChecked
                    // calls from refresh or setDefaultValue do not reach the listener.
                    if(buttonView.isPressed()){
                        onCheckChangeListener.onCheck(checkBox.isChecked());
                    }

                }
            }
        });

        view_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(onCheckChangeListener != null){
                    if(buttonView.isPressed()){
                        onCheckChangeListener.onCheck(view_switch.isChecked());
                    }

                }
            }
        });

    }

    @Override
    public FormViewData<String> getData() {
        // Reads the active widget: checked gives "1" and unchecked gives "0".
        if("checkbox".equals(displayStyle)){
            return new FormViewData<>(checkBox.isChecked() ? "1" : "0");
        }
        return new FormViewData<>(view_switch.isChecked() ? "1" : "0");
    }

    @Override
    public void refresh(FormViewData<String> data) {
        boolean checked = false;
        // Only the exact string "1" checks the widget; null, "0" or "true" all leave it unchecked.
        if(data.getValue() == null || !"1".equals(data.getValue())){
            checked = false;
        }else{
            checked = true;
        }

        if("checkbox".equals(displayStyle)){
            checkBox.setChecked(checked);
        }else{
            view_switch.setChecked(checked);
        }
    }

    public void setTitle(String title) {
        this.title = title;
        tv_title.setTitle(title);
    }

    public void setTips(String tips, String tipsDetail) {
        // The second argument tells the label that no title has been set, for example when
        // setTitle was never called or was given an empty string.
        tv_title.setTips(tips, TextUtils.isEmpty(this.title), tipsDetail);
    }

    public void setTitlecolor(String color) {

        tv_title.setTitleColor(ColorUtil.parseColor(color));
    }

    @Override
    public void setReadonly(boolean readonly) {
        this.readonly = readonly;
        // The checkbox branch repeats the visibility swap of setDisplayStyle; a widget that is not
        // clickable ignores taps but still shows its state.
        if("checkbox".equals(displayStyle)){
            view_switch.setVisibility(GONE);
            checkBox.setVisibility(VISIBLE);
            checkBox.setClickable(!readonly);
        }else{
            view_switch.setClickable(!readonly);
        }
    }

    public void setRequire(boolean require) {
        this.require = require;
        // The marker view keeps its place; only its text switches between "*" and empty.
        view_require.setText(require ? "*" : "");
    }

    @Override
    public View getView() {
        return this;
    }

    public void setDefaultValue(String defaultvalue) {
        this.value = defaultvalue;
        // Same rule as refresh: "1" checks, and anything else, null included, unchecks.
        if("1".equals(defaultvalue)){
            if("checkbox".equals(displayStyle)){
                checkBox.setChecked(true);
            }else{
                view_switch.setChecked(true);
            }

        }else{
            if("checkbox".equals(displayStyle)){
                checkBox.setChecked(false);
            }else{
                view_switch.setChecked(false);
            }
        }
    }

    public void setDisplayStyle(String displayStyle) {
        this.displayStyle = displayStyle;
        // Only the "checkbox" value changes visibility; a later call with another value leaves the
        // switch hidden.
        if("checkbox".equals(displayStyle)){
            view_switch.setVisibility(GONE);
            checkBox.setVisibility(VISIBLE);
        }
    }

    /**
     * Receives the new checked state after a user tap on either widget.
     */
    public interface OnCheckChangeListener{
        void onCheck(boolean checked);
    }

    private boolean readonly = false;

    /**
     * Held for callers through the getter and setter; this class does not read it.
     */
    private ViewObservable viewObservable = null;

    public ViewObservable getViewObservable() {
        return viewObservable;
    }

    public void setViewObservable(ViewObservable viewObservable) {
        this.viewObservable = viewObservable;
    }
}
