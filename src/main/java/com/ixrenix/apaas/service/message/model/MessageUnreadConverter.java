package com.ixrenix.apaas.service.message.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Makes the read-state rows for fetched message tickets.
 */
public class MessageUnreadConverter {

    /**
     * readMap holds the server's isread per msgid; a message missing from it stays unread.
     */
    public static List<MessageUnreadBean> convertMsgIntoMsgUnreads(List<MessageBean> messages, Map<String, Integer> readMap) {
        List<MessageUnreadBean> result = new ArrayList<>();
        for (MessageBean message : messages) {
            MessageUnreadBean bean = convertMsgIntoMsgUnread(message);
            Integer isread = readMap == null ? null : readMap.get(message.msgid);
            bean.isread = isread == null ? 0 : isread;
            result.add(bean);
        }
        return result;
    }

    public static MessageUnreadBean convertMsgIntoMsgUnread(MessageBean message) {
        return new MessageUnreadBean(message.msgid, 0);
    }
}
