package com.ixrenix.apaas.engine.service.sdb;

/**
 * One life-cycle event of the engine service (state is a LifeState code); mark 1 means read.
 */
public class EngineServiceLifeRecord {
    private Long id;
    private String mbcode;
    private long time;
    private String state;
    private String device;
    private String battery;
    private int mark;

    public EngineServiceLifeRecord() {
    }

    public EngineServiceLifeRecord(Long id, String mbcode, long time, String state, String device, String battery, int mark) {
        this.id = id;
        this.mbcode = mbcode;
        this.time = time;
        this.state = state;
        this.device = device;
        this.battery = battery;
        this.mark = mark;
    }

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getMbcode() { return mbcode; }
    public void setMbcode(String mbcode) { this.mbcode = mbcode; }
    public long getTime() { return time; }
    public void setTime(long time) { this.time = time; }
    public String getState() { return state; }
    public void setState(String state) { this.state = state; }
    public String getDevice() { return device; }
    public void setDevice(String device) { this.device = device; }
    public String getBattery() { return battery; }
    public void setBattery(String battery) { this.battery = battery; }
    public int getMark() { return mark; }
    public void setMark(int mark) { this.mark = mark; }
}
