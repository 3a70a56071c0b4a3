/*
 * Holds the ordered child list of one organization node. sortChildren sorts this level by numeric
 * id and then recurses into each child, so a single call at the top orders the whole subtree.
 * getChildrenNodes returns the live list itself, which the adapters and presenter read directly.
 */
package com.ixrenix.quarora.organization.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 组织架构子节点
 */
public class OrganAreaChildren implements Serializable {

    private List<OrganAreaNode> list;

    public OrganAreaChildren() {
        list = new ArrayList<OrganAreaNode>();
    }

    public int getSize() {
        return list.size();
    }

    public void addChild(OrganAreaNode node) {
        list.add(node);
    }

    @Override
    public String toString() {
        String tmp = "[";

        for (OrganAreaNode node : list) {
            tmp += node.toString();
            tmp += ",";
        }

        //drop the trailing comma
        if (!list.isEmpty()) {
            // For example, "[{a},{b}," becomes "[{a},{b}" before "]" is added. An empty list skips
            // this step and yields "[]".
            tmp = tmp.substring(0, tmp.length() - 1);
        }

        tmp += "]";

        return tmp;
    }

    public void sortChildren() {
        //sort the children first
        Collections.sort(list, new NodeIDComparator());

        //continue with sort for each child
        for (OrganAreaNode node : list) {
            node.sortChildren();
        }
    }

    public List<OrganAreaNode> getChildrenNodes() {
        return list;
    }
}
