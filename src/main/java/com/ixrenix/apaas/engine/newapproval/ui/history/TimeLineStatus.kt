/*
 * Two-valued outcome that the adapter passes to each trace's detail view.
 */
package com.ixrenix.apaas.engine.newapproval.ui.history

class TimeLineStatus {

    enum class NotiStatus {
        POSITIVE,
        NEGATIVE
    }
}
