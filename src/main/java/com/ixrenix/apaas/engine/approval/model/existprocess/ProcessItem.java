/*
 * One row of a process listing as Gson reads it. It carries definition and instance identifiers
 * and names, and the current task. It also carries the applicant, status and timing strings, plus
 * assigned and operator values. All fields are strings, times included, and each stays null when
 * its key is absent from the JSON.
 */
package com.ixrenix.apaas.engine.approval.model.existprocess;

import com.google.gson.annotations.SerializedName;

public class ProcessItem {

    /**
     * The getters drop the process prefix used in ProcessDetail: defineId here maps the same
     * af_processdefineid key that processDefineId maps there.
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

    @SerializedName("af_taskid")
    private String taskId;

    @SerializedName("af_taskkey")
    private String taskKey;

    @SerializedName("af_taskname")
    private String taskName;

    /**
     * createTime, applyTime and endTime hold whatever text the JSON carries; nothing here parses
     * them.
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

    @SerializedName("af_isfallback")
    private String isFallback;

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
}
