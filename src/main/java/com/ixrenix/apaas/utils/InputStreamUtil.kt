/*
 * Reads a whole stream as UTF-8 text and closes it.
 */
package com.ixrenix.apaas.utils

import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets

internal fun InputStream.transformToString(): String {
    val br = BufferedReader(InputStreamReader(this, StandardCharsets.UTF_8))
    val buffer = StringBuffer()
    try {
        var line: String? = null
        while (br.readLine().apply { line = this } != null) {
            // A newline follows every line, even the last; a read error keeps the text read so
            // far.
            buffer.append(line)
            buffer.append("\n")
        }
    } catch (e: Exception) {
        e.printStackTrace()
    } finally {
        br.close()
    }
    return buffer.toString()
}
