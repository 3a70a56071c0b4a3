/*
 * Describes one candidate member as Gson parses it: name, id and phone number, plus the
 * organisation and post they belong to, each with its parent id, and a local checked flag.
 */
package com.ixrenix.apaas.engine.newapproval.model.person;

import com.google.gson.annotations.SerializedName;

public class Person {
    @SerializedName("af_membername")
    private String memberName;
    @SerializedName("af_memberid")
    private String memberId;
    @SerializedName("af_phonenumber")
    private String phoneNumber;
    @SerializedName("af_orgid")
    private String orgId;
    @SerializedName("af_orgname")
    private String orgName;
    @SerializedName("af_parentorgid")
    private String parentOrgId;
    @SerializedName("af_postid")
    private String postId;
    @SerializedName("af_postname")
    private String postName;
    /**
     * Only ids are kept for the parent post and parent organisation; their names are not part of
     * this object.
     */
    @SerializedName("af_parentpostid")
    private String parentPostId;
    // UI 判断
    private boolean isChecked;

    public String getMemberId() {
        return memberId;
    }

    public String getMemberName() {
        return memberName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getPostId() {
        return postId;
    }

    public String getPostName() {
        return postName;
    }

    public String getParentPostId() {
        return parentPostId;
    }

    public String getOrgId() {
        return orgId;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getParentOrgId() {
        return parentOrgId;
    }

    /**
     * Defaults to false, so a freshly parsed Person starts unchecked.
     */
    public boolean isChecked() {
        return isChecked;
    }

    /**
     * isChecked carries no SerializedName, so Gson matches it under its own field name; when the
     * JSON lacks that key the flag keeps its default and only this setter changes it.
     */
    public void setChecked(boolean checked) {
        isChecked = checked;
    }
}
