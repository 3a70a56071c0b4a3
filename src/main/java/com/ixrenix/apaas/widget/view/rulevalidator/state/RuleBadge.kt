/*
 * Enumerates three badge states, HIDDEN, QUALIFIED and UNQUALIFIED, carrying no data.
 */
package com.ixrenix.apaas.widget.view.rulevalidator.state

enum class RuleBadge {
    HIDDEN,
    QUALIFIED,
    UNQUALIFIED,
}
