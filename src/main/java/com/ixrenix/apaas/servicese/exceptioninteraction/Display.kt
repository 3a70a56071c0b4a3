/*
 * Tells ExceptionAlert to show a message as an exception dialog or an error dialog.
 */
package com.ixrenix.apaas.servicese.exceptioninteraction

data class Display(
    val type: Type,
    val message: String
) : DisplayConfig() {
    enum class Type {
        EXCEPTIONALERT,
        ERRORALERT
    }

}
