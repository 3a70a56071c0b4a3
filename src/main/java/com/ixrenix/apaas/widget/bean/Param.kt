/*
 * Immutable data holder for a single condition key, compared by value.
 */
package com.ixrenix.apaas.widget.bean

data class Param(
        val conditionkey: String //字段key例如：timeBetweenEnumStart
)
