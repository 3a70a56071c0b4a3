/*
 * Process-wide state in a companion object: one single-selected node, a list of multi-selected
 * nodes and a list of cascade nodes. Each has a reset function that nulls or empties it, and any
 * code holding this class shares the same values.
 */
package com.ixrenix.quarora.cascade.generator

import com.ixrenix.quarora.cascade.bean.CascadeNode

class CascadeDataHolder{
    companion object {
        var mSingleSelectNode: CascadeNode? = null
        fun resetSingleSelectNode() {
            mSingleSelectNode = null
        }

        var mMultiSelectNodes: List<CascadeNode?> = mutableListOf()
        fun resetMultiSelectNodes() {
            mMultiSelectNodes = listOf()
        }

        var mCascadeNodes: List<CascadeNode> = mutableListOf()
        fun resetCascadeNodes() {
            mCascadeNodes = listOf()
        }
    }
}
