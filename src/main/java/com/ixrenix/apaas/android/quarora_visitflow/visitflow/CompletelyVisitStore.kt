/*
 * Keeps one process-wide switch string in a companion object, which only store can change and any
 * caller can read.
 */
package com.ixrenix.apaas.android.quarora_visitflow.visitflow

/**
 * 保存全流程开关值
 */
class CompletelyVisitStore {
    companion object {
        var completelyVisitSwitch: String = ""
            get
            private set

        public fun store(completelyVisitSwitch: String) {
            this.completelyVisitSwitch = completelyVisitSwitch
        }
    }

}
