/*
 * Turns a Gson token stream into plain Kotlin values: parseObject reads one value recursively,
 * building mutable maps for objects and lists for arrays through parseArray. Callers wanting finer
 * control can walk objects with forEachObject, nextName and skipValue, or fill typed instances
 * field by field. Every method advances the one shared underlying reader, so each call must
 * consume exactly the value it starts on.
 */
package com.ixrenix.apaas.utils.jsonparser

import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import kotlin.reflect.KClass

class JSONReader(private val reader: JsonReader)  {

    fun close() {
        reader.close()
    }

    fun nextName(): String {
        return reader.nextName()
    }

    fun skipValue() {
        reader.skipValue()
    }

    /**
     * The block runs once per remaining member and must read both the name and its value each
     * time, or hasNext never turns false.
     */
    fun forEachObject(it: JSONReader.() -> Unit) {
        reader.beginObject()
        while (reader.hasNext()) {
            it(this)
        }
        reader.endObject()
    }

    fun parseObject(): Any? {
        return when(reader.peek()) {
            JsonToken.STRING -> return reader.nextString()
            JsonToken.NUMBER -> {
                val numStr= reader.nextString()
                // The number text picks the type: 42 becomes Long 42, while 1.5 or 1e3 become
                // Double; an integer beyond Long range throws NumberFormatException.
                if (numStr.contains(".") || numStr.contains("e") || numStr.contains("E")) {
                    return numStr.toDouble()
                } else {
                    return numStr.toLong()
                }
            }
            JsonToken.BOOLEAN -> return reader.nextBoolean()
            JsonToken.BEGIN_OBJECT -> {
                val mp = mutableMapOf<String, Any?>()
                reader.beginObject()
                while (reader.hasNext()) {
                    mp[reader.nextName()] = parseObject()
                }
                reader.endObject()
                mp
            }
            JsonToken.BEGIN_ARRAY -> parseArray()
            JsonToken.NULL -> {
                reader.nextNull()
                null
            }
            else -> {
                reader.skipValue()
                null
            }
        }
    }

    /**
     * With a segment handler, elements are delivered in chunks and the list is cleared after each
     * call: size 2 over [1,2,3] delivers [1,2] then [3] and returns an empty list, so handlers
     * must copy what they keep.
     */
    fun parseArray(segmentSize: Int? = null, segment: ((List<Any?>) -> Unit)? = null): List<Any?> {
        val ret = arrayListOf<Any?>()
        if (reader.peek() != JsonToken.NULL) {
            reader.beginArray()
            while (reader.hasNext()) {
                ret.add(parseObject())
                segmentSize?.let {
                    if (ret.size >= it && segment != null) {
                        segment.invoke(ret)
                        ret.clear()
                    }
                }
            }
            reader.endArray()
            if (segment != null) {
                segment.invoke(ret)
                ret.clear()
            }
        } else {
            // A null array still reports one empty segment.
            if (segment != null) {
                segment.invoke(ret)
                ret.clear()
            }
            reader.skipValue()
        }
        return ret
    }

    fun <T: Any> parseArray(t: KClass<T>, parseValue: (JSONReader, T, String) -> Unit): List<T> {
        val ret = arrayListOf<T>()
        if (reader.peek() != JsonToken.NULL) {
            reader.beginArray()
            while (reader.hasNext()) {
                reader.beginObject()
                // Each element must be a JSON object, and the class's first constructor must take
                // no arguments.
                val value = t.constructors.first().call()
                while (reader.hasNext()) {
                    val name = reader.nextName()
                    parseValue(this, value, name)
                }
                ret.add(value)
                reader.endObject()
            }
            reader.endArray()
        } else {
            reader.skipValue()
        }

        return ret
    }


}
