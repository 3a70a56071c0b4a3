/*
 * Holds the approver choice as mutable fields on one shared singleton instance, readable and
 * writable by any caller; clear() nulls all three fields together.
 */
package com.ixrenix.apaas.engine.newapproval.cache

import com.ixrenix.apaas.engine.newapproval.model.person.PersonDescri
import com.ixrenix.apaas.engine.newapproval.step.NewPersonHandler

/**
 * 缓存审批信息
 */
object ApprovalCache {

    /**已经选择的审批人的信息*/
    var personDescri: PersonDescri? = null

    /**已经选择的类型*/
    var selectedType: NewPersonHandler? = null

    /**已经选择的成员List*/
    var selectedMember: String? = null

    /**清除缓存*/
    fun clear() {
        // Reset every field so no value from an earlier choice remains.
        personDescri = null
        selectedType = null
        selectedMember = null
    }
}
