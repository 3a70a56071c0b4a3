package com.ixrenix.apaas.utils

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken

object GsonUtil {
    private val gson = Gson()

    @JvmStatic
    fun gsonString(obj: Any?): String = gson.toJson(obj)

    @JvmStatic
    fun toJsonString(obj: Any?): String = gson.toJson(obj)

    @JvmStatic
    fun <T> gsonToBean(json: String?, cls: Class<T>): T? = gson.fromJson(json, cls)

    @JvmStatic
    fun <T> gsonToList(json: String?, cls: Class<T>): List<T> =
        JsonParser.parseString(json ?: "[]").asJsonArray.map { gson.fromJson(it, cls) }

    @JvmStatic
    fun <T> jsonToList(json: String?, cls: Class<T>): List<T> = gsonToList(json, cls)

    @JvmStatic
    fun gsonToMaps(json: String?): MutableMap<String, Any> =
        gson.fromJson(json, object : TypeToken<MutableMap<String, Any>>() {}.type) ?: mutableMapOf()

    @JvmStatic
    fun isJsonArray(json: String?): Boolean =
        try { JsonParser.parseString(json ?: "").isJsonArray } catch (e: Exception) { false }
}
