// Stand-in for JPush cn.jpush.android.api.NotificationMessage.
package cn.jpush.android.api;

public class NotificationMessage {
    public String msgId;
}
