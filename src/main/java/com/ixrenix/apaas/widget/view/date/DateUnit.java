/*
 * Maps unit names and numeric attribute codes to units, and units to date format patterns and
 * calendar icons drawn through IconDataManager at size 30. Each lookup falls back to Day or the
 * day format and icon for anything it does not recognise.
 */
package com.ixrenix.apaas.widget.view.date;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.ixrenix.apaas.widget.manager.IconDataManager;

/**
 * 相对日期的时间单位和展示样式
 */
public enum DateUnit {
    Year("year"),
    Month("month"),
    Day("day"),
    Week("week"),
    Hour("hour"),
    Minute("minute"),
    Second("second");


    /**
     * Compares against each value string; null or an unknown name returns Day.
     */
    public static DateUnit match(String unit){
        for(DateUnit un : DateUnit.values()){
            if(un.value.equals(unit)){
                return un;
            }
        }
        return DateUnit.Day;
    }
    private DateUnit(String value){
        this.value = value;
    }

    String value;

    public String getValue(){
        return this.value;
    }
    /**
     * 0 年
     * 1 月
     * 3 时
     * 5 秒
     * 6 周
     * 其他 日
     */
    public static DateUnit matchAttrValue(Integer value){
        // Unboxing the Integer means a null value throws NullPointerException; codes 2 and 4 fall
        // to Day, so Minute is never returned.
        switch (value){
            case 0: return Year;
            case 1: return Month;
            case 3: return Hour;
            case 5: return Second;
            case 6: return Week;
            default : return Day;
        }
    }

    /**
     * Week, null and unknown names all get the day pattern.
     */
    public static String getFormat(String unit){
        if(Year.value.equals(unit)){
            return "yyyy";
        }else if(Month.value.equals(unit)){
            return "yyyy-MM";
        }else if(Day.value.equals(unit)){
            return "yyyy-MM-dd";
        }else if(Hour.value.equals(unit)){
            return "yyyy-MM-dd HH";
        }else if(Minute.value.equals(unit)){
            return "yyyy-MM-dd HH:mm";
        }else if(Second.value.equals(unit)){
            return "yyyy-MM-dd HH:mm:ss";
        }else {
            return "yyyy-MM-dd";
        }
    }

    /**
     * A non-empty unit is passed to IconDataManager as an icon name itself; otherwise the
     * expression is read as a unit name by the overload below.
     */
    public static Bitmap getBitmapByUnit(Context context, String unit, String expression, int color){
        if(!TextUtils.isEmpty(unit)){
            return IconDataManager.INSTANCE.getIcon(context,unit,color, 30);
        }
        return getBitmapByUnit(context,expression, color);
    }

    /**
     * Hour, Minute and Second share the time icon; unknown names get the day icon.
     */
    public static Bitmap getBitmapByUnit(Context context, String unit, int color){
        if(Year.value.equals(unit)){
            return IconDataManager.INSTANCE.getIcon(context,"calender-empty",color, 30);
        }else if(Month.value.equals(unit)){
            return IconDataManager.INSTANCE.getIcon(context,"calender-month",color, 30);
        }else if(Day.value.equals(unit)){
            return IconDataManager.INSTANCE.getIcon(context,"calender-day",color, 30);
        }else if(Hour.value.equals(unit)||Minute.value.equals(unit)||Second.value.equals(unit)){
            return IconDataManager.INSTANCE.getIcon(context,"calender-time",color, 30);
        }else if(Week.value.equals(unit)){
            return IconDataManager.INSTANCE.getIcon(context,"calender-week",color, 30);
        }else {
            return IconDataManager.INSTANCE.getIcon(context,"calender-day",color, 30);
        }
    }

}
