/*
 * Maps a cell background style key to a drawable resource id, with a default shape and separate
 * top, middle and bottom shapes.
 */
package com.ixrenix.apaas.widget.table.model;

import android.text.TextUtils;

import com.ixrenix.apaas.widget.R;

public class XWTableCellBgStyle {
    //无上下行 默认
    public static final String STYLE_DEFAULT = "default";
    //上下行
    public static final String STYLE_TOP = "top";
    public static final String STYLE_MIDDLE = "middle";
    public static final String STYLE_BOTTOM = "bottom";

    /**
     * Null, empty and unknown keys all fall through to the same drawable as STYLE_DEFAULT; the
     * switch compares strings exactly, so "Top" gets the default background.
     */
    public static int getCellBgResource(String key){
        if(!TextUtils.isEmpty(key)){
            switch (key){
                case STYLE_DEFAULT:
                    return R.drawable.cell_content_bg;
                case STYLE_TOP:
                    return R.drawable.cell_only_top_bg;
                case STYLE_MIDDLE:
                    return R.drawable.cell_middle_bg;
                case STYLE_BOTTOM:
                    return R.drawable.cell_only_bottom_bg;
            }
        }
        return R.drawable.cell_content_bg;
    }
}
