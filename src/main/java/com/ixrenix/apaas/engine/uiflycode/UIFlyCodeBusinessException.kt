/*
 * Wraps a script error and exposes its message, whether the cause message contains "throw Error",
 * and the text of that error.
 */
package com.ixrenix.apaas.engine.uiflycode

import java.util.regex.Pattern

class UIFlyCodeBusinessException(cause: Throwable) : Exception(cause) {

    override val message: String? get() = cause!!.message

    val isActiveThrow: Boolean get() {
        val pattern = Pattern.compile("throw\\s+Error")
        val causeMessage = cause!!.message ?: return false
        return pattern.matcher(causeMessage).find()
    }

    /**
     * Returns null when isActiveThrow is false. Otherwise it returns the first line after "Error:
     * ", so a first line of "Error: bad input" gives "bad input".
     */
    val activeMessage: String? get() {
        if (!isActiveThrow) return null
        return message?.split("\n")
            ?.firstOrNull()
            ?.substringAfter("Error: ")
    }
}
