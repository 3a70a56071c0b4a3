package com.ixrenix.apaas.engine.pagecache;

/**
 * One cached control value of a page; id is "pageCode/key[/keyPath]".
 */
public class PageCacheTable {
    private String id;
    private String pageCode;
    private String key;
    private String keyPath;
    private String trigger;
    private String value;

    public PageCacheTable() {
    }

    public PageCacheTable(String id, String pageCode, String key, String keyPath, String trigger, String value) {
        this.id = id;
        this.pageCode = pageCode;
        this.key = key;
        this.keyPath = keyPath;
        this.trigger = trigger;
        this.value = value;
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getPageCode() { return pageCode; }
    public void setPageCode(String pageCode) { this.pageCode = pageCode; }
    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public String getKeyPath() { return keyPath; }
    public void setKeyPath(String keyPath) { this.keyPath = keyPath; }
    public String getTrigger() { return trigger; }
    public void setTrigger(String trigger) { this.trigger = trigger; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
}
