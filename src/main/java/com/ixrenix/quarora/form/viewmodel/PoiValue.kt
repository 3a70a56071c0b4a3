/*
 * Pairs a key with its display text; both fields can be changed.
 */
package com.ixrenix.quarora.form.viewmodel

data class PoiValue(
    var key :String,
    var text :String
)
