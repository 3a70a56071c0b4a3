/*
 * Holds one calculation task's outcome: total, success and failure counts, a status, results, and
 * progress entries.
 */
package com.ixrenix.apaas.widget.view.rulevalidator

data class CalcResult(
    var taskId: String?,
    var msg: String?,
    var total: Int,
    var success: Int,
    var failure: Int,
    var status: Int,
    var scenematch: String?,
    var result: List<CalcResultResult>?,
    var progress: List<CalcResultProgress>
)
