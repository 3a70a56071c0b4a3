/*
 * Handles JPush broadcasts. Each intent's extras are logged, then searched for a msgid in the
 * EXTRA JSON, and a msgid starts a message-ticket fetch through MessageService before the action
 * is dispatched. A registration saves the registration ID through DeviceUtil. An opened
 * notification starts an activity chosen by the notification title. The other known actions are
 * only logged. printBundle and getMsgId each parse the same EXTRA string on their own, and one
 * catch in onReceive covers the whole sequence.
 */
package com.ixrenix.apaas.app.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.ixrenix.apaas.engine.message.approval.StorePerformanceMessage;
import com.ixrenix.apaas.engine.message.ui.MessageDetailActivity;
import com.ixrenix.apaas.service.message.MessageCallback;
import com.ixrenix.apaas.service.message.MessageService;
import com.ixrenix.quarora.apaas.ui.ViewPagerIndicatorActivity;
import com.ixrenix.quarora.util.DeviceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
    private static final String TAG = "JIGUANG-Example";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every exception is caught and logged. This includes the
        // NullPointerException from a null bundle when the intent has no extras, and it ends
        // handling of that broadcast.
        try {
            Bundle bundle = intent.getExtras();
            Logger.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));
            //收到自定义消息此处调用接口获取消息
            processCustomMessage(context, bundle);

            // processCustomMessage has already run for every action, so a msgid starts a ticket
            // fetch whether the broadcast is a registration, a message, a notification or an open.
            if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
                String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
                Logger.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);
                // Saves the ID as given; if the key is missing, getString returns null and that
                // null is passed on.
                DeviceUtil.saveJpushRegistrationID(regId);
            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
                Logger.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
                Logger.d(TAG, "[MyReceiver] 接收到推送下来的通知");
                // getInt returns 0 when the key is absent, so a notification without an ID logs 0.
                int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
                Logger.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
                Logger.d(TAG, "[MyReceiver] 用户点击打开了通知");
                // 跳转到消息页面
                Intent intent2 = null;
                // The null check comes first because bundle.get returns an Object. Only this exact
                // title opens MessageDetailActivity in store-message mode. Any other title, or no
                // title, opens ViewPagerIndicatorActivity with all of the original extras copied.
                if (bundle.get("cn.jpush.android.NOTIFICATION_CONTENT_TITLE") != null && bundle.get("cn.jpush.android.NOTIFICATION_CONTENT_TITLE").equals("终端表现智能推送")) {
                    intent2 = new Intent(context, MessageDetailActivity.class);
                    intent2.putExtra("type", "storemessage");
                    // The msgTypes array is wrapped in a new ArrayList because
                    // putStringArrayListExtra accepts only an ArrayList.
                    intent2.putStringArrayListExtra("messageType", new ArrayList<String>(Arrays.asList(StorePerformanceMessage.msgTypes)));
                } else {
                    intent2 = new Intent(context, ViewPagerIndicatorActivity.class);
                    intent2.putExtras(bundle);
                }
                // Needed because the activity is started from a receiver's Context rather than an
                // Activity, so it must open in a new task.
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent2);
            } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
                Logger.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));
            } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
                // Read from the intent rather than the bundle; it defaults to false when the extra
                // is absent.
                boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
                Logger.w(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
            } else {
                Logger.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
            }
        } catch (Exception e) {
            Logger.e(TAG, "[MyReceiver] onReceive failed: " + Log.getStackTraceString(e));
        }

    }

    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        // Builds one line per key. NOTIFICATION_ID and CONNECTION_CHANGE use their typed getters,
        // EXTRA expands to one line per inner JSON key, and every other key goes through
        // getString, which prints null when the value is not a String.
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals("cn.jpush.android.EXTRA")) {
                // An empty or missing EXTRA adds no line and only logs an info message.
                if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                    Logger.i(TAG, "This message has no Extra data");
                    continue;
                }

                try {
                    JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    Iterator<String> it = json.keys();

                    while (it.hasNext()) {
                        String myKey = it.next();
                        // For example, an EXTRA of {"msgid":"42"} adds the line
                        // key:cn.jpush.android.EXTRA, value: [msgid - 42].
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " + json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    // Malformed JSON drops only the EXTRA lines; lines for the other keys still
                    // appear.
                    Logger.e(TAG, "Get message extra JSON error!");
                }

            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    // 获得 msgId
    private static String getMsgId(Bundle bundle) {
        // Stays empty when EXTRA is missing, is empty, fails to parse or has no msgid key;
        // processCustomMessage then skips the fetch.
        String messageId = "";
        for (String key : bundle.keySet()) {
            if (key.equals("cn.jpush.android.EXTRA")) {
                if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                    continue;
                }

                try {
                    JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    Iterator<String> it = json.keys();

                    while (it.hasNext()) {
                        String myKey = it.next();
                        if ("msgid".equals(myKey)) {
                            // optString turns a numeric msgid such as 42 into the string "42".
                            messageId = json.optString(myKey);
                            Logger.d(TAG, "msgid"+":" + messageId);
                        }
                    }
                } catch (JSONException e) {
                    Logger.e(TAG, "Get getMsgId JSON error!");
                }

            }
        }
        return messageId;
    }

    /**
     * Fetches the message ticket only when getMsgId found a non-empty msgid. The completion
     * callback does nothing with its exception argument, so the outcome of the fetch does not
     * reach this receiver.
     */
    private void processCustomMessage(Context context, Bundle bundle) {
        String messageId = getMsgId(bundle);
        if (!TextUtils.isEmpty(messageId)) {
            MessageService.Companion.getMessageTicketById(context, messageId, new MessageCallback() {
                @Override
                public void completion(Exception e) {

                }
            });
        }
    }
}
