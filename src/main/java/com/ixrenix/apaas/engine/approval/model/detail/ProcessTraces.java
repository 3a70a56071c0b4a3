/*
 * One step of a process trace, read by Gson. It holds the activity id and name, the assignee with
 * their code and post name, and when the step was handled. It also holds the comments and the
 * choice taken, as an id and a display name. Every field is a string, including the handle time,
 * and stays null when its key is missing.
 */
package com.ixrenix.apaas.engine.approval.model.detail;

import com.google.gson.annotations.SerializedName;

public class ProcessTraces {

    @SerializedName("af_actid")
    private String actId;

    @SerializedName("af_actname")
    private String actName;

    @SerializedName("af_assignee")
    private String assignee;

    @SerializedName("af_assigneecode")
    private String assigneeCode;

    @SerializedName("af_handletime")
    private String handleTime;

    @SerializedName("af_postname")
    private String postName;

    @SerializedName("af_comments")
    private String comments;

    @SerializedName("af_choice")
    private String choice;

    @SerializedName("af_choicename")
    private String choiceName;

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
}
