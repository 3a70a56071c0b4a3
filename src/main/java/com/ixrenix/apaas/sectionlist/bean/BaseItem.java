/*
 * Abstract base that lets a list item report whether it is a parent.
 */
package com.ixrenix.apaas.sectionlist.bean;

public abstract class BaseItem {
    /**
     * 判断数据是否为父项
     */
    public abstract boolean isParent();
}
