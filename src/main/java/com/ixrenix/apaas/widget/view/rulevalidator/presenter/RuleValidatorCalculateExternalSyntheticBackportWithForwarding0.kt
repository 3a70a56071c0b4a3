package com.ixrenix.apaas.widget.view.rulevalidator.presenter

/**
 * Declares no members, constructor parameters or behaviour.
 */
class RuleValidatorCalculateExternalSyntheticBackportWithForwarding0
