package com.ixrenix.quarora.daemon.location.model;

/**
 * 应用状态记录：账号、状态码、时间戳（毫秒）
 */
public class AppStateMonitor {
    private Long id;
    private String mbcode;
    private String state;
    private String timestamp;

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getMbcode() { return mbcode; }
    public void setMbcode(String mbcode) { this.mbcode = mbcode; }
    public String getState() { return state; }
    public void setState(String state) { this.state = state; }
    public String getTimestamp() { return timestamp; }
    public void setTimestamp(String timestamp) { this.timestamp = timestamp; }
}
