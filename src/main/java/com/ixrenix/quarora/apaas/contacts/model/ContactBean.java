package com.ixrenix.quarora.apaas.contacts.model;

import java.io.Serializable;

/**
 * One contacts entry (type "1" a person, "2" an organisation node), built from the offline contacts
 * table by ContactsDataGenerator; passed to the detail screen as "contactdetail".
 */
public class ContactBean implements Serializable {
    private String type;
    private String contactId;
    private String beanName;
    private String orgname;
    private String fullname;
    private String phonenumber;
    private String email;
    private String pinyin;
    private String firstAlpha;
    private String positionName;
    private String avator;
    private String shortnumber;
    private String qqnumber;
    private String wechatnum;
    private String telenumber;
    private String nodeID;
    private String parentNodeID;
    private String multiplePositionName;
    private String parttimeorgFullname;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getBeanName() {
        return beanName;
    }

    public void setBeanName(String beanName) {
        this.beanName = beanName;
    }

    public String getOrgname() {
        return orgname;
    }

    public void setOrgname(String orgname) {
        this.orgname = orgname;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getPhonenumber() {
        return phonenumber;
    }

    public void setPhonenumber(String phonenumber) {
        this.phonenumber = phonenumber;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getFirstAlpha() {
        return firstAlpha;
    }

    public void setFirstAlpha(String firstAlpha) {
        this.firstAlpha = firstAlpha;
    }

    public String getPositionName() {
        return positionName;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    public String getAvator() {
        return avator;
    }

    public void setAvator(String avator) {
        this.avator = avator;
    }

    public String getShortnumber() {
        return shortnumber;
    }

    public void setShortnumber(String shortnumber) {
        this.shortnumber = shortnumber;
    }

    public String getQqnumber() {
        return qqnumber;
    }

    public void setQqnumber(String qqnumber) {
        this.qqnumber = qqnumber;
    }

    public String getWechatnum() {
        return wechatnum;
    }

    public void setWechatnum(String wechatnum) {
        this.wechatnum = wechatnum;
    }

    public String getTelenumber() {
        return telenumber;
    }

    public void setTelenumber(String telenumber) {
        this.telenumber = telenumber;
    }

    public String getNodeID() {
        return nodeID;
    }

    public void setNodeID(String nodeID) {
        this.nodeID = nodeID;
    }

    public String getParentNodeID() {
        return parentNodeID;
    }

    public void setParentNodeID(String parentNodeID) {
        this.parentNodeID = parentNodeID;
    }

    public String getMultiplePositionName() {
        return multiplePositionName;
    }

    public void setMultiplePositionName(String multiplePositionName) {
        this.multiplePositionName = multiplePositionName;
    }

    public String getParttimeorgFullname() {
        return parttimeorgFullname;
    }

    public void setParttimeorgFullname(String parttimeorgFullname) {
        this.parttimeorgFullname = parttimeorgFullname;
    }
}
