/*
 * Builds SQL condition fragments as plain strings, an IN list over one column and an AND of
 * equality tests from a map, writing values inline with single quotes doubled in strings.
 */
package com.ixrenix.smart.engine.web.db

/**
 * Entries are joined with commas, e.g. column id with arrayOf("a", 2) gives id in ( 'a', 2 ); an
 * empty array makes reduce throw.
 */
fun IN(column: String, values: Array<Any>):String {
    val valuesStr = values.map {
        when (it) {
            is String -> {
                // Single quotes are doubled so the value cannot break out of the SQL literal
                "'${it.replace("'", "''")}'"
            }
            is Int, is Float, is Double -> {
                it.toString()
            }
            else -> {
                ""
            }
        }
    }.reduce { prev, next ->
        "$prev, $next"
    }
    return "$column in ( $valuesStr )"
}

fun Array<Any>.allIn(column:String):String {
    return IN(column, this)
}

/**
 * Each key becomes one test joined with and, e.g. mapOf("a" to "x", "b" to null) gives a = 'x' and
 * b is null; booleans become 1 or 0, and an empty map makes reduce throw.
 */
fun Map<String, *>.allAnd() :String {
    return keys.map  { key ->
        val value = this[key];
        when(value) {
            is String -> "$key = '${value.replace("'", "''")}'"
            is Int, is Long, is Float, is Double -> "$key = $value"
            is Boolean -> "$key = ${if (value) 1 else 0}"
            null -> "$key is null"
            else -> ""
        }
    }.reduce { prev, current ->
        "$prev and $current"
    }
}
