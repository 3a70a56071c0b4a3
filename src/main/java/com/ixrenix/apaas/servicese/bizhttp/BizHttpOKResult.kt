/*
 * Wraps a successful OkHttp Response and turns its body into bytes, a stream, plain maps, lists
 * and strings, Gson trees, or typed objects. Most accessors unwrap a server envelope: a JSON
 * object whose resp_data holds the payload, or whose _encrydata holds an encrypted copy of such an
 * object that DesUtil.decryptWithDefault turns back into text first. The map, list and string
 * accessors go through getRespData, and the typed-class accessors go through dataAsJson. Parsing
 * runs inside tryCatch, so failures surface as BizHttp exception types. Every accessor reads the
 * response body, which OkHttp lets be consumed only once, so call one accessor per instance.
 */
package com.ixrenix.apaas.servicese.bizhttp

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.google.gson.stream.JsonReader
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpBusinessException
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpDataAsException
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpException
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpTimeoutException
import com.ixrenix.apaas.utils.DesUtil
import com.ixrenix.apaas.utils.jsonparser.JSONParser
import com.ixrenix.apaas.utils.jsonparser.JSONReader
import java.io.InputStream
import java.io.StringReader
import java.net.SocketTimeoutException
import kotlin.reflect.KClass
import okhttp3.Response
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONObject

class BizHttpOKResult(val response: Response)
{

    companion object
    {
        // Prefix of the BizHttpDataAsException messages raised here; dataAsJson and the as-type
        // accessors append a more specific suffix to it.
        private val baseException = "数据格式转换错误"
    }


    /**
     * Throws BizHttpBusinessException when OkHttp has no body. Every reader below calls this and
     * consumes the body it returns.
     */
    fun getResponseBody(): ResponseBody
    {
        val body = response.body
        if (body == null)
        {
            throw BizHttpBusinessException(
                response
            )
        }
        return body
    }


    /**
     * Runs a parsing step and maps its failure. Exceptions of type BizHttpException are rethrown
     * unchanged, and a SocketTimeoutException while reading the body becomes
     * BizHttpTimeoutException. Anything else, such as JSON syntax, cast or decryption errors,
     * becomes BizHttpDataAsException carrying the baseException message and the cause.
     */
    private fun <T> tryCatch(tc: () -> T): T
    {
        try
        {
            return tc()
        } catch (ex: Exception)
        {
            ex.printStackTrace()
            when (ex)
            {
                // 在重复tryCatch的时候，需要跳过当前的tryCatch,直接再向上抛异常
                is BizHttpException ->
                {
                    throw ex
                }
                is SocketTimeoutException ->
                {
                    throw BizHttpTimeoutException(
                        response
                        , ex
                    )
                }
                else ->
                {
                    throw BizHttpDataAsException(
                        baseException
                        , response
                        , ex
                    )
                }
            }
        }
    }


    /**
     * Reads the whole body into memory outside tryCatch, so I/O errors reach the caller unwrapped.
     */
    fun getData(): ByteArray
    {
        return getResponseBody().bytes()
    }


    /**
     * Hands out the live stream, which the caller must close. It is not wrapped in tryCatch.
     */
    fun dataAsInputStrem(): InputStream
    {
        return getResponseBody().byteStream()
    }


    /**
     * Reads the body as text and requires a top-level JSON object, otherwise it throws. For
     * example, {"resp_data":{"id":1}} yields {"id":1}.
     */
    fun dataAsJson(): JsonElement
    {
        return tryCatch {
            val jsonObj = JsonParser.parseString(
                getResponseBody().string()
            )
            if (jsonObj.isJsonObject == false)
            {
                val errStr = "${
                    baseException
                }${
                    "，数据不为JSON对象"
                }"
                throw BizHttpDataAsException(
                    errStr
                    , response
                )
            }
            // 判断一下是否有加密字段
            val jsonObjobj = jsonObj.asJsonObject
            // When the envelope carries _encrydata, the decrypted text must itself be a JSON
            // object holding resp_data; the outer resp_data is then ignored.
            if (jsonObjobj.has("_encrydata") && jsonObjobj.get("_encrydata") != null)
            {
                // 解密数据
                val encryStr = jsonObjobj.get("_encrydata").asString
                val decryStr = DesUtil.decryptWithDefault(
                    encryStr
                )
                return@tryCatch JsonParser.parseString(
                    decryStr
                ).asJsonObject.get(
                    "resp_data"
                )
            }
            return@tryCatch jsonObjobj.get(
                "resp_data"
            )
        }
    }


    /**
     * 直接返回respData的对象，必要时先解密
     *
     */
    fun getRespData(): Any? {
        // Streams the body through JSONParser. A top-level value that is not a Map yields null
        // rather than an error.
        return tryCatch {
            val objres = JSONParser.parse(
                this.getResponseBody().byteStream()
            )
            val objresMap = (objres as? Map<*,*>)
            // A non-null _encrydata is decrypted and re-read with JSONReader over a Gson
            // JsonReader. The return inside let leaves tryCatch directly, so the outer resp_data
            // is used only when _encrydata is absent or null.
            objresMap?.get("_encrydata")?.let { encry0 ->
                val encry0r = encry0 as? String
                val decr0str = DesUtil.decryptWithDefault(encry0r)
                val jsonReader = JsonReader(
                    StringReader(
                        decr0str
                    )
                )
                val decr0o = JSONReader(
                    jsonReader
                ).parseObject()
                return@tryCatch (decr0o as? Map<*, *>)?.get("resp_data")
            } ?: return@tryCatch objresMap?.get("resp_data")
        }
    }


    /**
     * Accepts only a resp_data that getRespData produced as a Map. Null, lists and scalars throw
     * BizHttpDataAsException.
     */
    fun dataAsMap(): Map<String, *>
    {
        return tryCatch {

            (this.getRespData() as? Map<String, *>)
                ?: throw BizHttpDataAsException(
                    "${baseException}，数据无法转换为预定的字典类型"
                    , response
                )
        }
    }


    fun dataAsList(): List<*>
    {
        return tryCatch {

            (this.getRespData() as? List<*>)
                    ?: throw BizHttpDataAsException(
                    "${baseException}，数据无法转换为预定的列表类型"
                    , response
            )
        }
    }


    /**
     * Re-serialises structured payloads: a resp_data of [1,2] returns the text [1,2], and a map
     * returns its JSONObject text. A string comes back as is, while numbers, booleans or null
     * throw.
     */
    fun dataAsString(): String
    {
        return tryCatch {

            val rspdata = this.getRespData()
            if(rspdata is Map<*,*>)
            {
                return@tryCatch JSONObject(
                    rspdata
                ).toString()
            }
            if(rspdata is List<*>)
            {
                return@tryCatch JSONArray(
                    rspdata
                ).toString()
            }
            (rspdata as? String)
                    ?: throw BizHttpDataAsException(
                    "${baseException}，数据无法转换为预定的字符串类型"
                    , response
            )
        }
    }


    /**
     * Binds the resp_data from dataAsJson, so decryption applies, to classOfT with a default Gson.
     * A new Gson is built on each call.
     */
    fun <T> dataAsClassT(classOfT: Class<T>): T
    {
        return tryCatch {
            GsonBuilder().create().fromJson(
                    this.dataAsJson()
                    , classOfT
            )
        }
    }


    /**
     * Same as dataAsClassT, but takes a Kotlin class and passes its Java class to Gson.
     */
    fun <T:Any> dataAsClass(classOfT: KClass<T>): T
    {
        return tryCatch {
            GsonBuilder().create().fromJson(
                    this.dataAsJson()
                    , classOfT.java
            )
        }
    }


    /**
     * Returns the whole top-level envelope instead of resp_data, with no _encrydata decryption, so
     * encrypted responses come back still encrypted.
     */
    fun dataRespMap(): Map<String, *>
    {
        return tryCatch {
            return@tryCatch JSONParser.parse(this.getResponseBody().byteStream()) as? Map<String, *> ?: throw BizHttpDataAsException(
                "${baseException}，数据无法转换为预定的字典类型"
                , response
            )
        }
    }
}
