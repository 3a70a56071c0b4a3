// Stand-in for JPush cn.jpush.android.service.JPushMessageService: the push callbacks, never called
// here since no push service runs.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.NotificationMessage;

public class JPushMessageService extends Service {
    @Override
    public IBinder onBind(Intent intent) { return null; }

    public void onMessage(Context context, CustomMessage message) { }

    public void onNotifyMessageOpened(Context context, NotificationMessage message) { }

    public void onNotifyMessageArrived(Context context, NotificationMessage message) { }

    public void onConnected(Context context, boolean connected) { }

    public void onRegister(Context context, String registrationId) { }
}
