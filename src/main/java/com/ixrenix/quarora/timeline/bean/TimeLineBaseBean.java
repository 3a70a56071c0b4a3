package com.ixrenix.quarora.timeline.bean;

/**
 * 时间轴条目的公共字段
 */
public class TimeLineBaseBean {
    public String type;
    public String name;
    public int icon;
    public String distance;
}
