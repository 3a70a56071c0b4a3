/*
 * Holds process and task identifiers read from JSON. Gson fills the private fields from the
 * af_-prefixed keys by reflection, and any key absent from the JSON leaves its field null.
 */
package com.ixrenix.apaas.engine.approval.model.apply;

import com.google.gson.annotations.SerializedName;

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
        // The string lists the define id, instance id, task id and business key; taskName is not
        // included.
        return "ProcessInstance{" +
                "processDefineId='" + processDefineId + '\'' +
                ", processInstanceId='" + processInstanceId + '\'' +
                ", taskId='" + taskId + '\'' +
                ", businessKey='" + businessKey + '\'' +
                '}';
    }
}
