/*
 * Sends JSON POST requests to an AI service for login, scene detection, fake-photo checking and
 * blur detection, and turns each reply into a typed response or one of several exceptions. Each
 * public suspend method serializes its request with the shared Gson and builds a URL from the
 * configured base address. Every method except login adds a token header. Each runs on
 * Dispatchers.IO and hands the request and a TypeToken to execute. execute checks the HTTP status,
 * then the status field in the body, and maps every failure to an XtaiException subtype. The base
 * address starts empty, so setBaseUrl should run before any request.
 */
package com.ixrenix.apaas.xtai

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixrenix.apaas.servicese.bizhttp.BizHttpClient
import com.ixrenix.apaas.xtai.exception.XtaiBizException
import com.ixrenix.apaas.xtai.exception.XtaiException
import com.ixrenix.apaas.xtai.exception.XtaiHttpException
import com.ixrenix.apaas.xtai.exception.XtaiNetworkException
import com.ixrenix.apaas.xtai.exception.XtaiParseException
import com.ixrenix.apaas.xtai.model.BlurDetectData
import com.ixrenix.apaas.xtai.model.LoginData
import com.ixrenix.apaas.xtai.model.LoginRequest
import com.ixrenix.apaas.xtai.model.SceneDetectData
import com.ixrenix.apaas.xtai.model.SceneDetectRequest
import com.ixrenix.apaas.xtai.model.XtaiResponse
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

object XtaiHttpClient {

    /**
     * Prefixed to every endpoint path and holds whatever setBaseUrl last stored.
     */
    private var BASE_URL = ""

    private val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()

    private val gson = Gson()

    private val client = BizHttpClient.cerateClient()

    /**
     * 设置基础地址（配置化）
     */
    fun setBaseUrl(url: String) {
        BASE_URL = url
    }

    /**
     * 登录
     */
    suspend fun login(request: LoginRequest): XtaiResponse<LoginData> = withContext(Dispatchers.IO) {
        val body = gson.toJson(request)
            .toRequestBody(JSON_MEDIA_TYPE)

        val httpRequest = Request.Builder()
            .url("$BASE_URL/api/ai/auth/login")
            .post(body)
            .build()

        // The anonymous subclass keeps the full generic type at runtime, so Gson fills data as
        // LoginData rather than a map.
        val typeToken = object : TypeToken<XtaiResponse<LoginData>>() {}
        execute(httpRequest, typeToken)
    }

    /**
     * 识别场景
     */
    suspend fun sceneDetect(
        token: String,
        request: SceneDetectRequest,
    ): XtaiResponse<SceneDetectData> = withContext(Dispatchers.IO) {
        val body = gson.toJson(request)
            .toRequestBody(JSON_MEDIA_TYPE)

        val httpRequest = Request.Builder()
            .url("$BASE_URL/api/ai/scene/displaydetect")
            .post(body)
            .header("token", token)
            .build()

        val typeToken = object : TypeToken<XtaiResponse<SceneDetectData>>() {}
        execute(httpRequest, typeToken)
    }

    /**
     * 图片真实性
     */
    suspend fun fakeDetect(
        token: String,
        request: SceneDetectRequest,
    ): XtaiResponse<Boolean> = withContext(Dispatchers.IO) {
        val body = gson.toJson(request)
            .toRequestBody(JSON_MEDIA_TYPE)

        val httpRequest = Request.Builder()
            .url("$BASE_URL/api/ai/imagequality/fakephoto")
            .post(body)
            .header("token", token)
            .build()

        val typeToken = object : TypeToken<XtaiResponse<Boolean>>() {}
        execute(httpRequest, typeToken)
    }

    /**
     * 模糊检测
     */
    suspend fun blurDetect(
        token: String,
        request: SceneDetectRequest,
    ): XtaiResponse<BlurDetectData> = withContext(Dispatchers.IO) {
        val body = gson.toJson(request)
            .toRequestBody(JSON_MEDIA_TYPE)

        val httpRequest = Request.Builder()
            .url("$BASE_URL/api/ai/imagequality/blurdetect")
            .post(body)
            .header("token", token)
            .build()

        val typeToken = object : TypeToken<XtaiResponse<BlurDetectData>>() {}
        execute(httpRequest, typeToken)
    }

    // ===== 内部统一请求执行封装 =====

    private fun <T> execute(
        request: Request,
        typeToken: TypeToken<XtaiResponse<T>>,
    ): XtaiResponse<T> {
        return try {
            // Blocking call, already moved off the caller's thread by withContext(Dispatchers.IO).
            val response = client.newCall(request).execute()
            // The body is read before the status check, and a missing body becomes "".
            val rawBody = response.body?.string().orEmpty()

            // Any non-2xx code, e.g. 404 or 500, fails here with only the code and no parsing.
            if (!response.isSuccessful) {
                throw XtaiHttpException(response.code)
            }

            // An empty body makes Gson return null, which fails on the non-null type and ends up
            // as XtaiParseException, as does malformed JSON.
            val result: XtaiResponse<T> = gson.fromJson(rawBody, typeToken.type)

            // Even with HTTP 200, any status other than 1 becomes XtaiBizException carrying the
            // server's code and message.
            if (result.status != 1) {
                throw XtaiBizException(
                    result.code,
                    result.message
                )
            }

            result
        } catch (e: XtaiException) {
            // 已是业务可识别异常，直接抛
            throw e
        } catch (e: SocketTimeoutException) {
            // Catch order matters: the XtaiException branch comes first so the final Exception
            // branch doesn't rewrap HTTP and business errors. Timeouts, refused connections and
            // unknown hosts become XtaiNetworkException.
            throw XtaiNetworkException(e)
        } catch (e: ConnectException) {
            throw XtaiNetworkException(e)
        } catch (e: UnknownHostException) {
            throw XtaiNetworkException(e)
        } catch (e: Exception) {
            // Every other failure, including other I/O errors, is reported as a parse failure.
            throw XtaiParseException("解析响应失败", e)
        }
    }
}
