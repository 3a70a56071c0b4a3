/*
 * Holds one visit step as plain strings: the content and time shown in a list row, plus
 * identifiers for the work, step, case and customer, a status and a skip reason. Every field is a
 * String with no parsing or checking, so times and statuses keep whatever text form the producer
 * supplied, and any field never set stays null. VisitItemView reads only the content and time for
 * display and hands the whole record back to its click listener, so the other fields travel with
 * the row for that listener to use.
 */
package com.ixrenix.quarora.grouplist.bean;

public class VisitItemRecord {

    private String customerType;
    private String recordId;
    private String visitContentId;
    /**
     * Shown as-is as the row's main text, so any wording must be final before it is set.
     */
    private String visitContent;
    /**
     * Shown as-is in the row's time text, so formatting has to happen before it is set.
     */
    private String visitTime;
    private String workid;
    private String stepid;
    private String casecode;
    private String visitstatus;
    private String skipreason;
    private String customerid;

    public String getCustomerType() {
        return customerType;
    }

    public void setCustomerType(String customerType) {
        this.customerType = customerType;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getVisitContentId() {
        return visitContentId;
    }

    public void setVisitContentId(String visitContentId) {
        this.visitContentId = visitContentId;
    }

    public String getVisitContent() {
        return visitContent;
    }

    public void setVisitContent(String visitContent) {
        this.visitContent = visitContent;
    }

    public String getVisitTime() {
        return visitTime;
    }

    public void setVisitTime(String visitTime) {
        this.visitTime = visitTime;
    }

    public String getWorkid() {
        return workid;
    }

    public void setWorkid(String workid) {
        this.workid = workid;
    }

    public String getStepid() {
        return stepid;
    }

    public void setStepid(String stepid) {
        this.stepid = stepid;
    }

    public String getCasecode() {
        return casecode;
    }

    public void setCasecode(String casecode) {
        this.casecode = casecode;
    }

    public String getVisitstatus() {
        return visitstatus;
    }

    public void setVisitstatus(String visitstatus) {
        this.visitstatus = visitstatus;
    }

    public String getSkipreason() {
        return skipreason;
    }

    public void setSkipreason(String skipreason) {
        this.skipreason = skipreason;
    }

    public String getCustomerid() {
        return customerid;
    }

    public void setCustomerid(String customerid) {
        this.customerid = customerid;
    }
}
