/*
 * Schedules attendance sign-in and sign-off reminders with AlarmManager for an engine service. On
 * start it registers a repeating alarm at the next midnight, then builds today's reminders from
 * SignRemindsDataGenerator records, filtered and shifted by the user's saved preferences, and
 * registers an exact alarm that fires TaskReceiver for each future time. Every registered reminder
 * PendingIntent goes into a static list shared by all instances. The midnight receiver cancels
 * that list before rebuilding it, and destroying the task cancels both the daily alarm and the
 * list.
 */
package com.ixrenix.quarora.attendance.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.ixrenix.apaas.engine.service.IEngineServiceTask;
import com.ixrenix.apaas.engine.util.DateUtil;
import com.ixrenix.apaas.servicese.loginmodule.AccountInfo;
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB;
import com.ixrenix.apaas.servicese.loginmodule.exception.UserInfoMissingException;
import com.ixrenix.apaas.utils.AlarmTaskHelper;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.quarora.attendance.SignRemindsDataGenerator;
import com.ixrenix.quarora.attendance.bean.ScheduleBean;
import com.ixrenix.quarora.attendance.bean.SignRemindBean;
import com.ixrenix.quarora.util.SPUtils;

import java.io.File;
import java.io.PrintWriter;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceTimerTask implements IEngineServiceTask {
    private static final String TAG = "AttendanceTimerTask";
    /**
     * Daily midnight alarm created by timerExecution; it is kept so onDestoryTask can cancel that
     * same PendingIntent.
     */
    private PendingIntent alarmIntent;

    /**
     * 已添加的定时提醒的PendingIntent列表，主要用于取消定时任务
     */
    private static ArrayList<PendingIntent> alarmIntentList = new ArrayList<>();

    @Override
    public void onStartCommand(Context context, Intent intent) {
        //为每日一次的任务创建main alarmManager，搭配MainTaskReceiver使用
        timerExecution(context);
        //创建当天的定时任务
        startCurrentDayScheduleTimer(context);
        System.out.println("定时服务service已经启动：onStartCommand");
    }

    @Override
    public void onDestoryTask(Context context) {
        cancelTimer(context, alarmIntent);
        //同时取消定时提醒任务
        cancelScheduleTimer(context);
        System.out.println("定时服务service已经销毁：onDestroy");
    }

    /**
     * @descr:创建每日一次固定时间有效的闹铃，在闹铃处理中，重新创建当前的定时提醒任务
     */
    private void timerExecution(Context context) {
        try {
            Log.d(TAG, "start timer Execution");
            //获取AlarmManager系统服务
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent2 = new Intent(context, MainTaskReceiver.class);
            //定时任务一
            alarmIntent = PendingIntent.getBroadcast(context, 0, intent2, PendingIntent.FLAG_IMMUTABLE);

            //定时任务执行时间
            Calendar current = Calendar.getInstance();  //当前时间

            Calendar calendar = (Calendar) current.clone(); //复制当前时间
            //设置触发时间
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            //如果当前的点超过了已经设置的任务时间点，那么在明天执行
            if (calendar.before(current)) {
                // Today's 00:00:00.000 is already past except at the exact instant of midnight, so
                // the first trigger is normally the next midnight: started at 14:30, the alarm
                // first fires at 00:00 of the following day.
                calendar.add(Calendar.DATE, 1); //调整为明天触发
            }

            long triggerAtTime = calendar.getTime().getTime();
            long repeatTime = 86400000L;                  //一天

            // The interval is 24 × 60 × 60 × 1000 = 86,400,000 ms; setInexactRepeating lets the
            // system shift delivery, so the rebuild may come somewhat after midnight.
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, triggerAtTime, repeatTime, alarmIntent);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建定时任务列表
     * 目前主要是获取当天的提醒时间
     */
    private static void startCurrentDayScheduleTimer(Context context) {
        // The Runnable is invoked directly with run(), so all of this executes synchronously on
        // the caller's thread.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                List<SignRemindBean> signremindsData = SignRemindsDataGenerator.getSignremindsData();
                // filterScheduleLists returns null when no user is logged in, both reminders are
                // off, or there are no records; the size check below also covers an empty list.
                List<ScheduleBean> list = filterScheduleLists(signremindsData);

                //Intent会在AlarmManager缓存，并且Intent#filterEquals相等时会被认为是同一个Intent，
                //所以用type和时间区分不同的任务
                if (list != null && list.size() > 0) {
                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    synchronized (this) {
                        for (ScheduleBean scheduleBean : list) {
                            //type主要用来区分上下班任务
                            if (TextUtils.isEmpty(scheduleBean.getScheduleTime())) continue;
                            Intent intent = new Intent(context, TaskReceiver.class);
                            // TaskReceiver splits this value on "$" and takes the first part as
                            // the kind, so the kind and time together decide which notification is
                            // shown.
                            intent.setType(scheduleBean.getType() + "$" + scheduleBean.getScheduleTime());
                            // scheduleId must parse as an int because it becomes the request code;
                            // FLAG_UPDATE_CURRENT reuses a matching existing PendingIntent and
                            // updates it with this intent's data.
                            PendingIntent taskIntent = PendingIntent.getBroadcast(context, Integer.valueOf(scheduleBean.getScheduleId()), intent
                            ,PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                            //设置触发时间，只有将来的任务才会被添加到AlarmManager中
                            Calendar current = Calendar.getInstance();  //当前时间
                            Calendar calendar = (Calendar) current.clone(); //复制当前时间
                            //具体定时提醒时间
                            String scheduleTime = scheduleBean.getScheduleTime();
                            Date date = DateUtil.str2Date(scheduleTime, "yyyy-MM-dd HH:mm:ss");
                            // A time that cannot be parsed falls back to the current moment rather
                            // than a scheduled one.
                            if (date == null) {
                                calendar.setTime(new Date());
                            } else {
                                calendar.setTime(date);
                            }
                            // Only future times are registered: at 09:00, a reminder for 08:20 the
                            // same day is skipped, while one for 17:40 is added.
                            if (calendar.after(current)) {
                                // Without exact-alarm permission no alarm is set, yet the
                                // PendingIntent is still stored in the list and logged below.
                                if(AlarmTaskHelper.INSTANCE.hasAlarmPermissions())
                                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTime().getTime(), taskIntent);

                                // Stored in the shared static list so cancelScheduleTimer can
                                // cancel it later.
                                alarmIntentList.add(taskIntent);
                                String msg = "已添加定时提醒任务：id->" + scheduleBean.getScheduleId()+ "类型->:" + scheduleBean.getType() +"time->" + scheduleTime;
                                System.out.println(msg);
                                writeFile(context, msg);
                            }
                        }
                    }
                }
            }
        };
        runnable.run();
    }

    /**
     * Writes one line to taskLog.txt in the cache directory. A PrintWriter opened on a path
     * truncates the file, so only the latest message is kept. Any failure is printed and logged,
     * then swallowed.
     */
    private static void writeFile(Context context, String info) {
        String cachePath = getDiskCacheDir(context);
        String logPath = cachePath + "/taskLog.txt";
        Log.v(TAG, logPath);
        try {
            File file = new File(cachePath);
            file.mkdirs();
            file = new File(logPath);
            if (!file.exists()) {
                file.createNewFile();
            }
            PrintWriter out = new PrintWriter(logPath, "UTF-8");
            out.println(info);
            out.close();
            Log.v(TAG, "writeFile success");
        } catch (Exception e) {
            e.printStackTrace();
            Log.v(TAG, "writeFile fail");
        }
    }

    /**
     * Both branches return the app's internal cache directory, so the result does not depend on
     * the external storage state.
     */
    public static String getDiskCacheDir(Context context) {
        String cachePath;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            //外部存储可用
            cachePath = context.getCacheDir().getPath();
        } else {
            //外部存储不可用
            cachePath = context.getCacheDir().getPath();
        }
        return cachePath;
    }

    /**
     * @descr: 过滤出满足条件的上下班时间任务列表，从SP内配置中获取用户配置的上下班提醒
     * @return: null为不需要创建定时提醒的任务
     */
    private static List<ScheduleBean> filterScheduleLists(List<SignRemindBean> signremindsData) {
        // Null or empty input leaves this null, so the caller sees the same null as when both
        // reminders are off.
        List<ScheduleBean> scheduleList = null;
        String prefix = "";
        try {
            // Preferences are stored per user: the logged-in user's info ID followed by
            // "sp_work_remind" names the preference set. If the login record or its JSON is
            // missing, prefix stays empty and the method returns null.
            prefix = AccountInfo.Companion.fromJSON(new JSONObject(UserInfoDB.getLastLoginInfo().getAccountInfoStr())).getUserInfoID() + "sp_work_remind";
        } catch (JSONException | UserInfoMissingException e) {
            e.printStackTrace();
        }
        if (prefix.equals("")) return null;
        //单独判断上下班开关
        int onEnabled = SPUtils.getInt(ApplicationContext.Companion.getContext(), prefix, "sp_on_work", 1);//默认开启上班提醒
        int offEnabled = SPUtils.getInt(ApplicationContext.Companion.getContext(), prefix, "sp_off_work", 1);//默认开启下班提醒
        // Offsets are minute counts stored as strings and parsed with Integer.valueOf in
        // generateTimebyInterval.
        String onWorkTime = SPUtils.getString(ApplicationContext.Companion.getContext(), prefix, "sp_remind_early_time", "10");//若用户没有手动设置，默认提前10分钟
        String offWorkTime = SPUtils.getString(ApplicationContext.Companion.getContext(), prefix, "sp_remind_delay_time", "10");//若用户没有手动设置，默认延迟10分钟
        //如果上下班都未开启，return null
        if ((onEnabled | offEnabled) == 0) return null;
        //将提醒信息转换为scheduleList
        if (signremindsData != null && signremindsData.size() > 0) {
            scheduleList = new ArrayList<>();
            for (SignRemindBean signRemindBean : signremindsData) {
                // Each record yields up to two beans, one per enabled switch: a record with id 5
                // and both switches on gives "work" with id 5 and "offwork" with id 6.
                int id = signRemindBean.getId();
                //上班时间提醒：
                if(onEnabled == 1){
                    ScheduleBean beanToStart = new ScheduleBean();
                    beanToStart.setType("work");
                    beanToStart.setScheduleId(String.valueOf(id));
                    // With the default offset "10", a signdatetime of 08:30:00 gives a reminder at
                    // 08:20:00, and a signoffdatetime of 17:30:00 gives 17:40:00 on the same day.
                    beanToStart.setScheduleTime(generateTimebyInterval(signRemindBean.getSigndatetime(), onWorkTime, 0));//0表示提前
                    scheduleList.add(beanToStart);
                }
                //下班时间提醒:
                if (offEnabled == 1) {
                    ScheduleBean beanToEndTest = new ScheduleBean();
                    beanToEndTest.setType("offwork");
                    beanToEndTest.setScheduleId(String.valueOf(id + 1));
                    beanToEndTest.setScheduleTime(generateTimebyInterval(signRemindBean.getSignoffdatetime(), offWorkTime, 1));//1表示延迟
                    scheduleList.add(beanToEndTest);
                }
            }
        }
        return scheduleList;
    }

    /**
     * @descr: 取消指定的闹铃
     */
    private static void cancelTimer(Context context, PendingIntent intent1) {
        // A null PendingIntent, such as the daily alarm when timerExecution threw before creating
        // it, is skipped.
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (intent1 != null) {
            alarmManager.cancel(intent1);
        }
    }

    /**
     * @descr: 清除掉所有已添加的定时提醒任务
     */
    private static void cancelScheduleTimer(Context context) {
        // Runs synchronously like the start method. It cancels every saved reminder PendingIntent
        // and then clears the list, so the next build starts from an empty list.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                synchronized (this) {
                    if (alarmIntentList != null) {
                        Log.d(TAG, "need to clean size: " + alarmIntentList.size());
                        for (PendingIntent pendingIntent : alarmIntentList) {
                            cancelTimer(context, pendingIntent);
                        }
                    }
                    alarmIntentList.clear();
                }
            }
        };
        runnable.run();
    }

    /**
     * Handles the daily alarm. The cancel must come before the rebuild because starting only adds
     * to the shared list; without it, earlier reminders would stay registered and the list would
     * keep growing.
     */
    public static class MainTaskReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "Main task alarmManager worked,and receiver work well");
            //每日一次的闹铃，之后会自动执行，不需要重复set
            //清理已创建的定时任务后重新创建当天的任务
            cancelScheduleTimer(context);
            startCurrentDayScheduleTimer(context);
        }
    }


    /**
     * 根据已有时间和间隔时间来算出新的提前（延后）时间
     *
     * @param baseTime       已有时间
     * @param expiredMinutes 差值（分钟）
     * @param type           0 为提前，1为延后
     * @return
     */
    private static String generateTimebyInterval(String baseTime, String expiredMinutes, int type) {
        // Converts baseTime to a millisecond stamp, shifts it by expiredMinutes × 60,000 ms
        // (backwards for type 0, forwards for any other type) and formats it back. Example:
        // 08:30:00 with "10" and type 0 subtracts 600,000 ms to give 08:20:00. A ParseException
        // from the DateUtil calls yields null, and the scheduler then skips that bean because its
        // time is empty.
        try {
            long beanTimeStamp = DateUtil.date2Stamp(baseTime, "yyyy-MM-dd HH:mm:ss");
            long delayStamp = 1000 * 60 * Integer.valueOf(expiredMinutes);
            long targetTimeStamp = 0;
            if (type == 0) {
                targetTimeStamp = beanTimeStamp - delayStamp;
            } else {
                targetTimeStamp = beanTimeStamp + delayStamp;
            }
            return DateUtil.paseStamp2Date(String.valueOf(targetTimeStamp), "yyyy-MM-dd HH:mm:ss");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }
}
