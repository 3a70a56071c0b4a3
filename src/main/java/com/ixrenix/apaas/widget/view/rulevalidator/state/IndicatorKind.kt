/*
 * Enumerates three indicator value kinds: NUMBER, PERCENT and BOOL, carrying no data.
 */
package com.ixrenix.apaas.widget.view.rulevalidator.state

enum class IndicatorKind {
    NUMBER,
    PERCENT,
    BOOL,
}
