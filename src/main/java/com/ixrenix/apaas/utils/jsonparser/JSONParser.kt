/*
 * Entry points that wrap an input stream in a UTF-8 Gson reader and a JSONReader. parse reads one
 * value into maps, lists and scalars, while start hands the reader to a block, closes it
 * afterwards and rethrows whatever failed.
 */
package com.ixrenix.apaas.utils.jsonparser

import com.google.gson.stream.JsonReader
import java.io.InputStream
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets

object JSONParser {
    fun parse(inputStream: InputStream): Any? {
        // The stream is not closed here.
        return JSONReader(JsonReader(InputStreamReader(inputStream, StandardCharsets.UTF_8))).parseObject()
    }

    fun start(inputStream: InputStream, it: JSONReader.() -> Unit) {
        val reader = JSONReader(JsonReader(InputStreamReader(inputStream, StandardCharsets.UTF_8)))
        // The reader is always closed; an exception from closing replaces one from the block.
        var exception: Exception? = null
        try {
            it(reader)
        } catch (e: Exception) {
            exception = e
        } finally {
            try {
                reader.close()
            } catch (e: Exception) {
                exception = e
            }
        }
        if (exception != null) {
            throw exception
        }
    }
}
