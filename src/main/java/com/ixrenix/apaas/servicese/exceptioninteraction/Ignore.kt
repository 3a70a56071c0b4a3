/*
 * Tells ExceptionAlert that a matched exception needs no dialog at all.
 */
package com.ixrenix.apaas.servicese.exceptioninteraction

data class Ignore(
    val isIgnore: Boolean = true

) : DisplayConfig() {
}
