package com.ixrenix.apaas.engine.persistence.pagenavigation;

import java.io.Serializable;

/**
 * One row of pl_pagenavigation (a module, group or page entry of the user's navigation); Gson
 * fills the fields by column name.
 */
public class PageNavigationModel implements Serializable {
    private String id;
    private String parentid;
    private String seq;
    private String title;
    private String key;
    private String keypath;
    private String pagecode;
    private String datacode;
    private String category;
    private String icon;
    private String description;
    private String functioncode;
    private String hidden;
    private boolean addGroup;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getParentid() { return parentid; }
    public void setParentid(String parentid) { this.parentid = parentid; }
    public String getSeq() { return seq; }
    public void setSeq(String seq) { this.seq = seq; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getKey() { return key; }
    public String getKeypath() { return keypath; }
    public void setKeypath(String keypath) { this.keypath = keypath; }
    public String getPagecode() { return pagecode; }
    public void setPagecode(String pagecode) { this.pagecode = pagecode; }
    public String getDatacode() { return datacode; }
    public void setDatacode(String datacode) { this.datacode = datacode; }
    public String getCategory() { return category; }
    public void setCategory(String category) { this.category = category; }
    public String getIcon() { return icon; }
    public void setIcon(String icon) { this.icon = icon; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getFunctioncode() { return functioncode; }
    public void setFunctioncode(String functioncode) { this.functioncode = functioncode; }
    public String getHidden() { return hidden; }
    public void setHidden(String hidden) { this.hidden = hidden; }
    public boolean isAddGroup() { return addGroup; }
    public void setAddGroup(boolean addGroup) { this.addGroup = addGroup; }
}
