/*
 * Six fixed approval outcome constants, with no fields or behavior.
 */
package com.ixrenix.apaas.engine.newapproval.ui.history;

public enum ApprovalStatus {
    AGREE,
    DISAGREE,
    TERMINATED,
    ROLLBACK,
    WITHDRAW,
    UNKNOWN;
}
