/*
 * Enumerates three choices, HIDDEN, TOP_BAR and INLINE, carrying no extra data.
 */
package com.ixrenix.apaas.widget.view.rulevalidator.state

enum class AiDetailEntry {
    HIDDEN,
    TOP_BAR,
    INLINE,
}
