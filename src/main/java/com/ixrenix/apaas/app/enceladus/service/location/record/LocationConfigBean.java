package com.ixrenix.apaas.app.enceladus.service.location.record;

/** greenDAO entity of table LOCATION_CONFIG_BEAN (LocationConfigBeanDao): the user's persistent-location setting (kx_sys_config passivelocateset: period, start, end, version). */
public class LocationConfigBean {
    private Long id;
    private String userId;
    private long generateTime;
    private String period;
    private String startTime;
    private String endTime;
    private String version;

    public LocationConfigBean(Long id, String userId, long generateTime, String period, String startTime, String endTime, String version) {
        this.id = id;
        this.userId = userId;
        this.generateTime = generateTime;
        this.period = period;
        this.startTime = startTime;
        this.endTime = endTime;
        this.version = version;
    }

    public LocationConfigBean() {
    }

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public long getGenerateTime() { return generateTime; }
    public void setGenerateTime(long generateTime) { this.generateTime = generateTime; }
    public String getPeriod() { return period; }
    public void setPeriod(String period) { this.period = period; }
    public String getStartTime() { return startTime; }
    public void setStartTime(String startTime) { this.startTime = startTime; }
    public String getEndTime() { return endTime; }
    public void setEndTime(String endTime) { this.endTime = endTime; }
    public String getVersion() { return version; }
    public void setVersion(String version) { this.version = version; }
}
