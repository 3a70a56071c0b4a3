/*
 * Builds a tree from a flat list of maps in two passes. The first pass turns each map into a node
 * keyed by id, and the second links each node under the node named by its parentId. Nodes with an
 * empty parentId, or whose parent id is not in the list, go under a synthetic root that has no id
 * and no parent. The tree is then sorted by numeric id. A null or empty list yields a root with no
 * children.
 */
package com.ixrenix.quarora.organization.generator;

import android.text.TextUtils;

import com.ixrenix.quarora.organization.bean.OrganAreaNode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 组织架构树
 */
public class OrganAreaTree {


    public static OrganAreaNode createAreaTree(List<HashMap> list) {
        OrganAreaNode rootNode = new OrganAreaNode();
        rootNode.parentNode = null;
        if (list != null && list.size() > 0) {
            HashMap<String, OrganAreaNode> nodeMap = new HashMap<String, OrganAreaNode>();
            for (Map map : list) {

                OrganAreaNode node = new OrganAreaNode();
                node.id = (String) map.get("id");
                node.name = (String) map.get("name");
                node.parentId = (String) map.get("parentId");
                node.regionCode = (String) map.get("regionCode");
                node.regionCodePath = (String) map.get("regionCodePath");
                node.idpath = (String) map.get("idpath");
                node.namepath = (String) map.get("namepath");
                // With a duplicate id, the later map replaces the earlier one here, so only the
                // last one enters the tree.
                nodeMap.put(node.id, node);
            }
            HashMap<String, OrganAreaNode> rootnodeMap = new HashMap<String, OrganAreaNode>();
            // Linking after every node exists lets a child appear before its parent in the input
            // list.
            for (Map.Entry<String, OrganAreaNode> areaEntry : nodeMap.entrySet()) {
                OrganAreaNode node = areaEntry.getValue();
                if (TextUtils.isEmpty(node.parentId)) {
                    rootnodeMap.put(node.id, node);
                    node.parentNode = rootNode;
                    rootNode.addChild(node);
                    continue;
                }

                OrganAreaNode parent = nodeMap.get(node.parentId);
                if (parent != null) {
                    node.parentNode = parent;
                    parent.addChild(node);
                } else {
                    //parent not in the list: attach to the root
                    rootnodeMap.put(node.id, node);
                    node.parentNode = rootNode;
                    rootNode.addChild(node);
                }
            }
        }
        // HashMap iteration adds children in arbitrary order, and this sort makes the order
        // deterministic. For example, sibling ids "10" and "9" end up as 9 then 10, compared
        // numerically rather than as text. Every id below the root must therefore parse as a long.
        rootNode.sortChildren();
        return rootNode;
    }
}
