/*
 * Gson adapter that writes a Bundle as a JSON object. The bundle is first flattened to a map of
 * strings, numbers, booleans and nested maps, which writeMap then emits recursively. Reading
 * builds no data from the JSON and yields an empty Bundle.
 */
package com.ixrenix.apaas.flylog.utils

import android.os.Bundle
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class BundleTypeAdapter : TypeAdapter<Bundle>() {
    override fun write(jsonWriter: JsonWriter, bundle: Bundle?) {
        if (null == bundle) {
            jsonWriter.nullValue()
            return
        }
        val map = bundle.toSerializableMap()
        writeMap(jsonWriter, map)
    }

    private fun writeMap(jsonWriter: JsonWriter, map: Map<String, Any?>) {
        jsonWriter.beginObject()
        map.forEach { (key, value) ->
            jsonWriter.name(key)
            // Nested maps come from nested Bundles, so their keys are strings. Any other value
            // type is written as JSON null.
            when (value) {
                is String -> jsonWriter.value(value)
                is Number -> jsonWriter.value(value)
                is Boolean -> jsonWriter.value(value)
                is Map<*, *> -> writeMap(jsonWriter, value as Map<String, Any?>)
                else -> jsonWriter.nullValue()
            }
        }
        jsonWriter.endObject()
    }

    override fun read(jsonReader: JsonReader): Bundle {
        return Bundle()
    }
}
