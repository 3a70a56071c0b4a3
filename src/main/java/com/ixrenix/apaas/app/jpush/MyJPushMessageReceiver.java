/*
 * Receives JPush SDK callbacks as a JPushMessageService subclass. Every override passes the event
 * to the superclass first, and only the connection and registration callbacks add a debug log
 * line.
 */
package com.ixrenix.apaas.app.jpush;

import android.content.Context;
import android.util.Log;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageService;

public class MyJPushMessageReceiver extends JPushMessageService {
    private static final String TAG = "com.ixrenix.apaas.app.jpush.MyJPushMessageReceiver";

    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        super.onMessage(context, customMessage);
    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage) {
        super.onNotifyMessageOpened(context, notificationMessage);
    }

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage notificationMessage) {
        super.onNotifyMessageArrived(context, notificationMessage);
    }

    @Override
    public void onConnected(Context context, boolean connected) {
        super.onConnected(context, connected);
        // Logs through android.util.Log directly, so Logger's switch does not silence it, and the
        // connected flag itself is not logged.
        Log.d(TAG, "onConnected");
    }

    @Override
    public void onRegister(Context context, String registrationId) {
        super.onRegister(context, registrationId);
        // Only the event name is logged, not the registration ID.
        Log.d(TAG, "onRegister");
    }
}
