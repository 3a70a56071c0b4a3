/*
 * Holds one candidate person for an approval node, filled by Gson from JSON keys prefixed af_. It
 * carries the member, phone, post and organisation identifiers and names, plus the parent post id
 * and the parent organisation id. The parsed fields have getters only; only the checked flag can
 * change after parsing.
 */
package com.ixrenix.apaas.engine.approval.model.person;

import com.google.gson.annotations.SerializedName;

public class Person {

    @SerializedName("af_memberid")
    private String memberId;

    @SerializedName("af_membername")
    private String memberName;

    @SerializedName("af_phonenumber")
    private String phoneNumber;

    @SerializedName("af_postid")
    private String postId;

    @SerializedName("af_postname")
    private String postName;

    @SerializedName("af_parentpostid")
    private String parentPostId;

    @SerializedName("af_orgid")
    private String orgId;

    @SerializedName("af_orgname")
    private String orgName;

    @SerializedName("af_parentorgid")
    private String parentOrgId;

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

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }
}
