/*
 * Keeps the last rendered RuleUiState, its Phase and the auto-expand flag under one key, so a
 * render can reuse them. remember stores a snapshot only when the key and the state are both
 * non-null. peek returns that snapshot only for the same non-null key. clear resets everything to
 * empty and Phase.Idle.
 */
package com.ixrenix.apaas.widget.view.rulevalidator

import com.ixrenix.apaas.widget.view.rulevalidator.presenter.Phase
import com.ixrenix.apaas.widget.view.rulevalidator.state.RuleUiState

class RuleValidatorRenderCache {
    private var key: String? = null
    private var state: RuleUiState? = null
    private var phase: Phase = Phase.Idle
    private var autoExpandedOnce = false

    internal fun peek(currentKey: String?): RenderSnapshot? {
        val cachedState = state ?: return null
        // A null current key never matches, so callers without a key always get null.
        if (currentKey == null || currentKey != key) return null
        return RenderSnapshot(
            state = cachedState,
            phase = phase,
            autoExpandedOnce = autoExpandedOnce
        )
    }

    internal fun remember(
        currentKey: String?,
        rendered: RuleUiState?,
        phase: Phase,
        autoExpandedOnce: Boolean
    ) {
        // Null inputs are ignored, so the previous snapshot stays in place rather than being
        // cleared.
        if (currentKey == null || rendered == null) return
        this.key = currentKey
        this.state = rendered
        this.phase = phase
        this.autoExpandedOnce = autoExpandedOnce
    }

    fun clear() {
        key = null
        state = null
        phase = Phase.Idle
        autoExpandedOnce = false
    }
}
