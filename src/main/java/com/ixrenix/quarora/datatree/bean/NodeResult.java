/*
 * Plain holder for a tree's full node list plus the current choice: a list when several nodes can
 * be picked, one node otherwise. All three fields start null, and each setter stores the given
 * reference as is.
 */
package com.ixrenix.quarora.datatree.bean;

import java.util.List;

/**
 * 结果返回对象
 */
public class NodeResult {
    /**
     * 树的所有节点
     */
    private List<Node> allNodes;

    /**
     * 多选情况下勾选的树节点
     */
    private List<Node> multiSelectNodes;
    /**
     * 单选情况下选定的节点
     */
    private Node singleSelectNode;

    public List<Node> getAllNodes() {
        return allNodes;
    }

    public void setAllNodes(List<Node> allNodes) {
        this.allNodes = allNodes;
    }

    public List<Node> getMultiSelectNodes() {
        return multiSelectNodes;
    }

    public void setMultiSelectNodes(List<Node> multiSelectNodes) {
        this.multiSelectNodes = multiSelectNodes;
    }

    public Node getSingleSelectNode() {
        return singleSelectNode;
    }

    public void setSingleSelectNode(Node singleSelectNode) {
        this.singleSelectNode = singleSelectNode;
    }
}
