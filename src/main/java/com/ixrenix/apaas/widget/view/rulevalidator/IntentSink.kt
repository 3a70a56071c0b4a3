package com.ixrenix.apaas.widget.view.rulevalidator

import com.ixrenix.apaas.widget.view.rulevalidator.state.RuleUiIntent

/** MVI: intent 下游 sink。 */
fun interface IntentSink {
    /**
     * Single entry point through which each RuleUiIntent goes downstream.
     */
    fun send(intent: RuleUiIntent)
}
