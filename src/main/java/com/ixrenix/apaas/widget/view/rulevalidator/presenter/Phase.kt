/*
 * Phases of a validation run, from idle through upload, detection and calculation; Failed records
 * the message and the stage that failed.
 */
package com.ixrenix.apaas.widget.view.rulevalidator.presenter

sealed class Phase {
    object Idle : Phase()
    object Uploading : Phase()
    object Detecting : Phase()
    data class Calcing(val message: String? = null) : Phase()
    data class Failed(val message: String?, val stage: FailedStage) : Phase()
}
