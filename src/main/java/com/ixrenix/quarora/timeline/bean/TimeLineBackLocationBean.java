package com.ixrenix.quarora.timeline.bean;

public class TimeLineBackLocationBean extends TimeLineBaseBean {
    public String time;
    public String address;
}
