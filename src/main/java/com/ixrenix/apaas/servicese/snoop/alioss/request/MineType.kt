/*
 * Maps an object key's file extension to a content type, ignoring case.
 */
package com.ixrenix.apaas.servicese.snoop.alioss.request

object MineType {
    val text_plain = "text/plain"
    val application_octet_stream = "application/octet-stream"

    fun detect(key: String): String {
        // For example, "a.TXT" gives text/plain. A key with no dot keeps its whole text and so
        // maps to octet-stream.
        val temp = key.substringAfterLast(".")
        return when(temp.lowercase()) {
            "txt" -> {
                text_plain
            }
            else -> {
                application_octet_stream
            }
        }
    }
}
