/*
 * Describes one approval node as parsed by Gson: its key, name and type, the candidate Persons, a
 * map of back members, and string fields for joint node, pick, turn type, mode, auto nodes and
 * type name. Only isJoinNode and isEndEvent interpret the strings; the other getters return them
 * raw.
 */
package com.ixrenix.apaas.engine.newapproval.model.person;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Map;

public class PersonDescri {
    @SerializedName("af_nodekey")
    private String nodeKey;
    @SerializedName("af_nodename")
    private String nodeName;
    @SerializedName("af_nodecandidates")
    private ArrayList<Person> persons;
    /**
     * Keys and values are plain strings as sent; the map is null when af_backmembers is absent.
     */
    @SerializedName("af_backmembers")
    private Map<String, String> backMembers;
    @SerializedName("af_nodetype")
    private String nodeType; // 'endEvent': 结束节点
    @SerializedName("af_jointnode")
    private String joinNode;
    @SerializedName("af_pick")
    private String pickStr;
    @SerializedName("af_turntype")
    private String turnType;
    @SerializedName("af_mode")
    private String mode;
    @SerializedName("af_autonodes")
    private String autoNodes;
    @SerializedName("af_typename")
    private String typeName;

    public ArrayList<Person> getPersons() {
        return persons;
    }

    public String getPickStr() {
        return pickStr;
    }

    // 联合节点
    public boolean isJoinNode() {
        // Only the exact lowercase text "true" counts; null, "TRUE" or "1" all give false.
        return joinNode != null && joinNode.equals("true");
    }

    public boolean isEndEvent() {
        // Matches only the literal endEvent; a null nodeType is not an end event.
        return nodeType != null && nodeType.equals("endEvent");
    }

    public String getNodeKey() {
        return nodeKey;
    }

    public Map<String, String> getBackMembers() {
        return backMembers;
    }

    public String getNodeName() {
        return nodeName;
    }

    public String getTurnType() {
        return turnType;
    }

    public String getAutoNodes() {
        // Turns a missing af_autonodes into an empty string, so callers can use string methods
        // without a null check.
        return autoNodes == null ? "" : autoNodes;
    }
}
