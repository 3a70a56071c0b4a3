/*
 * Receives the reminder alarms and turns each into a notification. The intent type carries
 * "kind$time": "work" shows the sign-in text, and any other kind shows the sign-off text, both
 * under the shared reminder title. Tapping the notification opens an activity looked up by class
 * name at runtime.
 */
package com.ixrenix.quarora.attendance.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.ixrenix.apaas.engine.util.NotiUtil;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.smartsfa.R;

public class TaskReceiver extends BroadcastReceiver {

    private static final String TAG = "TaskReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        //主要是上下班提醒
        //通过type获取创建alarmManager的时候设置的任务类型和时间
        String typeAndtimeStr = intent.getType();
        // A non-empty type must contain "$", because the log line reads split[1].
        if(TextUtils.isEmpty(typeAndtimeStr)) return;
        String[] split = typeAndtimeStr.split("\\$");
        Log.v("TaskReceiver", "定时任务接收响应通知->Time：" + split[1]);
        if (split[0].equals("work")) {
            // Sign-in uses base id 100 and every other kind uses 101. Since notify adds 10, each
            // kind has one fixed id (110 or 111), and a newer reminder of that kind replaces the
            // one still shown.
            showMessageNotification(context, 100, MultiLanguageKt.translate(context.getResources().getString(R.string.sign_up_remind_content)), MultiLanguageKt.translate(context.getResources().getString(R.string.sign_remind_title)));
        } else {
            showMessageNotification(context, 101, MultiLanguageKt.translate(context.getResources().getString(R.string.sign_out_remind_content)), MultiLanguageKt.translate(context.getResources().getString(R.string.sign_remind_title)));
        }
    }

    private void showMessageNotification(Context context, int id, String content, String title) {
        PendingIntent pendingIntent;
        try {
            // The activity class is loaded by name; if it cannot be found, ClassNotFoundException
            // is caught and no notification is shown.
            Intent intent = new Intent(context, Class.forName("com.ixrenix.quarora.apaas.ui.ViewPagerIndicatorActivity"));
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context,
                    NotiUtil.Companion.createNotiID(context, "com.ixrenix.apaas", "AttendanceNotify"))
                    .setSmallIcon(com.ixrenix.apaas.vm.R.drawable.ic_noti_small)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                            com.ixrenix.apaas.vm.R.mipmap.ic_launcher)).setContentTitle(title).setContentText(content).setContentIntent(pendingIntent);

            mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
            // The pattern alternates off and on durations in milliseconds: start at once, vibrate
            // 1 s, pause 1 s, then vibrate 0.5 s.
            long[] vibrate = new long[]{0, 1000, 1000, 500};
            mBuilder.setVibrate(vibrate);
            mBuilder.setTicker(content);
            mBuilder.setAutoCancel(true);
            Notification notification = mBuilder.build();
            mNotificationManager.notify(id + 10, notification);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

}
