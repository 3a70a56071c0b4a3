/*
 * Sends synchronous JSON POST requests through one OkHttp client owned by a single companion
 * instance, whose base address is set by start and put in front of every uri. Map and list bodies
 * are turned into JSON with Gson, an interceptor gzip-compresses bodies over 1024 bytes, and
 * connect, read and write each time out after 5 seconds. Certificate and host name checks are
 * passed to the platform defaults. A 200 reply is parsed into a JsonObject wrapped in Result, and
 * every other status and every failure reaches the caller as HttpException.
 */
package com.ixrenix.apaas.flylog.utils.httprequest

import com.google.gson.Gson
import com.google.gson.JsonObject
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okio.BufferedSink
import okio.buffer
import okio.gzip
import java.io.IOException
import java.security.KeyStore
import java.security.SecureRandom
import java.security.cert.X509Certificate
import java.util.concurrent.TimeUnit
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSession
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

class HttpClient private constructor() {
    /**
     * Joined to the uri with no separator, so address "/api" and uri "/log" give "/api/log". It
     * stays empty until start runs, and until then uri must be a full URL.
     */
    var address = ""
    /**
     * Assigned inside initClient while client is built during construction, so it is set before
     * any other member can read it.
     */
    lateinit var builder: OkHttpClient.Builder

    private val client = initClient()

    private fun initClient(): OkHttpClient {
        builder = OkHttpClient().newBuilder()
            .connectTimeout(5, TimeUnit.SECONDS)
            .readTimeout(5, TimeUnit.SECONDS)
            .writeTimeout(5, TimeUnit.SECONDS)
            .sslSocketFactory(createSSLSocketFactory(), X509TrustManagerImp())
            .hostnameVerifier(HostnameVerifierImp())
            .addInterceptor(GzipRequestInterceptor())
        return builder.build()
    }

    /**
     * The context uses the same kind of delegating trust manager as the one handed to OkHttp next
     * to this factory.
     */
    private fun createSSLSocketFactory(): SSLSocketFactory {
        val sc = SSLContext.getInstance("SSL")
        sc.init(null, arrayOf<TrustManager>(X509TrustManagerImp()), SecureRandom())
        return sc.socketFactory
    }

    // 使用系统默认的证书校验
    private class X509TrustManagerImp : X509TrustManager {
        /**
         * Setting up the factory with a null KeyStore loads the system trust store, and the first
         * X509 manager it offers does all the checks.
         */
        private val defaultTrustManager: X509TrustManager =
            TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).run {
                init(null as KeyStore?)
                trustManagers.filterIsInstance<X509TrustManager>().first()
            }

        override fun checkClientTrusted(
            chain: Array<out X509Certificate>,
            authType: String
        ) {
            defaultTrustManager.checkClientTrusted(chain, authType)
        }

        override fun checkServerTrusted(
            chain: Array<out X509Certificate>,
            authType: String
        ) {
            defaultTrustManager.checkServerTrusted(chain, authType)
        }

        override fun getAcceptedIssuers(): Array<X509Certificate> {
            return defaultTrustManager.acceptedIssuers
        }
    }

    // 使用系统默认的主机名校验
    private class HostnameVerifierImp : HostnameVerifier {
        override fun verify(
            hostname: String,
            session: SSLSession
        ): Boolean {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
        }
    }

    @Throws(Exception::class)
    fun post(uri: String, requestData: List<Any>): Result {
        val data = Gson().toJson(requestData)
        return post(uri, data)
    }

    @Throws(Exception::class)
    fun post(uri: String, requestData: Map<String, Any>): Result {
        val data = Gson().toJson(requestData)
        return post(uri, data)
    }

    @Throws(Exception::class)
    fun post(uri: String, requestData: String): Result {
        try {
            val requestBuilder = Request.Builder()
                .url("${address}${uri}")
                .method(
                    "POST",
                    requestData.toRequestBody("application/json; charset=utf-8".toMediaType())
                )
            requestBuilder.addHeader("Connection", "close")
            // Blocks the calling thread until the reply arrives or a timeout fires.
            val response = client.newCall(requestBuilder.build()).execute()
            val code = response.code
            // Reading the body as a string consumes and closes it before the status check. A
            // missing body becomes an empty JSON object.
            val responseContent = response.body?.string() ?: "{}"

            // Any status other than 200, including other 2xx codes, is a failure, and its message
            // is the response summary.
            if (code != 200) {
                throw Exception(response.toString())
            }

            val jsonObject = Gson().fromJson(responseContent, JsonObject::class.java)
            return Result(jsonObject)
        } catch (e: Exception) {
            // Network errors, timeouts, bad JSON and the status failure above all reach callers as
            // an HttpException that wraps the cause.
            throw HttpException(e)
        }
    }

    class GzipRequestInterceptor : Interceptor {
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            val originalRequest = chain.request()
            // Skipping bodies that already declare an encoding avoids compressing them twice.
            if (originalRequest.body == null || originalRequest.header("Content-Encoding") != null) {
                return chain.proceed(originalRequest)
            } else {
                // An unknown length is reported as -1, so it also passes uncompressed. For
                // example, an 800-byte body is sent as it is, while a 2000-byte body is gzipped.
                if (originalRequest.body!!.contentLength() <= 1024) {
                    // too short
                    return chain.proceed(originalRequest)
                }
            }
            val compressedRequest = originalRequest.newBuilder()
                .header("Content-Encoding", "gzip")
                .method(originalRequest.method, gzip(originalRequest.body!!))
                .build()
            return chain.proceed(compressedRequest)
        }

        private fun gzip(body: RequestBody): RequestBody {
            return object : RequestBody() {
                override fun contentType(): MediaType? {
                    return body.contentType()
                }

                override fun contentLength(): Long {
                    return -1 // We don't know the compressed length in advance!
                }

                override fun writeTo(sink: BufferedSink) {
                    // Closing the gzip sink writes the gzip trailer; without it the server would
                    // receive an incomplete stream.
                    val gzipSink = sink.gzip().buffer()
                    body.writeTo(gzipSink)
                    gzipSink.close()
                }
            }
        }
    }

    companion object {
        /**
         * Created when the companion is first used, so every static post shares this one client
         * and address.
         */
        private val httpClient = HttpClient()

        fun start(address: String) {
            httpClient.address = address
        }

        @Throws(Exception::class)
        fun post(uri: String, requestData: Map<String, Any>): Result {
            return httpClient.post(uri, requestData)
        }

        @Throws(Exception::class)
        fun post(uri: String, requestData: String): Result {
            return httpClient.post(uri, requestData)
        }
    }
}
