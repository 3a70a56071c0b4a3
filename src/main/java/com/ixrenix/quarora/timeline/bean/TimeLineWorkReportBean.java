/*
 * Timeline entry holding report text and its time as strings.
 */
package com.ixrenix.quarora.timeline.bean;

public class TimeLineWorkReportBean extends TimeLineBaseBean {
    private String report;
    private String time;
}
