/*
 * Enumerates three background styles, NORMAL, QUALIFIED and UNQUALIFIED, carrying no data.
 */
package com.ixrenix.apaas.widget.view.rulevalidator.state

enum class BgStyle {
    NORMAL,
    QUALIFIED,
    UNQUALIFIED,
}
