package com.ixrenix.quarora.timeline.bean;

public class TimeLineSignBean extends TimeLineBaseBean {
    public String time;
    public String status;
    public String image;
    public String address;
    public String mark;
}
