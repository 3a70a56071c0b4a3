package com.ixrenix.quarora.widget.form;

// 表单项支持value变化的监听
public interface OnNumberInputRangeChangeListener {
    //value：当前输入框的值
    void onValueChange(Object source, String value, boolean isFromUser);
}
