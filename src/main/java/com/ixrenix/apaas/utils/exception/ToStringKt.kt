/*
 * Formats an exception as its class name plus localized message, optionally followed by a
 * semicolon and bracketed key-value pairs.
 */
@file:JvmName("ToStringKt")

package com.ixrenix.apaas.utils.exception

fun Exception.toString(moreInfo: Map<String, String>): String =
        this.toOriginString() + if (moreInfo.isEmpty()) "" else
            "; " + moreInfo.map { "[${it.key}]: ${it.value}" }.joinToString(", ")

fun Exception.toOriginString(): String {
    var msg: String = this.javaClass.name
    this.localizedMessage?.let {
        msg += ": $it"
    }
    return msg
}
