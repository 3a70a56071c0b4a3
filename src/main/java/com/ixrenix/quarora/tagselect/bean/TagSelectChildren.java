/*
 * Holds one node's ordered child list and sorts the whole subtree below it by seq.
 */
package com.ixrenix.quarora.tagselect.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TagSelectChildren implements Serializable {
    /**
     * Never replaced; getChildrenNodes hands out this same list, so callers see it and can change
     * it directly.
     */
    private List<TagSelectNode> list = new ArrayList<>();

    public int getSize() {
        return list.size();
    }

    public void addChild(TagSelectNode node) {
        list.add(node);
    }

    @Override
    public String toString() {
        // Builds text like "[a,b,c]" from each node's toString; an empty list gives "[]".
        String result = "[";
        for (TagSelectNode node : list) {
            result += node.toString();
            result += ",";
        }
        // 去掉末尾多余的逗号
        if (!list.isEmpty()) {
            result = result.substring(0, result.length() - 1);
        }
        result += "]";
        return result;
    }

    public void sortChildren() {
        // Sorts this level, then recurses into each child, so every deeper level also ends up
        // ordered by seq.
        Collections.sort(list, new NodeSeqComparator());
        for (TagSelectNode node : list) {
            node.sortChildren();
        }
    }

    public List<TagSelectNode> getChildrenNodes() {
        return this.list;
    }
}
