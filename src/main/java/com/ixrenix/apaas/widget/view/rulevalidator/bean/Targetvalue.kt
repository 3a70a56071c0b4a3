/*
 * One per-object target: objectid keys the lookup, operator picks the comparison and value holds
 * the JSON target.
 */
package com.ixrenix.apaas.widget.view.rulevalidator.bean

import com.google.gson.JsonElement

data class Targetvalue(
    val objectid: String = "",
    val operator: String? = null,
    val value: JsonElement? = null
)
