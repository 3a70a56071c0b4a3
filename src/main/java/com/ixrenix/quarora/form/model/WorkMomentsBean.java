/*
 * Describes a work-moments feed control. Three action codes are read from JSON and exposed through
 * getters and setters, and each event accessor fetches the event bound to one fixed trigger name
 * through getEventWithTrigger. The setters can replace the codes read at construction.
 */
package com.ixrenix.quarora.form.model;

import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.bean.ControlBean;
import com.ixrenix.apaas.base.component.bean.EventTriggerBean;

public class WorkMomentsBean extends ControlBean {
    private String deletecode;
    private String commentcode;
    private String deleterecordcode;

    public String getDeleterecordcode() {
        return deleterecordcode;
    }

    public void setDeleterecordcode(String deleterecordcode) {
        this.deleterecordcode = deleterecordcode;
    }

    public String getDeletecode() {
        return deletecode;
    }

    public void setDeletecode(String deletecode) {
        this.deletecode = deletecode;
    }

    public String getCommentcode() {
        return commentcode;
    }

    public void setCommentcode(String commentcode) {
        this.commentcode = commentcode;
    }
    public WorkMomentsBean(JsonObject jsonObject) {
        super(jsonObject);
        // Each code is read without a fallback, so what a missing key yields depends on
        // getJsonStr.
        deletecode = getJsonStr(jsonObject,"deletecode");
        commentcode = getJsonStr(jsonObject,"commentcode");
        deleterecordcode = getJsonStr(jsonObject,"deleterecordcode");
    }

    //用户数据加载完毕
    public EventTriggerBean getTabOnLoadEvent() {
        // The trigger name is "subonload", which differs from the method name; keep the two in
        // step if either changes.
        return getEventWithTrigger("subonload");
    }

    //工作圈收藏
    public EventTriggerBean getCollectEvent() {
        return getEventWithTrigger("collect");
    }

    //点赞取消点赞
    public EventTriggerBean getLikeEvent() {
        return getEventWithTrigger("like");
    }

    //删除发布
    public EventTriggerBean getDeleteEvent() {
        return getEventWithTrigger("delete");
    }

    //跳转到工作圈信息页面
    public EventTriggerBean getLinkToSettingEvent() {
        // The trigger name "linksetting" is the one to match in the JSON, not the method name.
        return getEventWithTrigger("linksetting");
    }

    //评论
    public EventTriggerBean getCommentEvent() {
        return getEventWithTrigger("comment");
    }

    //删除评论
    public EventTriggerBean getDeleteCommentEvent() {
        // "deletecomment" is a separate trigger from "delete"; getDeleteEvent and this method
        // never share an event.
        return getEventWithTrigger("deletecomment");
    }
}
