/*
 * Gson model of one step in an approval's flow history. It records the task and activity, who
 * handled it and their post, the chosen option, comments and handling time, plus nested Review and
 * Attachments lists. Values arrive as raw strings from af_-prefixed keys, and copySend and
 * attachments are the only fields with setters.
 */
package com.ixrenix.apaas.engine.newapproval.model.detail;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 流转过程
 */
public class ProcessTraces {

    @SerializedName("af_taskid")
    private String taskId;

    @SerializedName("af_taskcategory")
    private String taskCategory;

    @SerializedName("af_actid")
    private String actId;

    @SerializedName("af_actname")
    private String actName;

    @SerializedName("af_acttype")
    private String actType;

    @SerializedName("af_orgname")
    private String orgName;

    @SerializedName("af_postname")
    private String postName;

    @SerializedName("af_assigneecode")
    private String assigneeCode;

    @SerializedName("af_assignee")
    private String assignee;

    @SerializedName("af_phonenumber")
    private String phoneNumber;

    /**
     * choice holds the option id and choiceName its label, the same key pair that Choice uses for
     * the options offered at a step.
     */
    @SerializedName("af_choice")
    private String choice;

    @SerializedName("af_choicename")
    private String choiceName;

    @SerializedName("af_comments")
    private String comments;

    /**
     * handleTime is kept as the raw string; no parsing or formatting happens here.
     */
    @SerializedName("af_handletime")
    private String handleTime;

    @SerializedName("af_group")
    private String group;

    @SerializedName("af_completereason")
    private String completeReason;

    @SerializedName("af_refpostname")
    private String refPostName;

    /**
     * Both lists stay null, not empty, when their key is absent, and the getters hand back the
     * same list instance.
     */
    @SerializedName("af_reviews")
    private ArrayList<Review> reviews;

    @SerializedName("af_copysend")
    private String copySend;

    @SerializedName("af_attachments")
    private ArrayList<Attachments> attachments;

    public String getPostName() {
        return postName;
    }

    public String getActId() {
        return actId;
    }

    public String getActName() {
        return actName;
    }

    public String getAssigneeCode() {
        return assigneeCode;
    }

    public String getAssignee() {
        return assignee;
    }

    public String getHandleTime() {
        return handleTime;
    }

    public String getComments() {
        return comments;
    }

    public String getChoice() {
        return choice;
    }

    public String getChoiceName() {
        return choiceName;
    }

    public ArrayList<Review> getReviews() {
        return reviews;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getGroup() {
        return group;
    }

    public String getTaskCategory() {
        return taskCategory;
    }

    public String getCopySend() {
        return copySend;
    }

    public void setCopySend(String copySend) {
        this.copySend = copySend;
    }

    public ArrayList<Attachments> getAttachments() {
        return attachments;
    }

    /**
     * Replaces the whole attachment list with the caller's instance; no copy is made.
     */
    public void setAttachments(ArrayList<Attachments> attachments) {
        this.attachments = attachments;
    }

    public String getCompleteReason() {
        return completeReason;
    }
}
