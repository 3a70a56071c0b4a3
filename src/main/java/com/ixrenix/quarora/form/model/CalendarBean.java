/*
 * Configures a calendar control: display mode, clickable range, hint type (defaulting to "dot")
 * and an optional cell template built from the first entry of "cells". obtainRange turns the
 * selectable-range text into a two-int array. As a side effect it removes spaces from the stored
 * range, so the field keeps that stripped form after the first call.
 */
package com.ixrenix.quarora.form.model;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;
import com.ixrenix.apaas.base.component.bean.ViewBean;
import com.ixrenix.apaas.utils.SafeParser;

public class CalendarBean extends ControlBean {
    /**
     *   非必填参数
     *   定义可选范围
     */
    private  String range ;
    //可点击范围
    public String  clickRange ;
    //日历显示模式 0 年 月 周 1 月 周
    public String displayMode;
    //提示类型  关联列表的数量/dot
    public String hintType;

    public ViewBean cellBean;

    public String cellDisplayMode;// 日历展示模式 mondayStart 周一开始

    public CalendarBean(JsonObject json) {
        super(json);
        range = getJsonStr(json,"range");
        clickRange = getJsonStr(json,"clickrange");
        displayMode = getJsonStr(json,"displaymode");
        hintType = getJsonStr(json,"hinttype","dot");
        cellDisplayMode = getJsonStr(json, "cellDisplayMode");
        // Any exception while reading cells, such as a non-array value, is printed and swallowed.
        // This leaves cellBean null while the scalar fields above stay set.
        try {
            if (json.has("cells")) {
                JsonArray cellsBeans = json.get("cells").getAsJsonArray();
                // A null or empty cells array returns early, leaving cellBean null.
                if (cellsBeans == null || cellsBeans.size() == 0) {
                    return;
                }
                // Only the first cell object is used as the template; any further entries are
                // ignored.
                cellBean = createViewBean(cellsBeans.get(0).getAsJsonObject(), this);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Returns null when no range was read. A blank range gives {Integer.MIN_VALUE, 0}. A range of
     * the form "month(a,b)" gives {a, b}: for example, "month(-1, 2)" becomes "month(-1,2)", then
     * "-1,2", then {-1, 2}. Any other non-empty text leaves both entries 0.
     */
    public int[] obtainRange(){
        if (range == null )return null;
        int[] ints = new int[2];
        range = range.replaceAll(" ","");
        if (TextUtils.isEmpty(range)){
            ints[0] = Integer.MIN_VALUE;
        }else {
            if (range.startsWith("month(")){
                // Index 6 skips the "month(" prefix, and length() - 1 drops the trailing
                // parenthesis.
                String s = range.substring(6, range.length() - 1);
                String[] args = s.split(",");
                ints[0] = SafeParser.safeToInt(args[0]);
                ints[1] = SafeParser.safeToInt(args[1]);
            }
        }
        return  ints;
    }
}
