/*
 * Describes one task within a process instance as Gson reads it from JSON. It holds identifiers
 * and names for the definition, instance and task, plus a creation time. It also carries flags for
 * handled, ended and the af_jointnode node type, the choices offered, the UI configuration and a
 * list of trace steps. Getters return the stored objects directly, including both lists.
 */
package com.ixrenix.apaas.engine.approval.model.detail;

import com.google.gson.annotations.SerializedName;
import com.ixrenix.apaas.engine.approval.model.startupinfo.Actions;
import com.ixrenix.apaas.engine.approval.model.startupinfo.UiConfig;

import java.util.ArrayList;

public class ProcessDetail {

    @SerializedName("af_taskuiconfig")
    private UiConfig taskUiConfig;

    //可办理的类型
    @SerializedName("af_choices")
    private ArrayList<Choice> choices;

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

    //是否已经处理过
    @SerializedName("af_hashandle")
    private Boolean hasHandle;

    //流程是否结束
    @SerializedName("af_hasend")
    private Boolean hasEnd;

    @SerializedName("af_businesskey")
    private String businessKey;

    //是否为会签节点
    @SerializedName("af_jointnode")
    private Boolean joinNode;

    /**
     * Elements keep the order of the JSON array.
     */
    @SerializedName("af_processtraces")
    private ArrayList<ProcessTraces> processTraces;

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
     * Reads through taskUiConfig, so this throws a NullPointerException when the JSON has no
     * af_taskuiconfig.
     */
    public Actions getActions() {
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

    /**
     * Returns the wrapper, which is null when af_jointnode is absent; using that in a condition
     * throws.
     */
    public Boolean isJoinNode() {
        return joinNode;
    }

    public ArrayList<ProcessTraces> getProcessTraces() {
        return processTraces;
    }
}
