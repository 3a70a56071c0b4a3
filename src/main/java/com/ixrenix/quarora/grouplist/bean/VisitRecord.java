/*
 * Groups one card's data: a date string, a user name, a time-in-store label and the list of step
 * records drawn as rows under the card.
 */
package com.ixrenix.quarora.grouplist.bean;

import java.util.List;

public class VisitRecord {
    private String timeLength;
    private String userName;
    private String visitData;

    List<VisitItemRecord> visitItemRecords;

    public String getTimeLength() {
        return timeLength;
    }

    /**
     * Prepends a fixed label, so getTimeLength never returns the raw value: setting "30" stores
     * the label followed by "30", and a null argument stores the label followed by "null".
     */
    public void setTimeLength(String length) {
        this.timeLength = "在店时长：" + length;
    }

    public List<VisitItemRecord> getVisitItemRecords() {
        return visitItemRecords;
    }

    public void setVisitItemRecords(List<VisitItemRecord> visitItemRecords) {
        this.visitItemRecords = visitItemRecords;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getVisitData() {
        return visitData;
    }

    public void setVisitData(String visitData) {
        this.visitData = visitData;
    }
}
