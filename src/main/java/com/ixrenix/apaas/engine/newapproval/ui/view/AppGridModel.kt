package com.ixrenix.apaas.engine.newapproval.ui.view

import com.ixrenix.apaas.engine.newapproval.ui.processtype.CategoryType
import com.ixrenix.apaas.engine.newapproval.ui.processtype.LeafType

/** One cell of the process-type filter grid: a category header (group) or one of its processes (leaf). */
class AppGridModel {
    var group: CategoryType? = null
    var groupId: String? = null
    var groupName: String? = null
    var leaf: LeafType? = null
}
