/*
 * Enumerates approval actions, each paired with an integer code i; the codes are not contiguous,
 * and UNKNOWN and WITHDRAW_OLD are negative.
 */
package com.ixrenix.apaas.engine.newapproval.step

enum class ApprovalOptions(val i:Int){
    UNKNOWN(-100),
    AGREE(1),
    REJECT(2),
    ABORT(3),
    ROLLBACK(4),
    WITHDRAW_OLD(-5),
    WITHDRAW(5),
    CHANGE(7),
    ADD(11),
    COMMUNICATE(12),
    COMMENT(13),
    NOTIFY(15),
    SHARE(16),
    HASTEN(17),
    SUBMIT(101),
    DRAFT(111);
}
