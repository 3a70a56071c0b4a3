/*
 * Shared base of ParentData and ChildData that holds a String-to-Object map; setItemValue replaces
 * the whole map rather than merging into it.
 */
package com.ixrenix.apaas.sectionlist.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * 抽象类装载数据公共方法
 */

public abstract class BaseData {
    /*用作按键和按键值的存放map*/
    protected Map<String,Object> itemValue = new HashMap<>();

    public Map<String, Object> getItemValue() {
        return itemValue;
    }

    public void setItemValue(Map<String, Object> itemValue) {
        this.itemValue = itemValue;
    }
}
