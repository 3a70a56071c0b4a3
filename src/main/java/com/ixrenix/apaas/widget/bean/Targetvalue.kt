/*
 * Holds a single string value keyed by objectkey, both non-null.
 */
package com.ixrenix.apaas.widget.bean

data class Targetvalue(
    val objectkey: String,
    val value: String
)
