/*
 * Turns an integer attribute value into one of three input modes and applies the matching Android
 * input type flags to an EditText.
 */
package com.ixrenix.apaas.widget.view.input;

import android.text.InputType;
import android.widget.EditText;

/**
 * 表单输入框类型
 */
public enum TextInputMode {
    /**
     * 字符串
     */
    String,
    /**
     * 数字
     */
    Number,

    /**
     * 金额
     */
    Money;

    /**
     * Any value outside 0 to 2, such as 5 or -1, falls back to String instead of failing.
     */
    public static TextInputMode matchAttrValue(int attrValue) {
        switch (attrValue) {
            case 0:
                return String;
            case 1:
                return Number;
            case 2:
                return Money;

            default:
                return String;
        }
    }

    public static void change(TextInputMode textInputMode, EditText editText) {
        switch (textInputMode) {
            case String:
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                break;
            case Number:
                editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                break;
            case Money:
                // Money adds the decimal flag and drops multi-line, so amounts like 12.50 can be
                // typed, while Number accepts whole digits only.
                editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
        }
    }
}
