package com.ixrenix.apaas.engine.newapproval.model.person

import com.google.gson.annotations.SerializedName

/**
 * @description 成员树-》节点信息
 */
data class AfMembertreeItem(
    @SerializedName("level") val level: String? = null,
    @SerializedName("parentid") val parentid: String? = null,
    @SerializedName("af_refpostname") val afRefpostname: String? = null,
    @SerializedName("af_postid") val afPostid: String? = null,
    @SerializedName("af_memberid") val afMemberid: String? = null, //节点的成员ID
    @SerializedName("af_phonenumber") val afPhonenumber: String? = null,
    @SerializedName("af_orgname") val afOrgname: String? = null,
    @SerializedName("af_refpostid") val afRefpostid: String? = null,
    @SerializedName("af_membername") val afMembername: String? = null, //节点的名称
    @SerializedName("id") val id: String? = null,
    @SerializedName("category") val category: String? = null,
    @SerializedName("af_orgid") val afOrgid: String? = null, //节点的机构
    @SerializedName("seq") val seq: String? = null,
    @SerializedName("af_postname") val afPostname: String? = null //节点的岗位
)
