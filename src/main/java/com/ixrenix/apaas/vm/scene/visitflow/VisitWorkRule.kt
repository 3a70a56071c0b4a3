/*
 * Decides whether a store's info meets every rule of a visit step; VisitWorkNavigation uses it to
 * drop steps.
 */
package com.ixrenix.apaas.vm.scene.visitflow

import com.ixrenix.apaas.vm.scene.visitflow.model.VisitWorkRuleModel

object VisitWorkRule {

    /**
     * Returns true when the store info satisfies every rule.
     */
    fun caleRule(storeInfo: Map<String, String>, rules: Array<VisitWorkRuleModel>): Boolean {
        for (rule in rules) {
            // A missing key fails the whole check.
            val storeinfoValue = storeInfo[rule.key] ?: return false
            when (rule.op) {
                // These operators always reject.
                VisitWorkRuleModel.OPType.NONE, VisitWorkRuleModel.OPType.CODEPATH, VisitWorkRuleModel.OPType.INJSON -> return false
                VisitWorkRuleModel.OPType.IN -> {
                    val ruleValueTmp = rule.value as? List<*> ?: return false
                    val ruleValues = ruleValueTmp.filter {
                        // Only strings equal to the store value or "all" count as matches.
                        it is String && (it == "all" || it == storeinfoValue)
                    }
                    // An empty list passes. ["A","B"] with store value "C" fails, and ["all"]
                    // passes any value.
                    if (ruleValueTmp.isNotEmpty() && ruleValues.isEmpty()) {
                        return false
                    }
                }
            }
        }
        return true
    }

}
