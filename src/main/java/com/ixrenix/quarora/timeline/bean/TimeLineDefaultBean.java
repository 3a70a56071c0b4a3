/*
 * Timeline entry that adds nothing to TimeLineBaseBean.
 */
package com.ixrenix.quarora.timeline.bean;

public class TimeLineDefaultBean extends TimeLineBaseBean {
}
