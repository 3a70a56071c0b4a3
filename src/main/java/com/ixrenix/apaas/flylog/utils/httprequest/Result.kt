/*
 * Wraps a parsed JSON reply. getResult reads the "result" boolean and gives false when there is no
 * JSON, and dataTo maps the "data" object to T with Gson, giving null when data is absent or not
 * an object.
 */
package com.ixrenix.apaas.flylog.utils.httprequest

import com.google.gson.Gson
import com.google.gson.JsonObject

class Result(val jsonObject: JsonObject? = null) {
    fun getResult(): Boolean {
        val jsonObject = this.jsonObject ?: return false
        return jsonObject.get("result").asBoolean
    }

    fun getData(): Any? {
        return jsonObject?.get("data")
    }

    inline fun <reified T> dataTo(): T? {
        val jsonObj = getData() as? JsonObject ?: return null
        return Gson().fromJson(jsonObj, T::class.java)
    }

    companion object {
        fun fail(): Result {
            return Result()
        }
    }
}
