/*
 * Holds one attendance record as plain String properties, each with a getter and setter, and
 * implements Serializable. Setters store their argument without any checks, so nulls and arbitrary
 * text pass through unchanged. Values that are numeric or temporal in meaning, such as
 * lateminutes, earlyleaveminutes, signdatetime and latlng, are kept as text, so callers must parse
 * them themselves.
 */
package com.ixrenix.quarora.form.model;

import java.io.Serializable;

public class AttenceModel implements Serializable {
    /**
     * These three identifiers tie the record to a user, a work plan and a time segment.
     */
    private String userid;
    private String workplanid;
    private String timesegmentid;
    private String timearrangement;
    private String recorddate;
    /**
     * The sign time is kept as text; its format is whatever the caller supplies.
     */
    private String signdatetime;
    private String signtype;
    private String signstatus;
    private String takephoto;
    /**
     * The property is spelled adress in both the field and the accessor names, so renaming it also
     * changes getAdress and setAdress.
     */
    private String adress;
    private String remark;
    /**
     * Late and early-leave minutes are strings, not numbers.
     */
    private String lateminutes;
    private String earlyleaveminutes;
    /**
     * The location is kept as one string.
     */
    private String latlng;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getWorkplanid() {
        return workplanid;
    }

    public void setWorkplanid(String workplanid) {
        this.workplanid = workplanid;
    }

    public String getTimesegmentid() {
        return timesegmentid;
    }

    public void setTimesegmentid(String timesegmentid) {
        this.timesegmentid = timesegmentid;
    }

    public String getTimearrangement() {
        return timearrangement;
    }

    public void setTimearrangement(String timearrangement) {
        this.timearrangement = timearrangement;
    }

    public String getRecorddate() {
        return recorddate;
    }

    public void setRecorddate(String recorddate) {
        this.recorddate = recorddate;
    }

    public String getSigndatetime() {
        return signdatetime;
    }

    public void setSigndatetime(String signdatetime) {
        this.signdatetime = signdatetime;
    }

    public String getSigntype() {
        return signtype;
    }

    public void setSigntype(String signtype) {
        this.signtype = signtype;
    }

    public String getSignstatus() {
        return signstatus;
    }

    public void setSignstatus(String signstatus) {
        this.signstatus = signstatus;
    }

    public String getTakephoto() {
        return takephoto;
    }

    public void setTakephoto(String takephoto) {
        this.takephoto = takephoto;
    }

    public String getAdress() {
        return adress;
    }

    public void setAdress(String adress) {
        this.adress = adress;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getLateminutes() {
        return lateminutes;
    }

    public void setLateminutes(String lateminutes) {
        this.lateminutes = lateminutes;
    }

    public String getEarlyleaveminutes() {
        return earlyleaveminutes;
    }

    public void setEarlyleaveminutes(String earlyleaveminutes) {
        this.earlyleaveminutes = earlyleaveminutes;
    }

    public String getLatlng() {
        return latlng;
    }

    public void setLatlng(String latlng) {
        this.latlng = latlng;
    }
}
