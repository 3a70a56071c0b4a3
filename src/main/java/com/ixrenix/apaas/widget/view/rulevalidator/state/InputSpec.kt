/*
 * Wraps one input setting, kept as a String rather than a number.
 */
package com.ixrenix.apaas.widget.view.rulevalidator.state

data class InputSpec(
    /** 小数点后位数 */
    val scale: String,
)
