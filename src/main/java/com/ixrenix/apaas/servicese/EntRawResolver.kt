/*
 * Parses a JSON string with Gson and reads three string fields. They come from the first object of
 * a "resp_data" array when one exists, and from the root otherwise. Null, empty or unparsable
 * input and any missing or non-string field produce empty strings instead of an exception.
 */
package com.ixrenix.apaas.servicese

import com.google.gson.Gson
import com.google.gson.JsonObject

/**
 * resp_data[0] 或根节点，安全提取 envId、name、smartAgent；任意字段缺失/解析异常均返回空串，不抛异常。
 */
object EntRawResolver {

    data class EntRaw(
        val envId: String = "",
        val name: String = "",
        val smartAgent: String = ""
    )

    private val gson = Gson()

    fun resolve(entRaw: String?): EntRaw {
        if (entRaw.isNullOrEmpty()) return EntRaw()
        return try {
            // Gson returns null for input such as the literal "null", which is mapped to the empty
            // result.
            val root = gson.fromJson(entRaw, JsonObject::class.java) ?: return EntRaw()
            val obj = unwrapRespData(root)
            EntRaw(
                envId = str(obj, "envid"),
                name = str(obj, "name"),
                smartAgent = str(obj, "smartagent")
            )
        } catch (_: Throwable) {
            EntRaw()
        }
    }

    /**
     * For {"resp_data":[{"name":"a"}]} this returns {"name":"a"}. A missing, non-array or empty
     * "resp_data", or a first element that is not an object, falls back to the root.
     */
    private fun unwrapRespData(root: JsonObject): JsonObject {
        val respData = root.get("resp_data") ?: return root
        if (!respData.isJsonArray || respData.asJsonArray.size() <= 0) return root
        val first = respData.asJsonArray.get(0)
        return if (first.isJsonObject) first.asJsonObject else root
    }

    /**
     * Keys are looked up in lowercase, for example "envid" for `envId`. `asString` throws on
     * objects and arrays, and runCatching turns that into "".
     */
    private fun str(obj: JsonObject, key: String): String =
        runCatching { obj.get(key)?.takeIf { !it.isJsonNull }?.asString ?: "" }.getOrDefault("")
}
