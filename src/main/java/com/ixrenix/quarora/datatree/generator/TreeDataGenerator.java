/*
 * Converts tree data, either one Gson JsonObject or a list of row maps, into Node beans that each
 * carry text, key, id, parentid, idpath, textpath, code and type. The list overloads map different
 * column names onto those eight fields depending on treeType ("organization", "salesarea" or
 * "administrativeregion"); with any other treeType every field stays an empty string. Two
 * overloads also wrap the nodes in a NodeResult and mark nodes that match given selected nodes as
 * checked. One collects the matches into a multi-select list, and the other stores a single
 * selection. All methods are static and keep no state between calls.
 */
package com.ixrenix.quarora.datatree.generator;

import com.google.gson.JsonObject;
import com.ixrenix.quarora.datatree.bean.Node;
import com.ixrenix.quarora.datatree.bean.NodeResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds no fields, so every call builds fresh Node objects and nothing is shared between calls.
 */
public class TreeDataGenerator {
    /**
     * 根据 JSON 对象生成树形节点
     *
     * @param objects JSON 对象
     * @return 树形节点
     */
    public static Node createTreeNode(JsonObject objects) {
        // Each field starts as an empty string, so a member missing from the JSON gives "" on the
        // Node rather than null.
        Node node = new Node();
        String name = "";
        String keyval = "";
        String id = "";
        String parentId = "";
        String idpath = "";
        String pathName = "";
        String code = "";
        String type = "";
        // The JSON member names match the Node property names one to one, e.g. "textpath" feeds
        // setTextpath and "parentid" feeds setParentid.
        if (objects.has("text")) {
            name = objects.get("text").getAsString();
        }
        if (objects.has("key")) {
            keyval = objects.get("key").getAsString();
        }
        if (objects.has("id")) {
            id = objects.get("id").getAsString();
        }
        if (objects.has("parentid")) {
            parentId = objects.get("parentid").getAsString();
        }
        if (objects.has("idpath")) {
            idpath = objects.get("idpath").getAsString();
        }
        if (objects.has("textpath")) {
            pathName = objects.get("textpath").getAsString();
        }
        if (objects.has("code")) {
            code = objects.get("code").getAsString();
        }
        if (objects.has("type")) {
            type = objects.get("type").getAsString();
        }

        node.setText(name);
        node.setKey(keyval);
        node.setId(id);
        node.setParentid(parentId);
        node.setIdpath(idpath);
        node.setTextpath(pathName);
        node.setCode(code);
        node.setType(type);
        return node;
    }

    /**
     * 创建所有节点
     */
    public static List<Node> createTreeNode(List<Map<String, Object>> res, String treeType) {
        // Returns an empty list, not null, when res is null or empty.
        List<Node> nodes = new ArrayList<Node>();
        if (res != null && res.size() > 0) {
            // Builds one Node per row, in row order. Nodes are not linked to each other here; the
            // parent relation stays only as the parentid string.
            for (Map<String, Object> m : res) {
                // Each field is reset to "" for every row. A mapped column missing from the row
                // makes the field null, because Map.get returns null. A non-String value throws
                // ClassCastException at the cast.
                String name = "";
                String keyval = "";
                String id = "";
                String parentId = "";
                String idpath = "";
                String pathName = "";
                String code = "";
                String type = "";

                // These are separate ifs on distinct literals, so at most one applies. Example:
                // the organization row {orgname:"HQ", orgstructid:"10", parentorgstructid:"1"}
                // gives text "HQ", key "10", id "10" and parentid "1", and code stays "".
                if ("organization".equals(treeType)) {
                    name = (String) m.get("orgname");
                    keyval = (String) m.get("orgstructid");
                    id = (String) m.get("orgstructid");
                    parentId = (String) m.get("parentorgstructid");
                    idpath = (String) m.get("codepath");
                    pathName = (String) m.get("fullname");
                    type = (String) m.get("orgtypeid");
                }
                // Sales-area rows fill code but leave type as "".
                if ("salesarea".equals(treeType)) {
                    name = (String) m.get("saleareaname");
                    keyval = (String) m.get("saleareaid");
                    id = (String) m.get("saleareaid");
                    parentId = (String) m.get("parentsaleareaid");
                    idpath = (String) m.get("codepath");
                    pathName = (String) m.get("fullname");
                    code = (String) m.get("saleareacode");
                }
                // Region rows take idpath and textpath from idpath/namepath, not from
                // codepath/fullname as the other two types do.
                if ("administrativeregion".equals(treeType)) {
                    name = (String) m.get("regionname");
                    keyval = (String) m.get("regionid");
                    id = (String) m.get("regionid");
                    parentId = (String) m.get("parentregionid");
                    idpath = (String) m.get("idpath");
                    pathName = (String) m.get("namepath");
                    code = (String) m.get("regioncode");
                    type = (String) m.get("regiontype");
                }

                Node node = new Node();
                node.setText(name);
                node.setKey(keyval);
                node.setId(id);
                node.setParentid(parentId);
                node.setIdpath(idpath);
                node.setTextpath(pathName);
                node.setCode(code);
                node.setType(type);
                nodes.add(node);
            }
        }
        return nodes;
    }

    /**
     * 创建所有节点
     */
    public static NodeResult createTreeNode(List<Map<String, Object>> res, String treeType, List<Node> selectedNodes) {
        // Both lists are attached to the result before the loop, so the returned NodeResult holds
        // every node added below.
        NodeResult nodeResult = new NodeResult();
        List<Node> nodes = new ArrayList<Node>();
        List<Node> selectNodes = new ArrayList<Node>();
        nodeResult.setAllNodes(nodes);
        nodeResult.setMultiSelectNodes(selectNodes);
        if (res != null && res.size() > 0) {
            for (Map<String, Object> m : res) {
                String name = "";
                String keyval = "";
                String id = "";
                String parentId = "";
                String idpath = "";
                String pathName = "";
                String code = "";
                String type = "";

                if ("organization".equals(treeType)) {
                    name = (String) m.get("orgname");
                    keyval = (String) m.get("orgstructid");
                    id = (String) m.get("orgstructid");
                    parentId = (String) m.get("parentorgstructid");
                    idpath = (String) m.get("codepath");
                    pathName = (String) m.get("fullname");
                    type = (String) m.get("orgtypeid");
                }
                if ("salesarea".equals(treeType)) {
                    name = (String) m.get("saleareaname");
                    keyval = (String) m.get("saleareaid");
                    id = (String) m.get("saleareaid");
                    parentId = (String) m.get("parentsaleareaid");
                    idpath = (String) m.get("codepath");
                    pathName = (String) m.get("fullname");
                    code = (String) m.get("saleareacode");
                }
                if ("administrativeregion".equals(treeType)) {
                    name = (String) m.get("regionname");
                    keyval = (String) m.get("regionid");
                    id = (String) m.get("regionid");
                    parentId = (String) m.get("parentregionid");
                    idpath = (String) m.get("idpath");
                    pathName = (String) m.get("namepath");
                    code = (String) m.get("regioncode");
                    type = (String) m.get("regiontype");
                }

                Node node = new Node();
                node.setText(name);
                node.setKey(keyval);
                node.setId(id);
                node.setParentid(parentId);
                node.setIdpath(idpath);
                node.setTextpath(pathName);
                node.setCode(code);
                node.setType(type);
                nodes.add(node);

                // Each node is compared with every selected node, with no early exit. A node that
                // matches two entries of selectedNodes is checked once but added to selectNodes
                // twice.
                if (selectedNodes != null && selectedNodes.size() > 0) {
                    for (Node sel : selectedNodes) {
                        // For every known treeType, keyval and id hold the same column value, so
                        // the id test only adds a match when a selected node's key and id differ.
                        // With an unknown treeType both are "", which matches selected nodes whose
                        // key or id is "".
                        if (keyval.equals(sel.getKey()) || id.equals(sel.getId())) {
                            node.setChecked(true);
                            selectNodes.add(node);
                        }
                    }
                }

            }
        }
        return nodeResult;
    }

    /**
     * 创建所有节点
     */
    public static NodeResult createTreeNode(List<Map<String, Object>> res, String treeType, Node selectedNode) {
        // No multi-select list is set here. singleSelectNode stays unset when no row matches.
        NodeResult nodeResult = new NodeResult();
        List<Node> nodes = new ArrayList<Node>();
        nodeResult.setAllNodes(nodes);
        if (res != null && res.size() > 0) {
            for (Map<String, Object> m : res) {
                String name = "";
                String keyval = "";
                String id = "";
                String parentId = "";
                String idpath = "";
                String pathName = "";
                String code = "";
                String type = "";

                if ("organization".equals(treeType)) {
                    name = (String) m.get("orgname");
                    keyval = (String) m.get("orgstructid");
                    id = (String) m.get("orgstructid");
                    parentId = (String) m.get("parentorgstructid");
                    idpath = (String) m.get("codepath");
                    pathName = (String) m.get("fullname");
                    type = (String) m.get("orgtypeid");
                }
                if ("salesarea".equals(treeType)) {
                    name = (String) m.get("saleareaname");
                    keyval = (String) m.get("saleareaid");
                    id = (String) m.get("saleareaid");
                    parentId = (String) m.get("parentsaleareaid");
                    idpath = (String) m.get("codepath");
                    pathName = (String) m.get("fullname");
                    code = (String) m.get("saleareacode");
                }
                if ("administrativeregion".equals(treeType)) {
                    name = (String) m.get("regionname");
                    keyval = (String) m.get("regionid");
                    id = (String) m.get("regionid");
                    parentId = (String) m.get("parentregionid");
                    idpath = (String) m.get("idpath");
                    pathName = (String) m.get("namepath");
                    code = (String) m.get("regioncode");
                    type = (String) m.get("regiontype");
                }

                Node node = new Node();
                node.setText(name);
                node.setKey(keyval);
                node.setId(id);
                node.setParentid(parentId);
                node.setIdpath(idpath);
                node.setTextpath(pathName);
                node.setCode(code);
                node.setType(type);
                nodes.add(node);
                // Every matching row is marked checked, but each match replaces the previous
                // single selection, so the last matching row is the one returned.
                if (selectedNode != null && (keyval.equals(selectedNode.getKey()) || id.equals(selectedNode.getId()))) {
                    node.setChecked(true);
                    nodeResult.setSingleSelectNode(node);
                }

            }
        }
        return nodeResult;
    }

}
