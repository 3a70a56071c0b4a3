/*
 * Holds the given ApprovalManager and defines no members of its own.
 */
package com.ixrenix.apaas.engine.newapproval.step

import com.ixrenix.apaas.engine.newapproval.network.ApprovalManager

class CommApplyStep(private val approvalManager: ApprovalManager) {

}
