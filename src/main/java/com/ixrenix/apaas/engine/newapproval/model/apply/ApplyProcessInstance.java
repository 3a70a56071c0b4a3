/*
 * Gson model of the data returned after an application is submitted, mapping af_-prefixed JSON
 * keys onto read-only fields; a key missing from the response leaves its field null.
 */
package com.ixrenix.apaas.engine.newapproval.model.apply;

import com.google.gson.annotations.SerializedName;

/**
 * 申请后返回的数据
 */
public class ApplyProcessInstance {

    @SerializedName("af_processdefineid")
    private String processDefineId;

    @SerializedName("af_processinstanceid")
    private String processInstanceId;

    @SerializedName("af_taskid")
    private String taskId;

    @SerializedName("af_businesskey")
    private String businessKey;

    @SerializedName("af_taskname")
    private String taskName;

    public String getProcessDefineId() {
        return processDefineId;
    }

    public String getProcessInstanceId() {
        return processInstanceId;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getBusinessKey() {
        return businessKey;
    }

    public String getTaskName() {
        return taskName;
    }

    @Override
    public String toString() {
        // The string includes the definition, instance, task and business-key ids but not
        // taskName.
        return "ProcessInstance{" +
                "processDefineId='" + processDefineId + '\'' +
                ", processInstanceId='" + processInstanceId + '\'' +
                ", taskId='" + taskId + '\'' +
                ", businessKey='" + businessKey + '\'' +
                '}';
    }
}
