/*
 * Multi-line input bean that turns the visible-line settings into row counts for the view, never
 * below 3.
 */
package com.ixrenix.apaas.vm.model.widget;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.ixrenix.apaas.utils.SafeParser;

/**
 * 多行文本输入框
 */
public class FormTextInputAreaBean extends FormTextInputBean {

    /**
     * 换行是否可用
     * 1：换行可用，0：换行不可用
     */
    public String lineBreakenable;

    /**
     * 最小可见行数
     */
    public String minVisibleLineNumber;
    /**
     * 最大可见行数
     */
    public String maxVisibleLineNumber;

    public FormTextInputAreaBean(JsonObject json) {
        super(json);
        lineBreakenable = getJsonStr(json, "linebreakenable", "0");
        minVisibleLineNumber = getJsonStr(json, "minvisiblelinenumber");
        // An empty minvisiblelinenumber falls back to the rows key, then to 3.
        if (TextUtils.isEmpty(minVisibleLineNumber)) {
            minVisibleLineNumber = getJsonStr(json, "rows", "3");
        }
        maxVisibleLineNumber = getJsonStr(json, "maxvisiblelinenumber", "3");
    }

    /**
     * Clamps up to at least 3, e.g. 2 or unparseable text gives 3, and 5 gives 5.
     */
    public int getMinRowNumber() {
        int num = SafeParser.safeToInt(minVisibleLineNumber, 3);
        if (num < 3) {
            num = 3;
        }
        return num;
    }

    /**
     * 0 means unlimited and becomes Integer.MAX_VALUE, and other values below 3 become 3. The
     * result never drops under getMinRowNumber, e.g. min 5 with max 4 gives 5.
     */
    public int getMaxRowNumber() {
        String maxVisibleLineNumber = this.maxVisibleLineNumber;
        int maxRows = SafeParser.safeToInt(maxVisibleLineNumber, 3);
        // 0 表示不限行数
        if (maxRows == 0) {
            maxRows = Integer.MAX_VALUE;
        }
        if (maxRows < 3) {
            maxRows = 3;
        }
        return Math.max(maxRows, getMinRowNumber());
    }

    /**
     * True when the inherited maxlength is missing, unparseable or not positive, since
     * getMaxLengthNumber maps all of these to Integer.MAX_VALUE.
     */
    public boolean isDefaultLength() {
        return getMaxLengthNumber() == Integer.MAX_VALUE;
    }

}
