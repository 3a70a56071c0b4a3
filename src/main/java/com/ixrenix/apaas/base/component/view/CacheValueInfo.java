/*
 * Holds one cached control value keyed by page code, control code and key path, together with a
 * trigger name. The constructors set the fields and the getters read them.
 */
package com.ixrenix.apaas.base.component.view;

public class CacheValueInfo {
    String pageCode;
    String ctrlCode;
    String value;
    /**
     * No constructor changes this, so each instance starts with "onvaluechange".
     */
    String trigger = "onvaluechange";
    /**
     * Stays empty when the three-argument constructor is used.
     */
    String keyPath = "";

    public String getPageCode() {
        return pageCode;
    }

    public String getCtrlCode() {
        return ctrlCode;
    }

    public CacheValueInfo(String pageCode, String ctrlCode, String value) {
        this.pageCode = pageCode;
        this.ctrlCode = ctrlCode;
        this.value = value;
    }

    public CacheValueInfo(String pageCode, String ctrlCode, String keyPath, String value) {
        this.pageCode = pageCode;
        this.ctrlCode = ctrlCode;
        this.keyPath = keyPath;
        this.value = value;
    }

    public String getTrigger() {
        return trigger;
    }

    public String getValue() {
        return value;
    }

    public String getKeyPath() {
        return keyPath;
    }

}
