package com.ixrenix.apaas.widget.view.memberpicker.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** One organization or member row of the member picker tree. */
public class Node {
    public String key;
    public String text;
    public boolean checked;
    public boolean expand;
    public boolean show;
    public boolean requestIng;
    public String memberid;
    public String orgstructid;
    public String id;
    public String parentid;
    public String idpath;
    public String textpath;
    public String code;
    public String type;
    public String sex;
    public String name;
    public String jobNumber;
    public String phoneNumber;
    public String positionName;
    public String orgStructName;
    public Map<String, Object> extraProperties = new HashMap<>();
    private Node parent;
    private List<Node> children = new ArrayList<>();

    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public boolean isChecked() { return checked; }
    public void setChecked(boolean checked) { this.checked = checked; }
    public boolean isExpand() { return expand; }
    public void setExpand(boolean expand) { this.expand = expand; }
    public boolean isShow() { return show; }
    public void setShow(boolean show) { this.show = show; }
    public boolean isRequestIng() { return requestIng; }
    public void setRequestIng(boolean requestIng) { this.requestIng = requestIng; }
    public String getMemberid() { return memberid; }
    public void setMemberid(String memberid) { this.memberid = memberid; }
    public String getOrgstructid() { return orgstructid; }
    public void setOrgstructid(String orgstructid) { this.orgstructid = orgstructid; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getParentid() { return parentid; }
    public void setParentid(String parentid) { this.parentid = parentid; }
    public String getIdpath() { return idpath; }
    public void setIdpath(String idpath) { this.idpath = idpath; }
    public String getTextpath() { return textpath; }
    public void setTextpath(String textpath) { this.textpath = textpath; }
    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getSex() { return sex; }
    public void setSex(String sex) { this.sex = sex; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getJobNumber() { return jobNumber; }
    public void setJobNumber(String jobNumber) { this.jobNumber = jobNumber; }
    public String getPhoneNumber() { return phoneNumber; }
    public void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; }
    public String getPositionName() { return positionName; }
    public void setPositionName(String positionName) { this.positionName = positionName; }
    public String getOrgStructName() { return orgStructName; }
    public void setOrgStructName(String orgStructName) { this.orgStructName = orgStructName; }
    public Map<String, Object> getExtraProperties() { return extraProperties; }
    public void setExtraProperties(Map<String, Object> extraProperties) { this.extraProperties = extraProperties; }
    public Node getParent() { return parent; }
    public void setParent(Node parent) { this.parent = parent; }
    public List<Node> getChildren() { return children; }
    public void setChildren(List<Node> children) { this.children = children; }

    /** The tree's top node has no parent. */
    public boolean isRoot() { return parent == null; }

    /** Depth below the root, used to indent the row. */
    public int getLevel() { return parent == null ? 0 : parent.getLevel() + 1; }

    public boolean isContainChild(String memberid) {
        for (Node child : children) {
            if (memberid != null && memberid.equals(child.getMemberid())) return true;
        }
        return false;
    }
}
