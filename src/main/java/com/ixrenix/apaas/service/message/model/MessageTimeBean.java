package com.ixrenix.apaas.service.message.model;

/**
 * The time of the last message sync (table MESSAGE_TIME_BEAN, one row under tid 10000).
 */
public class MessageTimeBean {
    String tid = "10000";
    public String updatetime;

    public MessageTimeBean() {
    }

    public MessageTimeBean(String tid, String updatetime) {
        this.tid = tid;
        this.updatetime = updatetime;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }
}
