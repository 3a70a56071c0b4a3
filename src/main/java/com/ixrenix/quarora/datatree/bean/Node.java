package com.ixrenix.quarora.datatree.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 数据树节点
 */
public class Node implements Serializable {
    private String id;
    private String key;
    private String text;
    private String parentid;
    private String idpath;
    private String textpath;
    private String code;
    private String type;
    private int icon = -1;
    private boolean isExpand;
    private boolean isChecked;
    public boolean isNewAdd = true;
    public int iconExpand = -1, iconNoExpand = -1;
    private Node parent;
    private List<Node> children = new ArrayList<>();

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public String getParentid() { return parentid; }
    public void setParentid(String parentid) { this.parentid = parentid; }
    public String getIdpath() { return idpath; }
    public void setIdpath(String idpath) { this.idpath = idpath; }
    public String getTextpath() { return textpath; }
    public void setTextpath(String textpath) { this.textpath = textpath; }
    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public int getIcon() { return icon; }
    public void setIcon(int icon) { this.icon = icon; }
    public boolean isChecked() { return isChecked; }
    public void setChecked(boolean checked) { isChecked = checked; }
    public Node getParent() { return parent; }
    public void setParent(Node parent) { this.parent = parent; }
    public List<Node> getChildren() { return children; }

    public boolean isExpand() { return isExpand; }

    /** 折叠时子节点一并折叠 */
    public void setExpand(boolean isExpand) {
        this.isExpand = isExpand;
        if (!isExpand) {
            for (Node node : children) {
                node.setExpand(false);
            }
        }
    }

    public boolean isRoot() { return parent == null; }

    public boolean isParentExpand() { return parent != null && parent.isExpand(); }

    public boolean isLeaf() { return children.size() == 0; }

    public int getLevel() { return parent == null ? 0 : parent.getLevel() + 1; }
}
