/*
 * Builds OkHttp calls for the business service and hands them back unexecuted inside BizHttpTask.
 * postBizURIRequest and getBizURIRequest append a relative URI to BizHttpAddress.bizEndpoint, take
 * headers from BizHttpHeader.makeHeader() and delegate to sendBizHttpRequest. The two
 * sendBizHttpRequest overloads run the same steps: serialise a POST body to JSON, set the method,
 * copy the headers, then attach a BizHttpInterceptor.Body tag. They differ only in using the
 * shared BizHttpClient.client or a client the caller supplies. Any failure while building becomes
 * BizHttpBuilderException, unless it already is a BizHttpException.
 */
package com.ixrenix.apaas.servicese.bizhttp

import com.google.gson.JsonElement
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpBuilderException
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpException
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

class BizHttpRequest {
    companion object {
        /**
         * The URI is joined to the endpoint with no separator added, so the caller supplies any
         * slash between them.
         */
        fun postBizURIRequest(
            URI: String,
            body: Any?
        ): BizHttpTask {
            return sendBizHttpRequest(
                BizHttpAddress.bizEndpoint+URI,
                BizHttpHeader.makeHeader(),
                BizHttpMethod.POST,
                body
            )
        }


        /**
         * Like postBizURIRequest, but the request carries no body.
         */
        fun getBizURIRequest(
            URI: String
        ): BizHttpTask {
            return sendBizHttpRequest(
                BizHttpAddress.bizEndpoint+URI,
                BizHttpHeader.makeHeader(),
                BizHttpMethod.GET
            )
        }


        /**
         * Nothing is sent here: newCall only creates the Call, and execution happens through the
         * returned BizHttpTask.
         */
        fun sendBizHttpRequest(
            URL: String,
            header: Map<String,String>,
            method: BizHttpMethod,
            body: Any? = null
        ): BizHttpTask
        {
            try {
                // Only POST gets a body, and it is always labelled application/json with a UTF-8
                // charset.
                val builder = if (method == BizHttpMethod.POST)
                {
                    // Chooses the serialisation by runtime type. A Map becomes a JSON object
                    // through JSONObject, and an Array or List becomes a JSON array, so listOf(1,
                    // 2) gives [1,2]. A String is sent verbatim without validation, and a Gson
                    // JsonElement uses its JSON text. Null or any other type sends an empty body.
                    val jsonBody: String = when (body) {
                        is Map<*,*> ->
                        {
                            JSONObject(body).toString()
                        }
                        is Array<*>->
                        {
                            JSONArray(body).toString()
                        }
                        is List<*>->
                        {
                            JSONArray(body).toString()
                        }
                        is String->
                        {
                            body
                        }
                        is JsonElement->
                        {
                            body.toString()
                        }
                        else->
                        {
                            ""
                        }
                    }
                    okhttp3.Request.Builder().url(URL).method(
                        method.method,
                        jsonBody.toRequestBody(
                            "application/json; charset=utf-8".toMediaType()
                        )
                    )
                }else {
                    // Other methods pass a null body. OkHttp's method() throws
                    // IllegalArgumentException for methods that require a body, such as PUT, and
                    // that surfaces as BizHttpBuilderException.
                    okhttp3.Request.Builder().url(URL).method(
                        method.method,
                        null
                    )
                }

                // header() replaces any earlier value of the same name, so each map entry ends up
                // as exactly one header.
                header.forEach {
                    builder.header(it.key, it.value)
                }

                // Attaches a fresh BizHttpInterceptor.Body to each request, keyed by its class, so
                // it can be fetched with request.tag(BizHttpInterceptor.Body::class.java).
                builder.tag(
                    BizHttpInterceptor.Body::class.java,
                    BizHttpInterceptor.Body()
                )

                return BizHttpTask(BizHttpClient.client.newCall(builder.build()))
            }catch (ex: Exception){
                ex.printStackTrace()
                if (ex is BizHttpException){
                    throw ex
                }
                throw BizHttpBuilderException(URL,ex)
            }
        }


        /**
         * Identical to the overload above, except that the Call comes from the given client rather
         * than BizHttpClient.client.
         */
        fun sendBizHttpRequest(
            client: OkHttpClient,
            URL: String,
            header: Map<String,String>,
            method: BizHttpMethod,
            body: Any? = null
        ): BizHttpTask
        {
            try {
                val builder = if (method == BizHttpMethod.POST)
                {
                    val jsonBody: String = when (body) {
                        is Map<*,*> ->
                        {
                            JSONObject(body).toString()
                        }
                        is Array<*>->
                        {
                            JSONArray(body).toString()
                        }
                        is List<*>->
                        {
                            JSONArray(body).toString()
                        }
                        is String->
                        {
                            body
                        }
                        is JsonElement->
                        {
                            body.toString()
                        }
                        else->
                        {
                            ""
                        }
                    }
                    okhttp3.Request.Builder().url(URL).method(
                        method.method,
                        jsonBody.toRequestBody(
                            "application/json; charset=utf-8".toMediaType()
                        )
                    )
                }else {
                    okhttp3.Request.Builder().url(URL).method(
                        method.method,
                        null
                    )
                }

                header.forEach {
                    builder.header(it.key, it.value)
                }

                builder.tag(
                    BizHttpInterceptor.Body::class.java,
                    BizHttpInterceptor.Body())
                return BizHttpTask(client.newCall(builder.build()))

            }catch (ex: Exception){
                ex.printStackTrace()
                if (ex is BizHttpException){
                    throw ex
                }
                throw BizHttpBuilderException(URL,ex)
            }
        }
    }

}
