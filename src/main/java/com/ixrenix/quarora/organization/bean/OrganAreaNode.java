/*
 * Represents one node of the organization tree: string fields read from a raw map, a parentNode
 * link upward, and a children container that starts out empty rather than null. toString prints
 * child nodes recursively and marks childless nodes as leaf. sortChildren hands off to the
 * container's recursive sort. getRawData turns the node back into a map for click callbacks and
 * replaces any null field with an empty string.
 */
package com.ixrenix.quarora.organization.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 组织架构节点
 */
public class OrganAreaNode implements Serializable {

    /**
     * 节点id
     */
    public String id;

    /**
     * 父节点id
     */
    public String parentId;

    /**
     * 父级节点
     */
    public OrganAreaNode parentNode;


    /**
     * 下级子节点
     */
    public OrganAreaChildren children = new OrganAreaChildren();

    /**
     * 节点名
     */
    public String name;

    /**
     * 区域码
     */
    public String regionCode;

    /**
     * 区域码完整路径集合
     */
    public String regionCodePath;
    /**
     * id完整路径集合
     */
    public String idpath;

    public String namepath;

    /**
     * 选中默认false 没有选中
     */
    public boolean select;

    /**
     * 层
     */
     public String level;

    @Override
    public String toString() {
        String tmp = "{id : '" + id + "', name : '" + name + "'";

        if ((children != null) && (children.getSize() != 0)) {
            tmp += ", children : " + children.toString();
        } else {
            tmp += ", leaf : true";
        }

        tmp += "}";

        return tmp;

    }

    public void sortChildren() {
        //sort children, if any
        if ((children != null) && (children.getSize() != 0)) {
            children.sortChildren();
        }
    }

    public void addChild(OrganAreaNode node) {
        children.addChild(node);
    }

    public Map getRawData() {
        // parentNode is stored as the node object itself, not its id, so that value is either an
        // OrganAreaNode or a String. children, select and level are not included.
        Map result = new HashMap();
        result.put("id", id == null ? "" : id);
        result.put("name", name == null ? "" : name);
        result.put("parentId", parentId == null ? "" : parentId);
        result.put("parentNode", parentNode == null ? "" : parentNode);
        result.put("regionCode", regionCode == null ? "" : regionCode);
        result.put("regionCodePath", regionCodePath == null ? "" : regionCodePath);
        result.put("idpath", idpath == null ? "" : idpath);
        result.put("namepath", namepath == null ? "" : namepath);
        return result;
    }
}
