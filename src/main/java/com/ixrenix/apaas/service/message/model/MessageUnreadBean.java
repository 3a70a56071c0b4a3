package com.ixrenix.apaas.service.message.model;

/**
 * Read state of one message (isread 0 or 1).
 */
public class MessageUnreadBean {
    public String msgid;
    public String msgtype;
    public int isread;

    public MessageUnreadBean() {
    }

    public MessageUnreadBean(String msgid, String msgtype, int isread) {
        this.msgid = msgid;
        this.msgtype = msgtype;
        this.isread = isread;
    }

    public String getMsgid() {
        return msgid;
    }

    public void setMsgid(String msgid) {
        this.msgid = msgid;
    }

    public String getMsgtype() {
        return msgtype;
    }

    public void setMsgtype(String msgtype) {
        this.msgtype = msgtype;
    }

    public int getIsread() {
        return isread;
    }

    public void setIsread(int isread) {
        this.isread = isread;
    }
}
