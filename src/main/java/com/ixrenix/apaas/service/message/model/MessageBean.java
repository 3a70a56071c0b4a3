package com.ixrenix.apaas.service.message.model;

/**
 * A message ticket from the server (table MESSAGE_BEAN).
 */
public class MessageBean {
    Long id;
    public String msgid;
    String title;
    String msgtitle;
    String msgtype;
    String senddatetime;
    String jsondata;
    String dispalytemplate;
    String icon;

    public MessageBean() {
    }

    public MessageBean(Long id, String msgid, String title, String msgtitle, String msgtype, String senddatetime, String jsondata, String dispalytemplate, String icon) {
        this.id = id;
        this.msgid = msgid;
        this.title = title;
        this.msgtitle = msgtitle;
        this.msgtype = msgtype;
        this.senddatetime = senddatetime;
        this.jsondata = jsondata;
        this.dispalytemplate = dispalytemplate;
        this.icon = icon;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMsgtitle() {
        return msgtitle;
    }

    public void setMsgtitle(String msgtitle) {
        this.msgtitle = msgtitle;
    }

    public String getMsgtype() {
        return msgtype;
    }

    public void setMsgtype(String msgtype) {
        this.msgtype = msgtype;
    }

    public String getSenddatetime() {
        return senddatetime;
    }

    public void setSenddatetime(String senddatetime) {
        this.senddatetime = senddatetime;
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

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
