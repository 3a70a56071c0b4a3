/*
 * Holds one nullable, mutable PersonDescri, shared process-wide through a singleton object.
 */
package com.ixrenix.apaas.engine.approval.cache

import com.ixrenix.apaas.engine.approval.model.person.PersonDescri

object ApprovalCache {

    /**
     * 人员信息类
     */
    var personDescri: PersonDescri? = null
}
