package com.ixrenix.apaas.engine.newapproval.model.person

import com.google.gson.annotations.SerializedName

/**
 * @description
 * 成员树
 */
data class MemberTree(
    @SerializedName("af_membertree")
    val afMembertree: List<AfMembertreeItem>? = null
)
