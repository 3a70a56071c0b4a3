/*
 * Turns Kotlin values into SQL condition text: a map becomes column tests joined by "and", and an
 * array becomes an "in ( ... )" list, with strings quoted and inner quotes doubled.
 */
package com.ixrenix.apaas.utils.sqlite

fun Map<String, *>.allAnd(): String =
    this.map { info ->
        when (info.value) {
            // Escape single quotes so the value stays inside the string literal
            is String -> """${info.key} = '${info.value.toString().replace("'", "''")}'"""
            is Int, is Long, is Float, is Double -> """${info.key} = ${info.value}"""
            is Boolean -> """${info.key} = ${if (info.value == true) 1 else 0}"""
            null -> """${info.key} is null"""
            else -> ""
        }
    }.reduce { x, y -> "$x and $y" }

fun IN(column: String, conditions: Array<out Any?>): String {
    val joinConditions = conditions.map {
        when (it) {
            is String -> """'${it.replace("'", "''")}'"""
            is Int, is Float, is Double -> """$it"""
            else -> ""
        }
    }.reduce { x, y -> "$x, $y" }
    return "$column in ( $joinConditions )"
}

fun Array<out Any?>.allIn(column: String): String = IN(column, this)
