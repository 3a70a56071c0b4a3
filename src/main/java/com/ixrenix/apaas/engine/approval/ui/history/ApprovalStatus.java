/*
 * Outcome of one approval step, used to pick the colour of its label.
 */
package com.ixrenix.apaas.engine.approval.ui.history;

public enum ApprovalStatus {
    AGREE, DISAGREE,TERMINATED, ROLLBACK ,WITHDRAW, UNKNOWN
}
