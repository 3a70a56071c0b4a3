/*
 * Timeline entry holding order details, with coordinates, address, store and time all kept as
 * strings.
 */
package com.ixrenix.quarora.timeline.bean;

public class TimeLineOrderBean extends TimeLineBaseBean {
    private String orderNumber;
    private String orderAmount;
    private String longitude;
    private String latitude;
    private String address;
    private String store;
    private String time;
}
