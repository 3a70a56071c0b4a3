/*
 * Enumerates three indicator states, with UNKNOWN alongside OK and FAIL.
 */
package com.ixrenix.apaas.widget.view.rulevalidator.state

enum class IndicatorStatus {
    UNKNOWN,
    OK,
    FAIL,
}
