/*
 * Describes one approval node as parsed by Gson: its candidate persons, key, name, type, mode,
 * pick setting, type name and joint-node flag. Only the candidates and the pick string are exposed
 * directly, plus two boolean flags derived from the type and joint-node strings.
 */
package com.ixrenix.apaas.engine.approval.model.person;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PersonDescri {

    @SerializedName("af_nodecandidates")
    private ArrayList<Person> persons;

    @SerializedName("af_nodekey")
    private String nodeKey;

    @SerializedName("af_nodename")
    private String nodeName;

    @SerializedName("af_nodetype")
    private String nodeType;

    @SerializedName("af_mode")
    private String mode;

    @SerializedName("af_pick")
    private String pickStr;

    @SerializedName("af_typename")
    private String typeName;

    @SerializedName("af_jointnode")
    private String joinNode;

    public ArrayList<Person> getPersons() {
        return persons;
    }

    public String getPickStr() {
        return pickStr;
    }

    public boolean isJoinNode() {
        // Only the exact lowercase string "true" counts, so null, "True" or "1" all give false.
        return (joinNode != null) && joinNode.equals("true");
    }

    public boolean isEndEvent() {
        if (nodeType != null) {
            // Case-sensitive: "EndEvent" gives false.
            return nodeType.equals("endEvent");
        }
        return false;
    }
}
