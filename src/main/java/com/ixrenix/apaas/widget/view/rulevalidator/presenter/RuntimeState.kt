/*
 * Immutable snapshot of validator runtime state: task id, scene match flag, photo presence,
 * read-only and expansion flags, current Phase and manual error keys. The default empty sceneMatch
 * is the value the calculation treats as unknown and skips.
 */
package com.ixrenix.apaas.widget.view.rulevalidator.presenter

data class RuntimeState(
    val taskId: String = "",
    val sceneMatch: String = "",

    val hasPhoto: Boolean = false,

    val isReadOnly: Boolean = false,
    val isExpanded: Boolean = false,
    val autoExpandedOnce: Boolean = false,
    val autoExpandPending: Boolean = false,

    val phase: Phase = Phase.Idle,

    val manualErrorKeys: Set<String> = emptySet(),
)
