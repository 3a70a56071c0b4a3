package com.ixrenix.apaas.service.message.model;

/**
 * A message ticket from the message server (table MESSAGE_BEAN); Gson fills it from msgTickets.
 */
public class MessageBean {
    public Long id;
    public String msgid;
    public String msgtype;
    public String msgtitle;
    public String msgcontent;
    public String jsondata;
    public String dispalytemplate;
    public String senddatetime;
    public String sender;
    public String receiver;
    public String tenantcode;

    public MessageBean() {
    }

    public MessageBean(Long id, String msgid, String msgtype, String msgtitle, String msgcontent, String jsondata, String dispalytemplate, String senddatetime, String sender, String receiver, String tenantcode) {
        this.id = id;
        this.msgid = msgid;
        this.msgtype = msgtype;
        this.msgtitle = msgtitle;
        this.msgcontent = msgcontent;
        this.jsondata = jsondata;
        this.dispalytemplate = dispalytemplate;
        this.senddatetime = senddatetime;
        this.sender = sender;
        this.receiver = receiver;
        this.tenantcode = tenantcode;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    public String getMsgtitle() {
        return msgtitle;
    }

    public void setMsgtitle(String msgtitle) {
        this.msgtitle = msgtitle;
    }

    public String getMsgcontent() {
        return msgcontent;
    }

    public void setMsgcontent(String msgcontent) {
        this.msgcontent = msgcontent;
    }

    public String getJsondata() {
        return jsondata;
    }

    public void setJsondata(String jsondata) {
        this.jsondata = jsondata;
    }

    public String getDispalytemplate() {
        return dispalytemplate;
    }

    public void setDispalytemplate(String dispalytemplate) {
        this.dispalytemplate = dispalytemplate;
    }

    public String getSenddatetime() {
        return senddatetime;
    }

    public void setSenddatetime(String senddatetime) {
        this.senddatetime = senddatetime;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getTenantcode() {
        return tenantcode;
    }

    public void setTenantcode(String tenantcode) {
        this.tenantcode = tenantcode;
    }
}
