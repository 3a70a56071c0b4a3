/*
 * Models the message-list entry for message type 2000: the constructor fixes its title, icon and a
 * show-detail delegate, getLastMessage fetches the newest stored message of its types, and
 * hasUpdateMessage compares a version code in that message's JSON with the installed app's version
 * code. The delegate and hasUpdateMessage both start from getLastMessage, so with no stored
 * message neither does anything beyond returning.
 */
package com.ixrenix.apaas.engine.message.approval;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.jayway.jsonpath.JsonPath;
import com.ixrenix.apaas.engine.message.R;
import com.ixrenix.apaas.engine.message.customermessage.MessageDisplayRegister;
import com.ixrenix.apaas.engine.message.customermessage.MessageLink;
import com.ixrenix.apaas.engine.message.customermessage.MessageLinkNotFoundException;
import com.ixrenix.apaas.engine.message.model.AbstractMessageListModel;
import com.ixrenix.apaas.service.message.MessageService;
import com.ixrenix.apaas.service.message.MessageUnReadCenter;
import com.ixrenix.apaas.service.message.model.MessageBean;
import com.ixrenix.apaas.utils.ApplicationContext;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppUpdateMessage extends AbstractMessageListModel {
    public static String[] msgTypes = {"2000"};

    public AppUpdateMessage() {
        super("新版本提示");
        setResourse(R.drawable.messagelistupdate);
        // On tap the newest message is passed under the key "message" to the link class registered
        // for the first type. Unread messages are cleared only after link returns, because any
        // failure, including a missing registration, jumps to the catch and is only printed.
        setOnShowDetailDelegate(new ShowDetailDelegate() {
            @Override
            public void onShow(Context context) {

                MessageBean messageBean = getLastMessage();
                if (messageBean == null) {
                    return;
                }
                Map<String, Object> data = new HashMap<>();
                data.put("message", messageBean);
                String msgType = msgTypes[0];
                try {
                    Class<? extends MessageLink> cls = MessageDisplayRegister.INSTANCE.getMessageLinkClass(msgType);
                    if (cls == null) {
                        throw new MessageLinkNotFoundException(msgType);
                    }

                    MessageLink link = cls.newInstance();
                    link.link(context, msgType, data);
                    MessageUnReadCenter.INSTANCE.clearUnreadMessage(msgTypes);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * True only when "$.versions.android" holds a string that parses to a larger int than the
     * installed code, e.g. "42" against 41. A numeric JSON value fails the String cast and, like
     * bad JSON or a non-number, yields false.
     */
    public boolean hasUpdateMessage() {

        MessageBean bean = getLastMessage();
        if (bean != null) {
            String jsondata = bean.getJsondata();
            try {
                Object result = JsonPath.read(jsondata, "$.versions.android");
                int newVersionCode = Integer.valueOf((String) result);
                int currentVersionCode = getVersionCode();
                return newVersionCode > currentVersionCode;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    @Override
    public List<String> initMessageTypes() {
        return Arrays.asList(msgTypes);
    }

    @Override
    public MessageBean getLastMessage() {
        return MessageService.Msg.INSTANCE.findLastMessage(getMessageTypes());
    }

    @Override
    public void showDetail(Context context, String msgType, Map<String, Object> message) {

    }

    /**
     * Falls back to 0 if the package lookup fails, so any positive advertised code then counts as
     * newer.
     */
    private int getVersionCode() {

        Context ctx = ApplicationContext.Companion.getContext();
        int currentVersionCode = 0;
        try {
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            currentVersionCode = pi.versionCode;
            return currentVersionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return currentVersionCode;
    }
}
