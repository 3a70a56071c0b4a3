/*
 * Timeline visit entry with public string fields plus a list of record detail strings.
 */
package com.ixrenix.quarora.timeline.bean;

import java.util.List;

public class TimeLineVisitBean extends TimeLineBaseBean {
    public String address;
    public String minutes;
    public String lastTime;
    public List<String> recordDetail;
}
