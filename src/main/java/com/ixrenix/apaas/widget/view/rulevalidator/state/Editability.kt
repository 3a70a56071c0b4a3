/*
 * Enumerates three editability states, including one locked until a modify step.
 */
package com.ixrenix.apaas.widget.view.rulevalidator.state

enum class Editability {
    READ_ONLY,
    EDITABLE,
    LOCKED_UNTIL_MODIFY,
}
