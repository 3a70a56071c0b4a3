/*
 * Maps each approval action to a fixed integer, numbered one to five.
 */
package com.ixrenix.apaas.engine.approval.step

enum class ApprovalOptions(val i: Int) {
    AGREE(1),
    REJECT(2),
    ABORT(3),
    ROLLBACK(4),
    WITHDRAW(5)
}
