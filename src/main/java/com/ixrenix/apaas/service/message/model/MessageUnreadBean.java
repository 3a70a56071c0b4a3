package com.ixrenix.apaas.service.message.model;

/**
 * Whether a message has been read (table MESSAGE_UNREAD_BEAN: 1 read, 0 unread).
 */
public class MessageUnreadBean {
    public String msgid;
    int isread;

    public MessageUnreadBean() {
    }

    public MessageUnreadBean(String msgid, int isread) {
        this.msgid = msgid;
        this.isread = isread;
    }

    public String getMsgid() {
        return msgid;
    }

    public void setMsgid(String msgid) {
        this.msgid = msgid;
    }

    public int getIsread() {
        return isread;
    }

    public void setIsread(int isread) {
        this.isread = isread;
    }
}
