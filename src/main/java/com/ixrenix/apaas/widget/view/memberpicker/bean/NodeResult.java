/*
 * Holds the output of building the org tree: a map from org id to node, the full node list and one
 * further node field, each reached through plain getters and setters.
 */
package com.ixrenix.apaas.widget.view.memberpicker.bean;

import java.util.List;
import java.util.Map;

public class NodeResult {
    /**
     * Keyed by each org row's orgstructid; createOrgNode sets this map even when it builds no
     * nodes.
     */
    private Map<String, Node> orgNodeMap;
    /**
     * Stays null when createOrgNode gets a null or empty list.
     */
    private List<Node> allNodes;
    private Node singleSelectNode;

    public Map<String, Node> getOrgNodeMap() {
        return orgNodeMap;
    }

    public void setOrgNodeMap(Map<String, Node> orgNodeMap) {
        this.orgNodeMap = orgNodeMap;
    }

    public List<Node> getAllNodes() {
        return allNodes;
    }

    public void setAllNodes(List<Node> allNodes) {
        this.allNodes = allNodes;
    }

    public Node getSingleSelectNode() {
        return singleSelectNode;
    }

    public void setSingleSelectNode(Node singleSelectNode) {
        this.singleSelectNode = singleSelectNode;
    }
}
