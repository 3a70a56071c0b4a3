/*
 * Models a message-list entry for type 3101 with the same translated title as WorkMessage but its
 * own icon. It finds the newest stored message for its types and opens messages through the
 * MessageLink class registered for each message's type.
 */
package com.ixrenix.apaas.engine.message.approval;

import android.content.Context;

import com.ixrenix.apaas.engine.message.R;
import com.ixrenix.apaas.engine.message.customermessage.MessageDisplayRegister;
import com.ixrenix.apaas.engine.message.customermessage.MessageLink;
import com.ixrenix.apaas.engine.message.customermessage.MessageLinkNotFoundException;
import com.ixrenix.apaas.engine.message.model.AbstractMessageListModel;
import com.ixrenix.apaas.service.message.MessageService;
import com.ixrenix.apaas.service.message.model.MessageBean;
import com.ixrenix.apaas.utils.MultiLanguageKt;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class StoreApplyMessage extends AbstractMessageListModel {
    /**
     * Type 3101 is also listed in WorkMessage.msgTypes, so both entries query the message service
     * for it.
     */
    public static String[] msgTypes = {"3101"};
    private final static String msg = "3101";

    public StoreApplyMessage() {
        super(MultiLanguageKt.translate("工作消息"));
        setResourse(R.drawable.img_message_announce);
    }

    /**
     * A type with no registered link class throws MessageLinkNotFoundException inside the try, so
     * it ends like any other failure: a printed stack trace and no navigation.
     */
    @Override
    public void showDetail(Context context, String type, Map<String, Object> data) {
        try {
            Class<? extends MessageLink> cls = MessageDisplayRegister.INSTANCE.getMessageLinkClass(type);
            if (cls == null) {
                throw new MessageLinkNotFoundException(type);
            }

            MessageLink link = cls.newInstance();
            link.link(context, type, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public List<String> initMessageTypes() {
        return Arrays.asList(msgTypes);
    }

    @Override
    public MessageBean getLastMessage() {
        return MessageService.Msg.INSTANCE.findLastMessage(getMessageTypes());
    }
}
