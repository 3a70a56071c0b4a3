package com.ixrenix.apaas.sendqueue;

/**
 * One queued submission (greenDAO entity of table SEND_QUEUE_BEAN, see SendQueueBeanDao).
 */
public class SendQueueBean {
    private String queueid;
    private String title;
    private String content;
    private long sendtime;
    private long sendSuccessTime;
    private int status;
    private long priority;
    private String modelClazz;

    public SendQueueBean(String queueid, String title, String content, long sendtime, long sendSuccessTime, int status, long priority, String modelClazz) {
        this.queueid = queueid;
        this.title = title;
        this.content = content;
        this.sendtime = sendtime;
        this.sendSuccessTime = sendSuccessTime;
        this.status = status;
        this.priority = priority;
        this.modelClazz = modelClazz;
    }

    public SendQueueBean() {
    }

    public String getQueueid() {
        return queueid;
    }

    public void setQueueid(String queueid) {
        this.queueid = queueid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getSendtime() {
        return sendtime;
    }

    public void setSendtime(long sendtime) {
        this.sendtime = sendtime;
    }

    public long getSendSuccessTime() {
        return sendSuccessTime;
    }

    public void setSendSuccessTime(long sendSuccessTime) {
        this.sendSuccessTime = sendSuccessTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getPriority() {
        return priority;
    }

    public void setPriority(long priority) {
        this.priority = priority;
    }

    public String getModelClazz() {
        return modelClazz;
    }

    public void setModelClazz(String modelClazz) {
        this.modelClazz = modelClazz;
    }
}
