/*
 * Holds a static list of pending alarm intents and can cancel each one through AlarmManager, then
 * empty the list. The broadcast handler does nothing with the intents it receives.
 */
package com.ixrenix.apaas.engine.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class EngineTaskReceiver extends BroadcastReceiver {
    private final static  String TAG = "EngineTaskReceiver";

    /**
     * Shared by every receiver instance because it is static; only cancelScheduleTimer reads or
     * clears it.
     */
    private static List<PendingIntent> alarmIntentList = new ArrayList<>();

    //取消所有已登记的定时任务并清空列表
    private static void cancelScheduleTimer(Context context) {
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
        // The runnable is run directly on the calling thread, so all alarms are cancelled before
        // this method returns.
        runnable.run();
    }

    private static void cancelTimer(Context context, PendingIntent pIntent) {
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // A null entry in the list is skipped instead of being passed to AlarmManager.
        if (pIntent != null) {
            alarm.cancel(pIntent);
        }
    }

    @Override public void onReceive(Context context, Intent intent) {
    }
}
