/*
 * Holds one untyped value; under Gson's default naming it reads key "any".
 */
package com.ixrenix.apaas.engine.newapproval.model.detail

data class Origin(
    val any: Any? = null
)
