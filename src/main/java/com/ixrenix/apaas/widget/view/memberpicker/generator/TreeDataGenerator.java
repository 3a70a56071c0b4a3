/*
 * Turns lists of key-value rows into tree Node objects. createOrgNode builds the org nodes,
 * indexes them by orgstructid and hands them to TreeHelper for ordering. The two addMemberNode
 * methods then hang member nodes under those org nodes. They need the org map and node list that
 * createOrgNode returns, so org nodes must be created first. The caller-owned memberNodeMap is
 * filled across calls, so a member id seen again reuses its first node instead of creating
 * another.
 */
package com.ixrenix.apaas.widget.view.memberpicker.generator;

import com.ixrenix.apaas.widget.view.memberpicker.TreeHelper;
import com.ixrenix.apaas.widget.view.memberpicker.bean.Node;
import com.ixrenix.apaas.widget.view.memberpicker.bean.NodeResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TreeDataGenerator {

    /***
     * Builds the org nodes and sorts them into a tree.
     */
    public static NodeResult createOrgNode(List<Map<String, Object>> orgNodeList) {
        // The org map is attached before any filling, so a null or empty input still returns a
        // result with an empty map but a null node list.
        NodeResult result = new NodeResult();
        List<Node> nodes = new ArrayList<Node>();
        Map<String, Node> orgNodeMap = new HashMap<String, Node>();
        result.setOrgNodeMap(orgNodeMap);
        if (orgNodeList!=null && orgNodeList.size()>0) {
            // Each row must be a HashMap whose values at the keys read below are Strings or null;
            // orgstructid supplies the org id, key and id alike.
            for (Iterator iterator = orgNodeList.iterator(); iterator.hasNext(); ) {
                HashMap map1 = (HashMap)iterator.next();
                String orgstructid = (String)map1.get("orgstructid");
                String orgName = (String)map1.get("orgname");
                String key = (String)map1.get("orgstructid");
                String id = (String)map1.get("orgstructid");
                String parentid = (String)map1.get("parentorgstructid");
                String idPath = (String)map1.get("codepath");
                String nameString = (String)map1.get("fullname");
                String sex = (String)map1.get("sex");
                String orgstructname = (String)map1.get("orgstructname");
                String jobnumber = (String)map1.get("jobnumber");
                String phonenumber = (String)map1.get("phonenumber");
                String positionname = (String)map1.get("positionname");

                // Display text is the name followed by the position in parentheses, e.g. orgname
                // Sales with positionname Lead gives Sales(Lead); a null value is appended as the
                // text null.
                StringBuffer textBuffer = new StringBuffer();
                textBuffer.append(orgName).append("(").append(positionname).append(")");

                Node node = new Node();
                node.setOrgstructid(orgstructid);
                node.setText(textBuffer.toString());
                node.setKey(key);
                node.setId(id);
                node.setParentid(parentid);
                node.setIdpath(idPath);
                node.setTextpath(nameString);
                // Org nodes get an empty code and type, start collapsed and are given no memberid.
                node.setCode("");
                node.setType("");
                node.setExpand(false);
                node.setSex(sex);
                node.setOrgStructName(orgstructname);
                node.setJobNumber(jobnumber);
                node.setPhoneNumber(phonenumber);
                node.setPositionName(positionname);
                node.setName(orgName);
                nodes.add(node);
                // A repeated orgstructid replaces the earlier node in the map, while both nodes
                // stay in the list passed on.
                orgNodeMap.put(orgstructid, node);
            }
            // The result's node list is whatever TreeHelper returns for these nodes and this map,
            // not the list built here.
            result.setAllNodes(TreeHelper.getSortedNodes(nodes, orgNodeMap));
        }
        return result;
    }

    /***
     * Adds member nodes under their org nodes; returns null when there are no nodes or org nodes yet.
     */
    public static List<Node> addMemberNode(Map<String, Node> memberNodeMap, Map<String, Node> orgNodeMap, List<Node> allNodes, List<Map<String, Object>> memberNodeList) {
        // Gets one entry per input row, in row order, so a member listed twice appears twice here
        // even though only one node exists for it.
        List<Node> localNodes = new ArrayList<>();
        // Unlike the overload below, empty org data also returns null, while an empty or null
        // member list returns an empty list.
        if (allNodes !=null && allNodes.size() !=0
                && orgNodeMap !=null && orgNodeMap.size() !=0) {
            if (memberNodeList!=null && memberNodeList.size()>0) {
                for (Iterator iterator = memberNodeList.iterator(); iterator.hasNext(); ) {
                    HashMap map1 = (HashMap)iterator.next();
                    String orgstructid = (String)map1.get("orgstructid");
                    String orgName = (String)map1.get("userinfoname");
                    String key = (String)map1.get("memberid");
                    String id = (String)map1.get("memberid");
                    // A member's parent id is the org id from its row, which ties it to an org
                    // node in orgNodeMap.
                    String parentid = (String)map1.get("orgstructid");
                    String idPath = (String)map1.get("codepath");
                    String nameString = (String)map1.get("fullname");
                    String sex = (String)map1.get("sex");
                    String orgstructname = (String)map1.get("orgstructname");
                    String jobnumber = (String)map1.get("jobnumber");
                    String phonenumber = (String)map1.get("phonenumber");
                    String positionname = (String)map1.get("positionname");

                    StringBuffer textBuffer = new StringBuffer();
                    textBuffer.append(orgName).append("(").append(positionname).append(")");

                    Node node = new Node();
                    node.setOrgstructid(orgstructid);
                    node.setText(textBuffer.toString());
                    node.setKey(key);
                    node.setId(id);
                    node.setParentid(parentid);
                    node.setIdpath(idPath);
                    node.setTextpath(nameString);
                    node.setCode("");
                    node.setType("");
                    node.setMemberid(id);
                    node.setExpand(false);
                    node.setSex(sex);
                    node.setOrgStructName(orgstructname);
                    node.setJobNumber(jobnumber);
                    node.setPhoneNumber(phonenumber);
                    node.setPositionName(positionname);
                    node.setName(orgName);

                    // The first row for a member id creates and registers its node; later rows
                    // reuse the stored node and drop the freshly built one, so their field values
                    // are not applied.
                    Node localNode = null;
                    if (!memberNodeMap.containsKey(id)) {
                        memberNodeMap.put(id, node);
                        localNode = node;
                    }else {
                        localNode = memberNodeMap.get(id);
                    }
                    localNodes.add(localNode);
                    // allNodes is changed in place and grows only when contains finds no equal
                    // node, which keeps repeated calls from listing a member twice.
                    if (!allNodes.contains(localNode)) {
                        allNodes.add(localNode);
                    }
                    Node parentNode = null;
                    // Rows whose org id is not in orgNodeMap still put a node in allNodes and in
                    // the returned list, but no parent is set for it here.
                    if (orgNodeMap.containsKey(orgstructid)) {
                        parentNode = orgNodeMap.get(orgstructid);
                        // Linking is skipped when the org already has a child with this member id;
                        // a member reused under a second org is added to that org's children as
                        // well, and its parent becomes the org linked last.
                        if (!parentNode.isContainChild(localNode.getMemberid())) {
                            parentNode.getChildren().add(localNode);
                            localNode.setParent(parentNode);
                        }
                    }
                }
            }
            return localNodes;
        }else {
            return null;
        }
    }

    /**
     * Adds member nodes under their org nodes and sets their checked state to isDefaultSelect.
     */
    public static List<Node> addMemberNode(Map<String, Node> memberNodeMap, Map<String, Node> orgNodeMap, List<Node> allNodes, List<Map<String, Object>> memberNodeList, boolean isDefaultSelect) {
        List<Node> localNodes = new ArrayList<>();
        // Only null org data returns null here; empty maps and lists are accepted, so a member
        // whose org is missing is simply left unlinked.
        if (allNodes == null) {
            return null;
        }
        if (orgNodeMap == null) {
            return null;
        }
        if (memberNodeList!=null && memberNodeList.size()>0) {
            for (Iterator iterator = memberNodeList.iterator(); iterator.hasNext(); ) {
                HashMap map1 = (HashMap)iterator.next();
                String orgstructid = (String)map1.get("orgstructid");
                String orgName = (String)map1.get("userinfoname");
                String key = (String)map1.get("memberid");
                String id = (String)map1.get("memberid");
                String parentid = (String)map1.get("orgstructid");
                String idPath = (String)map1.get("codepath");
                String nameString = (String)map1.get("fullname");
                String sex = (String)map1.get("sex");
                String orgstructname = (String)map1.get("orgstructname");
                String jobnumber = (String)map1.get("jobnumber");
                String phonenumber = (String)map1.get("phonenumber");
                String positionname = (String)map1.get("positionname");

                StringBuffer textBuffer = new StringBuffer();
                textBuffer.append(orgName).append("(").append(positionname).append(")");

                Node node = new Node();
                node.setOrgstructid(orgstructid);
                node.setText(textBuffer.toString());
                node.setKey(key);
                node.setId(id);
                node.setParentid(parentid);
                node.setIdpath(idPath);
                node.setTextpath(nameString);
                node.setCode("");
                node.setType("");
                node.setMemberid(id);
                node.setExpand(false);
                node.setSex(sex);
                node.setOrgStructName(orgstructname);
                node.setJobNumber(jobnumber);
                node.setPhoneNumber(phonenumber);
                node.setPositionName(positionname);
                node.setName(orgName);
                Node localNode = null;
                if (!memberNodeMap.containsKey(id)) {
                    memberNodeMap.put(id, node);
                    localNode = node;
                }else {
                    localNode = memberNodeMap.get(id);
                }
                // The checked flag is set on every returned node, reused ones included, so a later
                // call overwrites the state that an earlier call set.
                localNode.setChecked(isDefaultSelect);
                localNodes.add(localNode);
                if (!allNodes.contains(localNode)) {
                    allNodes.add(localNode);
                }

                Node parentNode = null;
                if (orgNodeMap.containsKey(orgstructid)) {
                    parentNode = orgNodeMap.get(orgstructid);
                    if (!parentNode.isContainChild(localNode.getMemberid())) {
                        parentNode.getChildren().add(localNode);
                        localNode.setParent(parentNode);
                    }
                }
            }
        }
        return localNodes;
    }

}
