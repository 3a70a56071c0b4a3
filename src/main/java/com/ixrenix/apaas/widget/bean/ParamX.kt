/*
 * Immutable data holder for a single indicator id, compared by value.
 */
package com.ixrenix.apaas.widget.bean

data class ParamX(
        val indicatorid: String
)
