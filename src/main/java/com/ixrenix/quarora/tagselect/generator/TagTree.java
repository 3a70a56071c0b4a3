package com.ixrenix.quarora.tagselect.generator;

import com.ixrenix.quarora.tagselect.bean.TagSelectNode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 按 parentId 把标签节点组成树，根节点不带数据
 */
public class TagTree {
    public static TagSelectNode createAreaTree(List<TagSelectNode> nodes) {
        TagSelectNode root = new TagSelectNode();
        Map<String, TagSelectNode> map = new HashMap<>();
        for (TagSelectNode node : nodes) {
            map.put(node.id, node);
        }
        for (TagSelectNode node : nodes) {
            TagSelectNode parent = node.parentId == null ? null : map.get(node.parentId);
            if (parent != null && parent != node) {
                node.parentNode = parent;
                parent.addChild(node);
            } else {
                root.addChild(node);
            }
        }
        try {
            root.sortChildren();
        } catch (NumberFormatException e) {
            // 无排序号时保持数据顺序
        }
        return root;
    }
}
