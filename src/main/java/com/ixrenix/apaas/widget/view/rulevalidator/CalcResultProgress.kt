/*
 * One progress entry of a calculation task, with its sequence, scene fields, image URLs and data
 * status. scenematch and msg may be null.
 */
package com.ixrenix.apaas.widget.view.rulevalidator

data class CalcResultProgress(
    var seq: Int,
    var isgroup: Int,
    var tasktype: String,
    var imageurls: MutableList<String>,
    var datastatus: Int,
    var identityid: String,
    var scenecode: String,
    var scenename: String,
    var scenematch: Int?,
    var msg: String?
)
