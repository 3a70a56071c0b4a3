/*
 * Plain holder for one day's sign-in and sign-off plan. The scheduler reads only its id and the
 * two full date-time strings, and turns each into a ScheduleBean shifted by the user's reminder
 * offset.
 */
package com.ixrenix.quarora.attendance.bean;

/**
 * 考勤-签到签退提醒-Bean
 */
public class SignRemindBean {

    /**
     * Numeric key; the scheduler uses it as the sign-in reminder's id and id + 1 as the sign-off
     * reminder's id.
     */
    private int id;
    private String recordId;
    private String workplanid;
    private String workplanname;
    /**
     * Sign-in moment as "yyyy-MM-dd HH:mm:ss"; the sign-in reminder fires the configured number of
     * minutes before it.
     */
    private String signdatetime;
    private String signtime;
    /**
     * Sign-off moment in the same format; the sign-off reminder fires the configured number of
     * minutes after it.
     */
    private String signoffdatetime;
    private String signofftime;

    public void setId(int id){
        this.id = id;
    }
    public int getId(){
        return this.id;
    }


    public void setRecordId(String recordId){
        this.recordId = recordId;
    }
    public String getRecordId(){
        return this.recordId;
    }

    public void setWorkplanid(String workplanid){
        this.workplanid = workplanid;
    }
    public String getWorkplanid(){
        return this.workplanid;
    }

    public void setWorkplanname(String workplanname){
        this.workplanname = workplanname;
    }
    public String getWorkplanname(){
        return this.workplanname;
    }

    public void setSigndatetime(String signdatetime){
        this.signdatetime = signdatetime;
    }
    public String getSigndatetime(){
        return this.signdatetime;
    }

    public void setSigntime(String signtime){
        this.signtime = signtime;
    }
    public String getSigntime(){
        return this.signtime;
    }

    public void setSignoffdatetime(String signoffdatetime){
        this.signoffdatetime = signoffdatetime;
    }
    public String getSignoffdatetime(){
        return this.signoffdatetime;
    }

    public void setSignofftime(String signofftime){
        this.signofftime = signofftime;
    }
    public String getSignofftime(){
        return this.signofftime;
    }
}
