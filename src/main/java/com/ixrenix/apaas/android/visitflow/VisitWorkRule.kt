/*
 * Checks a store's field map against a list of rules, and every rule must pass. It stops at the
 * first rule that fails, and an empty rule list passes.
 */
package com.ixrenix.apaas.android.visitflow

import com.ixrenix.apaas.android.visitflow.model.VisitWorkRuleModel

object VisitWorkRule {
    fun caleRule(storeInfo: Map<String, String>, rules: Array<VisitWorkRuleModel>): Boolean {
        var pass = true
        for (item in rules) {
            val key = item.key
            // A rule whose key is missing from storeInfo fails the whole check at once.
            val storeValue = storeInfo[key] ?: run {
                pass = false
                return pass
            }
            when (item.op) {
                VisitWorkRuleModel.OPType.NONE,
                VisitWorkRuleModel.OPType.CODEPATH,
                VisitWorkRuleModel.OPType.INJSON,
                -> {
                    // These op types always fail the check.
                    pass = false
                    //TODO::not support this op type
                    break
                }

                // An IN value that is not a List fails. An empty list accepts any store. Otherwise
                // the store passes if any String entry is "all" or equals the store value, for
                // example ["A","B"] passes "B" but fails "C".
                VisitWorkRuleModel.OPType.IN -> {
                    //不匹配时默认返回失败
                    pass = (item.value as? List<*>)?.let { aList ->
                        //默认为空时允许全部
                        if (aList.isEmpty()) {
                            true
                        } else {
                            val acceptList = (item.value as List<*>).filter { it ->
                                //TODO，这个返回类型只是一个条件字段，当all全部满足
                                if (it is String) {
                                    it == "all" || it == storeValue
                                } else {
                                    false
                                }
                            }
                            acceptList.isNotEmpty()
                        }

                    } ?: false
                }
            }
            if (!pass) {
                break
            }
        }
        return pass
    }
}
