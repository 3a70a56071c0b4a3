/*
 * Holds one process entry as Gson reads it from a list response, mapping each field to its JSON
 * key through SerializedName. Every value, including times, status text and flags such as
 * af_isfallback and af_urge, is kept as the raw String sent, with no parsing or checks here. Gson
 * sets fields directly, so most fields only have getters; urge, businessKey, categoryCode and
 * categoryName also have setters so callers can replace them after parsing. A key absent from the
 * JSON leaves its field null.
 */
package com.ixrenix.apaas.engine.newapproval.model.existprocess;

import com.google.gson.annotations.SerializedName;

public class ProcessItem {
    /**
     * Stays a string; no boolean conversion happens, so callers compare the text themselves.
     */
    @SerializedName("af_isfallback")
    private String isFallback;
    /**
     * The three form keys have no af_ prefix, unlike every other key in this class.
     */
    @SerializedName("formtype")
    private String formtype;
    @SerializedName("formcode")
    private String formcode;
    @SerializedName("formtitle")
    private String formtitle;
    /**
     * defineId, defineKey and defineName come from separate keys and are not checked against each
     * other.
     */
    @SerializedName("af_processdefineid")
    private String defineId;
    @SerializedName("af_processinstanceid")
    private String instanceId;
    @SerializedName("af_processinstancename")
    private String instanceName;
    @SerializedName("af_processdefinekey")
    private String defineKey;
    @SerializedName("af_processdefinename")
    private String defineName;
    /**
     * taskId, taskKey and taskName are read from separate keys; each is null when its key is
     * missing.
     */
    @SerializedName("af_taskid")
    private String taskId;
    @SerializedName("af_taskkey")
    private String taskKey;
    @SerializedName("af_taskname")
    private String taskName;
    /**
     * createTime, applyTime and endTime are unparsed strings, so format and time zone are left to
     * the caller.
     */
    @SerializedName("af_createtime")
    private String createTime;
    @SerializedName("af_assigned")
    private String assigned;
    @SerializedName("af_applyusercode")
    private String applyUserCode;
    @SerializedName("af_applyusername")
    private String applyUserName;
    @SerializedName("af_applytime")
    private String applyTime;
    @SerializedName("af_statusname")
    private String statusName;
    @SerializedName("af_endtime")
    private String endTime;
    @SerializedName("af_operator")
    private String operator;
    /**
     * taskStatus and statusName are separate raw strings; nothing here maps one to the other.
     */
    @SerializedName("af_taskstatus")
    private String taskStatus;
    @SerializedName("af_taskownername")
    private String taskOwnerName;
    @SerializedName("af_urge")
    private String urge;
    @SerializedName("af_businesskey")
    private String businessKey;
    @SerializedName("af_categorycode")
    private String categoryCode;
    @SerializedName("af_categoryname")
    private String categoryName;

    public String getIsFallback() {
        return isFallback;
    }

    public String getFormtype() {
        return formtype;
    }

    public String getFormcode() {
        return formcode;
    }

    public String getFormtitle() {
        return formtitle;
    }

    public String getDefineId() {
        return defineId;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public String getInstanceName() {
        return instanceName;
    }

    public String getDefineKey() {
        return defineKey;
    }

    public String getDefineName() {
        return defineName;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getTaskKey() {
        return taskKey;
    }

    public String getTaskName() {
        return taskName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getAssigned() {
        return assigned;
    }

    public String getApplyUserCode() {
        return applyUserCode;
    }

    public String getApplyUserName() {
        return applyUserName;
    }

    public String getApplyTime() {
        return applyTime;
    }

    public String getStatusName() {
        return statusName;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getOperator() {
        return operator;
    }

    public String getTaskStatus() {
        return taskStatus;
    }

    public String getTaskOwnerName() {
        return taskOwnerName;
    }

    public String getUrge() {
        return urge;
    }

    /**
     * Overwrites the parsed value; Gson does not call setters, so this only runs from caller code.
     */
    public void setUrge(String urge) {
        this.urge = urge;
    }

    public String getBusinessKey() {
        return businessKey;
    }

    public void setBusinessKey(String businessKey) {
        this.businessKey = businessKey;
    }

    public String getCategoryCode() {
        return categoryCode;
    }

    public void setCategoryCode(String categoryCode) {
        this.categoryCode = categoryCode;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }
}
