/*
 * Carries one pending attendance reminder as three strings (kind, numeric id and trigger time) and
 * implements Parcelable so it can be written to an Android Parcel and rebuilt from one.
 */
package com.ixrenix.quarora.attendance.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 考勤-定时任务-Bean
 */
public class ScheduleBean implements Parcelable{


    /**
     * Reminder kind; the scheduler sets "work" for the sign-in reminder and "offwork" for the
     * sign-off one.
     */
    private String type;
    /**
     * Decimal string that the scheduler parses with Integer.valueOf into a PendingIntent request
     * code, so it must hold an int.
     */
    private String scheduleId;
    private String scheduleTime;

    public ScheduleBean() {
    }


    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one order without
     * the other swaps the values on the way back.
     */
    protected ScheduleBean(Parcel in) {

        type = in.readString();
        scheduleId = in.readString();
        scheduleTime = in.readString();

    }

    public static final Creator<ScheduleBean> CREATOR = new Creator<ScheduleBean>() {
        @Override
        public ScheduleBean createFromParcel(Parcel in) {
            return new ScheduleBean(in);
        }

        @Override
        public ScheduleBean[] newArray(int size) {
            return new ScheduleBean[size];
        }
    };

    public void setScheduleId(String scheduleId){
        this.scheduleId = scheduleId;
    }
    public String getScheduleId(){
        return this.scheduleId;
    }

    public void setScheduleTime(String scheduleTime){
        this.scheduleTime = scheduleTime;
    }
    public String getScheduleTime(){
        return this.scheduleTime;
    }


    public void setType(String type){
        this.type = type;
    }
    public String getType(){
        return this.type;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(type);
        dest.writeString(scheduleId);
        dest.writeString(scheduleTime);

    }


}
