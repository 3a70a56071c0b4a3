/*
 * Three-way outcome that ISendQueueModel.sendMessage returns, including a cancel case.
 */
package com.ixrenix.apaas.sendqueue;

public enum SendMessageResult {
    TRUE,
    FALSE,
    CANCEL
}
