package com.ixrenix.apaas.widget.view.rulevalidator.presenter

import com.ixrenix.apaas.widget.view.rulevalidator.bean.ObjectItem
import com.ixrenix.apaas.widget.view.rulevalidator.bean.ObjectValue

private const val TAG = "RuleValidatorCalc"
/**
 * Uses a non-empty alias first, then names joined by spaces; otherwise applytype 1 gives a fixed
 * label, anything else empty.
 */
private fun ObjectItem.productName(applytype: Int): String {
    return objectalias?.takeIf { it.isNotEmpty() }
        ?: objectnames.takeIf { it.isNotEmpty() }?.joinToString(" ")
        ?: if (applytype == 1) "全部本品" else ""
}
/**
 * Null value or oriValue is logged as empty text.
 */
private fun ObjectValue.logValuePair(): String {
    return "value=${value.orEmpty()} oriValue=${oriValue.orEmpty()}"
}
