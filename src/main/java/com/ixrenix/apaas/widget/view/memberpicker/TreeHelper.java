/*
 * Builds a member-picker tree from a flat list of nodes and works out which rows are visible.
 * convertData2Node links each node to its parent by looking the parent id up in a map.
 * getSortedNodes runs that linking and expands the root, keeping the list in input order.
 * filterFirstLevelVisibleNode then flattens the tree into display order: the root, each direct
 * child, and the shown descendants of expanded children.
 */
package com.ixrenix.apaas.widget.view.memberpicker;

import android.text.TextUtils;

import com.ixrenix.apaas.widget.view.memberpicker.bean.Node;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TreeHelper {
    /**
     * 建立节点父子关系并展开根节点
     * */
    public static List<Node> getSortedNodes(List<Node> allNodes, Map<String,Node> nodesMap) {
        List<Node> nodes = convertData2Node(allNodes,nodesMap);

        Node root = getRootNode(nodes);
        if (root != null) {
            root.setExpand(true);
        }

        return nodes;
    }

    /**
     * 转换 list<Node> --> node tree
     */
    public static List<Node> convertData2Node(List<Node> nodes, Map<String,Node> mapData) {
        // Each call appends to the parents' children lists, so it expects those lists to be empty
        // beforehand.
        if(nodes == null || nodes.isEmpty()) return nodes;

        for (int i = 0; i < nodes.size(); i++) {
            Node n = nodes.get(i);
            // A node whose parent id isn't in the map, such as the root, is left without a parent.
            Node parentNode = mapData.get(n.getParentid());
            if (parentNode != null) {
                n.setParent(parentNode);
                parentNode.getChildren().add(n);
            }
        }

        return nodes;
    }

    /**
     * 过滤出第一层的可显示的node
     */
    public static List<Node> filterFirstLevelVisibleNode(List<Node> allNode) {
        List<Node> visibleNodes = new ArrayList<>();

        Node rootNode = getRootNode(allNode);
        // Returns null, not an empty list, when no node is marked root or the root has no
        // children.
        if (rootNode == null) return null;

        visibleNodes.add(rootNode);

        List<Node> rootNodeChildren = rootNode.getChildren();
        if (rootNodeChildren != null && !rootNodeChildren.isEmpty()) {
            for (Node rootChildNode : rootNodeChildren) {
                // Every direct child of the root is forced visible, whatever its stored flag.
                rootChildNode.setShow(true);
                visibleNodes.add(rootChildNode);

                // A collapsed child hides its whole subtree, for example root, A (expanded, child
                // A1 shown), B (collapsed, child B1) gives root, A, A1, B.
                if (rootChildNode.isExpand()) {
                    List<Node> showChildren = new ArrayList<>();
                    recursionGetShowChildren(rootChildNode.getChildren(), showChildren);
                    if (!showChildren.isEmpty()) {
                        visibleNodes.addAll(showChildren);
                    }
                }
            }

            return visibleNodes;
        }

        return null;
    }

    /**
     * 是否是组织节点
     */
    public static boolean isOrgNode(Node node) {
        if (node == null) return false;

        // A node with an empty or null member id counts as an organization rather than a member.
        return TextUtils.isEmpty(node.getMemberid());
    }

    private static Node getRootNode(List<Node> nodes) {
        if (nodes == null || nodes.isEmpty()) return null;

        for (Node node : nodes) {
            // Returns the first root in list order if more than one node says it is root.
            if (node.isRoot()) {
                return node;
            }
        }

        return null;
    }

    /**
     * 递归获取显示的子节点
     */
    public static void recursionGetShowChildren(List<Node> nodes, List<Node> showChildren) {
        if (nodes == null || nodes.isEmpty() || showChildren == null) return;

        for (Node node : nodes) {
            // Depth-first, parents come before their children; a hidden node also stops the walk
            // into its own subtree.
            if (node.isShow()) {
                showChildren.add(node);
                recursionGetShowChildren(node.getChildren(), showChildren);
            }
        }
    }
}
