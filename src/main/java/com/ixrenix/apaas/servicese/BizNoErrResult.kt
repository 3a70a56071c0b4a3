/*
 * Deprecated wrapper for a successful response. It stores the payload in a BizResult with the
 * noError code and keeps the raw OkHttp Response. The public conversions turn a JSONObject or
 * JSONArray payload recursively into Kotlin maps and arrays. Each conversion remembers its value
 * in cache, so a repeated call of the same kind reuses that value.
 */
package com.ixrenix.apaas.servicese

import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject

@Deprecated(message = "使用BizHttpOKResult")
class BizNoErrResult(
    data: Any,
    private val response: Response?, // 原始的Response数据
    additionalInfo: Any? = null
) {

    /**
     * The non-null assertion holds because the constructor takes non-null data.
     */
    val data get() = result.data!!
    private val result: BizResult<Any>
    /**
     * It is public and writable, so a value assigned from outside is returned by whichever
     * conversion matches its type.
     */
    var cache: Any? = null

    init {
        result = BizResult(BizResult.noError, data, additionalInfo)
    }

    fun getResponse(): Response? {
        return response
    }

    fun getResult(): BizResult<Any> {
        return result
    }

    // 结果数据转化
    fun dataAsJSON(): JSONObject {
        // Only a payload that is already a JSONObject passes; strings are not parsed.
        if (data is JSONObject) {
            return data as JSONObject
        }
        throw ClassCastException("数据格式转换错误")
    }

    // 结果数据转化
    fun dataToMap(): Map<String, Any> {
        // The cache is shared by the three conversions. A cached value is used only when its
        // type matches the requested conversion.
        if (cache is Map<*, *>) {
            return cache as Map<String, Any>
        }

        val data = dataToMap(data)
        cache = data
        return data
    }

    // 结果数据转化
    fun dataToArray(): Array<Any> {
        if (cache is Array<*>) {
            return cache as Array<Any>
        }
        val data = dataToArray(data)
        cache = data
        return data
    }

    // 结果数据转化
    fun dataToString(): String {
        if (cache is String) {
            return cache as String
        }
        val data = dataToString(data)
        cache = data
        return data
    }

    /**
     * Strings, objects and arrays convert. Other values such as numbers, booleans and JSON
     * null are kept as they are.
     */
    private fun dataToAny(tData: Any): Any {

        if (tData is String) {
            return dataToString(tData)
        }

        if (tData is JSONObject) {
            return dataToMap(tData)
        }

        if (tData is JSONArray) {
            return dataToArray(tData)
        }

        return tData
    }

    /**
     * Walks the object's keys and converts each value through dataToAny, so nested objects become
     * maps and nested arrays become arrays. For example, {"a":[1,{"b":"x"}]} gives a mapped to an
     * array holding 1 and a map with b set to x.
     */
    private fun dataToMap(tData: Any?): Map<String, Any> {
        val resultMap = mutableMapOf<String, Any>()
        if (tData is JSONObject) {
            val keys = tData.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                val value = tData.get(key)

                resultMap[key] = dataToAny(value)
            }

            return resultMap
        } else {
            throw ClassCastException("数据格式转换错误")
        }
    }

    private fun dataToArray(tData: Any?): Array<Any> {

        // An existing Kotlin array is returned as it is, and its elements are not converted.
        if (tData is Array<*>) {
            return tData as Array<Any>
        }

        if (tData is JSONArray) {
            val resultList = mutableListOf<Any>()
            val len = tData.length();
            for (index in 0 until len) {
                val inputValue = tData.get(index)

                resultList.add(dataToAny(inputValue))
            }
            return resultList.toTypedArray();
        }

        throw ClassCastException("数据格式转换错误")
    }

    private fun dataToString(tData: Any?): String {
        return try {
            // A non-String value gives null from the safe cast, so the result is the empty string
            // rather than an error. For example, 42 gives "".
            tData as? String
        } catch (e: ClassCastException) {
            throw ClassCastException("数据格式转换错误")
        } ?: ""
    }
}
