package com.ixrenix.apaas.engine.service.sdb;

/**
 * A task stored for EngineTaskService; taskClass names an IEngineServiceTask.
 */
public class SubTaskBean {
    private Long id;
    private String taskName;
    private String taskClass;
    private String taskDesciption = "";
    private String createdTime;

    public SubTaskBean() {
    }

    public SubTaskBean(Long id, String taskName, String taskClass, String taskDesciption, String createdTime) {
        this.id = id;
        this.taskName = taskName;
        this.taskClass = taskClass;
        this.taskDesciption = taskDesciption;
        this.createdTime = createdTime;
    }

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getTaskName() { return taskName; }
    public void setTaskName(String taskName) { this.taskName = taskName; }
    public String getTaskClass() { return taskClass; }
    public void setTaskClass(String taskClass) { this.taskClass = taskClass; }
    public String getTaskDesciption() { return taskDesciption; }
    public void setTaskDesciption(String taskDesciption) { this.taskDesciption = taskDesciption; }
    public String getCreatedTime() { return createdTime; }
    public void setCreatedTime(String createdTime) { this.createdTime = createdTime; }
}
