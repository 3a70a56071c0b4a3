/*
 * Wraps a Date together with a display pattern that also sets its precision. The text getters
 * format the date with that pattern, get and getEnd give the first and last millisecond of the
 * period the pattern covers, and before and equalsDateValue compare fields only down to that
 * level. setFormatByUnit and setFormat change the pattern and so change every later result. When
 * the date is null, the text getters return an empty string and getTime returns 0, while
 * getCalendar falls back to the current time.
 */
package com.ixrenix.apaas.widget.view.date;

import android.text.TextUtils;

import com.ixrenix.apaas.utils.SafeParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateValue implements Cloneable
{
	/**按日期显示yyyy-MM-dd*/
	public static final String DefaultShowFormat="yyyy-MM-dd";
	/**按年显示yyyy*/
	public static final String DefaultShowYearFormat="yyyy";
	/**按日期显示yyyy-MM*/
	public static final String DefaultShowMonthFormat="yyyy-MM";
	/**按日期显示yyyy-MM-dd HH:mm*/
	public static final String DefaultShowMinueFormat="yyyy-MM-dd HH:mm";
	/**按日期显示yyyy-MM-dd HH*/
	public static final String DefaultShowHourFormat="yyyy-MM-dd HH";
	/**按日期显示yyyy-MM-dd HH:mm:ss*/
	public static final String DefaultShowSecondFormat="yyyy-MM-dd HH:mm:ss";
	/**日期类型*/
	private Date value;
	/**当前对象显示格式*/
	private String showFormat =DefaultShowFormat;
	/**
	 * getTextValue appends this suffix after a space; null or empty adds nothing.
	 */
	private String customUnit;
	public void setValue(Date value) {
		this.value = value;
	}
	/**自定义单位*/
	public String getCustomUnit() {
		return customUnit;
	}
	public void setCustomUnit(String customUnit){
		this.customUnit=customUnit;
	}
	public DateValue(long value)
	{
		super();
		try
		{
			this.value = new Date(value);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	public DateValue(String text)
	{
		super();
		// Text that parses as a long is taken as epoch milliseconds. Any other text is parsed with
		// showFormat, which is still yyyy-MM-dd here because field initialisers run before this
		// body. A failed parse leaves value null.
		long timeStamp = -1;
		try
		{
			timeStamp = Long.parseLong(text);
		}catch (NumberFormatException e)
		{
			e.printStackTrace();
		}
		if (timeStamp != -1) 
		{//时间戳 
			this.value = new Date(timeStamp);
		}else 
		{//时间字符串
			SimpleDateFormat format = new SimpleDateFormat(showFormat, Locale.CHINA);  
			try
			{
				this.value = format.parse(text);
			}catch (ParseException e)
			{
				e.printStackTrace();
			}
		}
	}

	public DateValue(Calendar value)
	{
		super();
		this.value = value.getTime();
	}

	public DateValue(Date value)
	{
		super();
		this.value = value;
	}
	public String getText()
	{
		if (value == null)
		{
			return "";
		}
		return new SimpleDateFormat(showFormat).format(value);
	}
	
	public String getStartText()
	{
		if (value == null)
		{
			return "";
		}
		// get() yields the period's start as decimal milliseconds, and that start is formatted
		// again with the same pattern.
		return DateUtil.formatLong2(SafeParser.safeToLong(this.get()),showFormat);
	}
	public String getEndText()
	{
		if (value == null)
		{
			return "";
		}
		return DateUtil.formatLong2(SafeParser.safeToLong(this.getEnd()),showFormat);
	}
	public String getTextValue()
	{
		if (value == null)
		{
			return "";
		}
		if(TextUtils.isEmpty(customUnit)){
			return new SimpleDateFormat(showFormat).format(value);
		}else {
			return new SimpleDateFormat(showFormat).format(value)+" "+customUnit;
		}
	}
	

	public String getTDateString()
	{
		if (value == null)
		{
			return "";
		}
		return value.getTime()+"";
	}
	public long getTime(){
		if(value==null){
			return 0;
		}
		return value.getTime();
	}
	public String get()
	{
		if (value == null)
		{
			return "";
		}
		// Formatting and then parsing with showFormat truncates the date to its period's start in
		// the default zone. With yyyy-MM, Mar 15 10:20 becomes Mar 1 00:00:00.000.
		SimpleDateFormat format = new SimpleDateFormat(showFormat);  
		String str = getText();
		Date date = null;
		try
		{
			date = format.parse(str);
		}catch (ParseException e)
		{
			e.printStackTrace();
		}
		return date.getTime() + "";
		
	}
	public String getEnd()
	{
		if (value == null)
		{
			return "";
		}
       	
		SimpleDateFormat format = new SimpleDateFormat(showFormat);
		String str = getText();
		Date date = null;
		try
		{
			date = format.parse(str);
		}catch (ParseException e)
		{
			e.printStackTrace();
		}
		// Year and month ends are computed from the text. Day, hour and minute ends add one period
		// minus 1 ms to the start, so a day start plus 86,399,999 ms is 23:59:59.999. The seconds
		// pattern and any other pattern return the start itself.
		if(DefaultShowYearFormat.equals(showFormat)){
			return getLastMonthByYear(str)+"";
		}else if(DefaultShowMonthFormat.equals(showFormat)){
			return (getLastDaybyMonth(str)+"");
		}else if(DefaultShowFormat.equals(showFormat)){
			return (date.getTime() + getLastHourByDay())+"";
		} else if(DefaultShowHourFormat.equals(showFormat)){
			return (date.getTime() + getLastMinuteByHour())+"";
		}else if(DefaultShowMinueFormat.equals(showFormat)){
			return (date.getTime() + getLastSecondByMinute())+"";
		}
		return date.getTime() + "";
	}
	/**年份时传入的是当前年份，获取某年最后一天结束时间的时间戳*/
	public long getLastMonthByYear(String text){
		long timStamp=0;
		// text must be the bare yyyy text. Dec 31 00:00 plus one day minus 1 ms is the year's last
		// millisecond.
		int year = Integer.valueOf(text);
		Date yearLast = DateUtil.getYearLast(year);
		timStamp=yearLast.getTime()+getLastHourByDay();
		return timStamp;
	}
	/**当月最后一天结束时间的毫秒数(day text format is 2017-01-01)*/
	public long getLastDaybyMonth(String text){
		long timeStamp=0;
		// Only the first seven characters are read, so both yyyy-MM and yyyy-MM-dd text work.
		String year=text.substring(0, 4);
		String month=text.substring(5,7);
		if(month.startsWith("0")){
			month=month.substring(1,month.length());
		}
		Date lastDay = DateUtil.getLastDayOfMonthByYear(Integer.valueOf(year), Integer.valueOf(month));
		timeStamp=lastDay.getTime()+getLastHourByDay();
		return timeStamp;
	}
    /**一天开始到当天最后一毫秒的偏移毫秒数*/
	public long getLastHourByDay(){
		long timeStamp=0;
		long lastHour=86400000-1;
		timeStamp=lastHour;
		return timeStamp;
	}
	/**一小时开始到该小时最后一毫秒的偏移毫秒数*/
	public long getLastMinuteByHour(){
		long timeStamp=0;
		long hour=3600000;
		long lastMinute=hour-1;
		timeStamp=lastMinute;
		return timeStamp;
	}
	/**一分钟开始到该分钟最后一毫秒的偏移毫秒数*/
	public long getLastSecondByMinute(){
		long timeStamp=0;
		long minute=60000;
		long lastSecond=minute-1;
		timeStamp=lastSecond;
		return timeStamp;
	}
	public Calendar getCalendar()
	{
		// With no date, the calendar keeps the current time, so comparing with an empty value
		// compares with now.
		Calendar calendar = Calendar.getInstance();
		if (value != null) 
		{
			calendar.setTime(value);
		}
		return calendar;
	}
	
	public void setFormatByUnit(String unit) 
	{
		// Any unit not listed, including Week, falls to the day pattern.
		switch (DateUnit.match(unit)) 
		{
			case Year:
				showFormat = "yyyy";
				break;
			case Month:
				showFormat = "yyyy-MM";
				break;
			case Day:
				showFormat = "yyyy-MM-dd";
				break;
			case Hour:
				showFormat = "yyyy-MM-dd HH";
				break;
			case Minute:
				showFormat = "yyyy-MM-dd HH:mm";
				break;
			case Second:
				showFormat = "yyyy-MM-dd HH:mm:ss";
				break;
			default:
				showFormat = "yyyy-MM-dd";
				break;
		}
	}
	public String getShowFormat()
	{
		return this.showFormat;
	}

	@Override
	public Object clone() 
	{
		DateValue o = null;
		try 
		{
			// Object.clone copies fields shallowly, so a clone shares the same Date instance;
			// setValue replaces the reference and leaves that Date unchanged.
			o = (DateValue) super.clone();
		}catch (CloneNotSupportedException e) 
		{
			e.printStackTrace();
		}
		return o;
	}
	public DateValue setFormat(String format)
	{
		// This returns this so calls can be chained; a null or empty pattern restores the day
		// pattern.
		if (!TextUtils.isEmpty(format))
		{
			this.showFormat = format;
		}else
		{
			this.showFormat = DefaultShowFormat;
		}
		return this;
	}
	public int getDateInterval(DateValue d2, String unit)
	{
		int result = 0,tmp;
		long temp = this.getTime() - d2.getTime();
		// The difference is this minus d2, so an earlier this gives a negative count. Seconds are
		// cut to int, which wraps for spans beyond about 68 years. Months count as fixed 30-day
		// blocks and years as 360-day blocks, and division truncates toward zero, so 45 days apart
		// with Month gives 1.
		tmp = new Long(temp / 1000).intValue();
		switch (DateUnit.match(unit))
		{
			case Minute:
				result = tmp / 60;
				break;
			case Hour:
				result = tmp / 3600;
				break;
			case Month:
				result = tmp / (30 * 24 * 3600);
				break;
			case Year:
				result = tmp / (12 * 30 * 24 * 3600);
				break;
			default:
				// Day, Week, Second and unmatched units all count whole days.
				result = tmp / (24 * 3600);
				break;
		}
		return result;
	}
	
	 public DateValue generateIntervalDateVale(String unit,int interval)
	 {
		 // Day, Week, Second and unmatched units step by whole days.
		 int calendarField=Calendar.DATE;
		 switch (DateUnit.match(unit)) 
		  {
			case Minute:
				calendarField=Calendar.MINUTE;
				break;
			case Month:
				calendarField=Calendar.MONTH;
				break;
			case Hour:
				calendarField=Calendar.HOUR_OF_DAY;
				break;
			case Year:
				calendarField=Calendar.YEAR;
				break;
			default:
				break;
		 }
		Calendar calendar = this.getCalendar();
		calendar.add(calendarField, interval);
		// The new value starts with the default yyyy-MM-dd pattern and no custom unit, whatever
		// pattern and unit this one has.
		return new DateValue(calendar);
	 }
	 
	 public boolean before(DateValue another)
	 {
		// This acts as "not after" at this object's precision: once the fields down to the
		// pattern's level are equal, it returns true. So with yyyy-MM, two dates in the same month
		// each count as before the other. Other patterns compare down to the minute with <=, so
		// seconds never count.
		Calendar c1 = this.getCalendar();
		Calendar c2 = another.getCalendar();
		int y1 = c1.get(Calendar.YEAR);
		int y2 = c2.get(Calendar.YEAR);
		if(y1 < y2)
		{
			return true;
		}else if(y1 > y2)
		{//年份大于另一个则返回false
			return false;
		}else 
		{//年份相等
			if (showFormat.equals(""+DefaultShowYearFormat)) 
			{
				return true;
			}
			
			int m1 = c1.get(Calendar.MONTH);
			int m2 = c2.get(Calendar.MONTH);
			if(m1 < m2)
			{
				return true;
			}else if(m1 > m2)
			{
				return false;
			}else 
			{
				if (showFormat.equals("" + DefaultShowMonthFormat)) 
				{
					return true;
				}
				
				int d1 = c1.get(Calendar.DAY_OF_MONTH);
				int d2 = c2.get(Calendar.DAY_OF_MONTH);
				if(d1 < d2)
				{
					return true;
				}else if(d1 > d2)
				{
					return false;
				}else 
				{
					if(showFormat.equals(DefaultShowFormat))
					{
						return true;
					}
					
					int h1 = c1.get(Calendar.HOUR_OF_DAY);
					int h2 = c2.get(Calendar.HOUR_OF_DAY);
					if(h1 < h2)
					{
						return true;
					}else if(h1 > h2)
					{
						return false;
					}else
					{
						if (showFormat.equals(DefaultShowHourFormat))
						{
							return true;
						}else
						{
							int min1 = c1.get(Calendar.MINUTE);
							int min2 = c2.get(Calendar.MINUTE);
							if (min1 <= min2)
							{
								return true;
							}else
							{
								return false;
							}
						}
					}
				}
			}
		}
	 }

	public boolean equalsDateValue(DateValue another){
		// This checks the fields one by one and returns true once the pattern's level is reached.
		// The seconds pattern and custom patterns compare down to the minute. Only this object's
		// pattern is used, never the other's.
		Calendar c1 = this.getCalendar();
		Calendar c2 = another.getCalendar();
		int y1 = c1.get(Calendar.YEAR);
		int y2 = c2.get(Calendar.YEAR);
		if(y1==y2){
			if(showFormat.equals(DefaultShowYearFormat)){
				return true;
			}
		}else{
			return false;
		}
		int m1=c1.get(Calendar.MONTH);
		int m2=c2.get(Calendar.MONTH);
		if(m1==m2){
			if(showFormat.equals(DefaultShowMonthFormat)){
				return true;
			}
		} else{
			return false;
		}

		int d1 = c1.get(Calendar.DAY_OF_MONTH);
		int d2 = c2.get(Calendar.DAY_OF_MONTH);
		if(d1==d2){
			if(showFormat.equals(DefaultShowFormat)){
				return true;
			}
		}else {
			return false;
		}

		int h1 = c1.get(Calendar.HOUR_OF_DAY);
		int h2 = c2.get(Calendar.HOUR_OF_DAY);
		if(h1==h2){
			if(showFormat.equals(DefaultShowHourFormat)){
				return true;
			}
		}else{
			return false;
		}
		int min1 = c1.get(Calendar.MINUTE);
		int min2 = c2.get(Calendar.MINUTE);
		if(min1==min2){
			return true;
		}else {
			return false;
		}

	}
}
