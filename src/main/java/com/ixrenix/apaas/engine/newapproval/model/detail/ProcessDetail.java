/*
 * Gson model of an approval-detail response. It carries the identifiers and names of the process
 * definition, instance and current task, along with handling and end flags and the status. It also
 * holds the available Choice list, the task's UiConfig and the ProcessTraces history. Fields
 * missing from the JSON stay null, and only status and statusName can be changed after parsing.
 */
package com.ixrenix.apaas.engine.newapproval.model.detail;

import com.google.gson.annotations.SerializedName;
import com.ixrenix.apaas.engine.newapproval.model.startupinfo.Actions;
import com.ixrenix.apaas.engine.newapproval.model.startupinfo.UiConfig;

import java.util.ArrayList;

/**
 * 审批详情获取结果
 */
public class ProcessDetail {

    @SerializedName("af_processdefineid")
    private String processDefineId;

    @SerializedName("af_processdefinekey")
    private String processDefineKey;

    @SerializedName("af_processdefinename")
    private String processDefineName;

    @SerializedName("af_processinstanceid")
    private String processInstanceId;

    @SerializedName("af_processinstancename")
    private String processInstanceName;

    @SerializedName("af_taskid")
    private String taskId;

    @SerializedName("af_taskkey")
    private String taskKey;

    @SerializedName("af_taskname")
    private String taskName;

    @SerializedName("af_createtime")
    private String createTime;

    /**
     * Boolean wrappers, unlike boolean, stay null when the key is absent, so unboxing them
     * directly in a condition can throw NullPointerException.
     */
    @SerializedName("af_hashandle")
    private Boolean hasHandle;

    @SerializedName("af_hasend")
    private Boolean hasEnd;

    @SerializedName("af_businesskey")
    private String businessKey;

    /**
     * The list getters return these fields themselves, so a caller that edits the list changes
     * this object.
     */
    @SerializedName("af_choices")
    private ArrayList<Choice> choices;

    @SerializedName("af_taskuiconfig")
    private UiConfig taskUiConfig;

    @SerializedName("af_processtraces")
    private ArrayList<ProcessTraces> processTraces;

    @SerializedName("af_status")
    private String status;

    @SerializedName("af_statusname")
    private String statusName;

    /**
     * Read by isJoinNode; like the other Boolean flags it may be null.
     */
    @SerializedName("af_jointnode")
    private Boolean joinNode;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public UiConfig getTaskUiConfig() {
        return taskUiConfig;
    }

    public ArrayList<Choice> getChoices() {
        return choices;
    }

    public String getProcessDefineId() {
        return processDefineId;
    }

    public String getProcessDefineKey() {
        return processDefineKey;
    }

    /**
     * Forwards to taskUiConfig, so it needs af_taskuiconfig present in the response; with that key
     * absent the call throws NullPointerException.
     */
    public Actions getActions(){
        return taskUiConfig.getActions();
    }

    public String getProcessDefineName() {
        return processDefineName;
    }

    public String getProcessInstanceId() {
        return processInstanceId;
    }

    public String getProcessInstanceName() {
        return processInstanceName;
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

    public Boolean getHasHandle() {
        return hasHandle;
    }

    public Boolean getHasEnd() {
        return hasEnd;
    }

    public String getBusinessKey() {
        return businessKey;
    }

    public Boolean isJoinNode() {
        return joinNode;
    }

    public ArrayList<ProcessTraces> getProcessTraces() {
        return processTraces;
    }
}
