/*
 * The states shared by the miniature and grand download views.
 */
package com.ixrenix.apaas.engine.persistence.offlinetaskdownloader.offlinetaskui

enum class Status {
    PREPARE,
    PROGRESS,
    SUCCESS,
    FAIL,
}
