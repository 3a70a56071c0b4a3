/*
 * Describes one rule within a scene, carrying its Ruleitem list, photo limits held as strings, and
 * optional scene description and tips.
 */
package com.ixrenix.apaas.widget.bean

import java.util.ArrayList

/**
 * isReset and rulevalue are mutable, so changing them after creation also changes equals and
 * hashCode results.
 */
data class RuleValidatorData constructor(
    val scenedescr: String?,
    val ruleid: String,
    val ruleitems: ArrayList<Ruleitem>,
    val rulename: String,
    val rulevaluetype: String,
    val sceneid: String,
    val scenemode: String,
    val scenename: String,
    val minphotos: String,
    val maxphotos: String,
    val ruleaisupport: String,
    val scenetips: String?,
    val showdetectdetail: String = "",
    val collectmode: String = "",
    var isReset: Boolean = false,
    var rulevalue: String = "",
)
