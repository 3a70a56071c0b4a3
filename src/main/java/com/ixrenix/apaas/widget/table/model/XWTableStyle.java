package com.ixrenix.apaas.widget.table.model;

/**
 * 表格样式
 */
public class XWTableStyle {

    //默认样式
    public static final String STYLE_DEFAULT = "default";
    //简洁样式
    public static final String STYLE_SIMPLICITY = "simplicity";
    //紧凑样式
    public static final String STYLE_COMPACT = "compact";
    //基础样式
    public static final String STYLE_BASIC = "basic";

}
