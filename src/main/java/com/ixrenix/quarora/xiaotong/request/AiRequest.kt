/*
 * Sends chat prompts to a chat-completions HTTP API with OkHttp and returns the answers through
 * callbacks that run on OkHttp's background thread. request makes one non-streaming call to a
 * fixed endpoint and model and returns the content of the first choice. requestStream uses the
 * configurable apiUrl, apiKey and model, reads the server-sent event stream line by line and
 * passes each delta through toBizResponse. toBizResponse keeps state in the shared respMark and
 * bizData fields: it passes answer text through, holds back a chunk starting with "[" while it can
 * still become the [resultdata] marker, and collects everything after the marker into bizData,
 * which is delivered at [DONE]. Because that state lives in the singleton, requestStream clears it
 * with resetRespMark before each call, and overlapping streams would share it.
 */
package com.ixrenix.quarora.xiaotong.request

import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.ixrenix.quarora.xiaotong.data.AiChatResponse
import com.ixrenix.quarora.xiaotong.data.AiChatStreamResponse
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.IOException
import java.net.ConnectException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit

/**
 * Description : 网络配置
 */
object AiRequest {

    /**
     * AI返回结果中业务数据的起始标识符
     *
     * 检测到这个标识后，后续的内容不再作为回答返回，
     * 而是累积到 bizData 中，在响应结束时一并回调。
     *
     * 使用示例：
     * AI的返回格式: {参数1,参数2} [resultdata] 今日提交20条数据
     */
    private const val BIZ_MARK = "[resultdata]"

    /**
     * API调用地址
     *
     * 这是AI模型API的完整URL地址。
     */
    var apiUrl: String? = ""

    /**
     * API密钥
     *
     * 在请求头中会以 "Authorization: Bearer {apiKey}" 的形式发送。
     */
    var apiKey: String? = ""

    /**
     * 当前使用的AI模型名称
     */
    var model: String? = ""

    // 无法处理时返回的提示
    private var errorHint = "真希望能帮到您，不过我现在还没有这个技能。您可以跟我说：\n" +
            "开始拜访\n" +
            "打卡"

    /**
     * 响应结果的标记状态
     *
     * 这是一个状态变量，用于记录AI响应中是否出现了标识。
     * 当检测到BIZ_MARK时，会将这个值设置为BIZ_MARK。
     *
     * 状态说明：
     * - "" (空字符串): 还未收到以"["开头的内容
     * - BIZ_MARK     : 检测到BIZ_MARK标识，后续内容累积到bizData中
     * - 其他         : 已收到部分标识，等待后续内容继续匹配
     */
    private var respMark = ""

    /**
     * 存储业务数据的内容
     *
     * 当检测到BIZ_MARK标识后，后续的内容会被累积到这个变量中，
     * 并在流式响应结束时回调出去。
     *
     * 注意：
     * - 这个变量会在每次新请求开始时通过resetRespMark()重置
     * - 内容会持续累积直到响应结束
     */
    private var bizData = ""

    /**
     * Makes a non-streaming call and invokes callback exactly once, with the answer, a fallback
     * sentence or errorHint, on OkHttp's callback thread.
     */
    fun request(content: String, callback: (String) -> Unit) {
        val client = OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build()

        // Gson().toJson(content) produces a quoted, escaped JSON string, so quotes or newlines in
        // content cannot break the request body.
        val json = """
        {
            "model": "deepseek-chat",
            "messages": [
                {"role": "system", "content": "You are a helpful assistant."},
                {"role": "user", "content": ${Gson().toJson(content)}}
            ],
            "stream": false
        }
    """.trimIndent()

        val request = Request.Builder()
            .url("https://api.deepseek.com/chat/completions")
            .addHeader("Authorization", "Bearer ")
            .addHeader("Content-Type", "application/json")
            .post(json.toRequestBody("application/json".toMediaType()))
            .build()

        client.newCall(request).enqueue(object : Callback {
            // Every network failure is reported to the caller only as errorHint, and the exception
            // itself is not passed on.
            override fun onFailure(call: Call, e: IOException) {
                println("Request failed: ${e.message}")
                callback.invoke(errorHint)
            }

            override fun onResponse(call: Call, response: Response) {
                response.use {
                    // A non-2xx status ends the call with errorHint before the body is read.
                    if (!response.isSuccessful) {
                        println("HTTP error code: ${response.code}")
                        callback.invoke(errorHint)
                        return
                    }
                    val body = response.body?.string()
                    val chatResponse = Gson().fromJson(body!!, AiChatResponse::class.java)
                    // When the API returns an empty choices list, a fixed sentence is sent
                    // instead. A null message or null content becomes an empty string.
                    if (chatResponse.choices.isNotEmpty()) {
                        val message = chatResponse.choices[0].message
                        val msgContent = message?.content ?: ""
                        callback.invoke(msgContent)
                    } else {
                        callback.invoke("小助手无法理解该问题,请重新提问")
                    }
                    println("API Response:\n$body")
                }
            }
        })
    }


    //带内容的流式消息
    fun requestStream(sysContent: String, content: String, exception: (e: Exception) -> Unit, callback: (end: Boolean, error: Boolean, content: String) -> Unit) {
        // All three settings must be non-blank. Otherwise the call ends at once with error set and
        // errorHint, and no request is sent.
        if (apiUrl.isNullOrBlank() || apiKey.isNullOrBlank() || model.isNullOrBlank()) {
            callback(false, true, errorHint)
            return
        }
        // This reset must run before the stream starts, or marker and business text left over from
        // the previous answer would leak into this one.
        resetRespMark() // 每次发请求前，重置响应结果标志
        val client = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build()

        // The template is parsed and its message contents are replaced with addProperty below, so
        // Gson escapes sysContent and content when it serializes the body.
        val json = """
        {
            "model": "$model",
            "messages": [
                {"role": "system", "content": "You are a helpful assistant."},
                {"role": "user", "content": ""}
            ],
            "stream": true
        }
        """.trimIndent()

        val gson = Gson()
        val jsonObj = gson.fromJson(json, JsonObject::class.java)
        val msg = jsonObj.getAsJsonArray("messages")
        for (i in 0 until msg.size()) {
            val obj = msg.get(i).asJsonObject
            if (obj.get("role").asString == "system") {
                obj.addProperty("content", sysContent) // 更新 content 字段
            } else if (obj.get("role").asString == "user") {
                obj.addProperty("content", content)
            }
        }
        // 将更新后的对象转回 JSON 字符串
        val system = gson.toJson(jsonObj)

        Log.d("dsPrompt", system)
        val request = Request.Builder()
            .url(apiUrl ?: "")
            .addHeader("Authorization", "Bearer $apiKey")
            .addHeader("Content-Type", "application/json")
            .post(system.toRequestBody("application/json".toMediaType()))
            .build()

        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                print("Request failed: ${e.message}")
                // Connection and DNS failures go to the exception callback, so the caller can
                // handle being offline separately. All other IO failures reach callback with error
                // set and errorHint.
                if (e is ConnectException) {
                    // 服务器无法连接
                    exception.invoke(e)
                } else if (e is UnknownHostException) {
                    // 无法解析的主机
                    exception.invoke(e)
                } else {
                    callback(false, true, errorHint)
                }
            }

            override fun onResponse(call: Call, response: Response) {
                // The response is closed here because the non-2xx path returns without entering
                // the use block that would close the source.
                if (!response.isSuccessful) {
                    response.close()
                    callback(false, true, errorHint)
                    return
                }

                // Each data line is parsed on its own, so one malformed event throws, ends the
                // loop and reports errorHint. Callbacks already made for earlier lines stay
                // delivered.
                try {
                    val responseBody = response.body ?: return
                    responseBody.source().use { source ->
                        while (!source.exhausted()) {
                            // Lines that do not start with "data: ", such as blank separators
                            // between events, are read and skipped.
                            val line = source.readUtf8Line() ?: break
                            Log.d("AiRequest", "line: $line")
                            if (line.startsWith("data: ")) {
                                // Removes the 6-character "data: " prefix, leaving the JSON
                                // payload or the [DONE] sentinel.
                                val jsonData = line.substring(6)
                                if (jsonData.startsWith("[DONE]")) {
                                    // At [DONE] the accumulated bizData is delivered with both
                                    // flags true. The loop then continues until the source is
                                    // exhausted.
                                    callback.invoke(true, true, bizData)
                                    continue
                                }

                                // 解析APIresponse obj
                                val streamResponse = Gson().fromJson(
                                    jsonData,
                                    AiChatStreamResponse::class.java
                                )
                                if (streamResponse.choices.isNotEmpty()) {
                                    val delta = streamResponse.choices[0].delta
                                    // 根据respMark判断已收到的answer以及biz_data
                                    val bizResponse = toBizResponse(delta.content)
                                    // toBizResponse returns an empty string for held-back marker
                                    // fragments and for business text, so only visible answer text
                                    // reaches the caller here.
                                    if (bizResponse.isNotBlank()) {
                                        callback.invoke(true, false, bizResponse)
                                    }
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    callback(false, true, errorHint)
                }
            }
        })
    }

    /**
     * 重置响应标记
     *
     * 在开始新的AI请求前调用此方法，清空之前的状态：
     * - 重置响应标记状态
     * - 清空之前累积的业务数据
     *
     * 这确保每次新请求都从干净的状态开始
     */
    fun resetRespMark() {
        // Both fields must be cleared together. A stale BIZ_MARK in respMark would send the whole
        // next answer into bizData.
        respMark = ""
        bizData = ""
    }

    /**
     * 从AI响应中提取标记和业务数据
     *
     * 这个方法分析AI的响应内容，检测其中是否包含[resultdata]标识，
     * 如果包含则将后续内容累积到bizData中。
     *
     * 处理流程：
     * - 去掉响应内容中的换行符和首尾空白
     * - 以"["开头的内容先作为标记暂存，等待后续内容匹配
     * - 如果匹配到[resultdata]标识，后续内容累积到bizData中
     * - 匹配不上标识时，返回正常的回答内容
     *
     * @param content 从AI获取的原始响应内容
     * @return 需要展示的回答内容（不包含标识），不需要展示时返回空字符串
     */
    fun toBizResponse(content: String): String {
        // 预处理响应的内容
        val cleanContent = content
            .replace("\n", "")
            .trim()

        // Once the full marker has been seen, every later chunk goes to bizData with newlines
        // removed and trimmed, and nothing is shown.
        if (respMark == BIZ_MARK) {
            // 已标记BIZ_MARK，后面的内容累积到bizData中
            if (cleanContent.isNotBlank()) {
                bizData += cleanContent
            }
            return ""
        }

        // 标记为空时的处理逻辑
        if (respMark.isBlank()) {
            // Only a chunk whose trimmed text starts with "[" is held as a possible marker. Any
            // other chunk is returned unchanged, including its newlines.
            if (cleanContent.startsWith("[")) {
                // 开始标记
                respMark = cleanContent
                return ""
            } else {
                // 没有这个开头标记，就是正常的回答
                return content
            }
        }

        // 已标记为其他类型，检查是否匹配BIZ_MARK,如果匹配则标记为BIZ_MARK
        val markContent = respMark + cleanContent
        // markContent joins the held fragment with the new chunk. For example, "[result" +
        // "data]abc" gives "[resultdata]abc".
        return when {
            // With more characters than the 12-character marker, only the first 12 are compared.
            // They match only when they equal BIZ_MARK exactly, so "[resultdata]abc" sets the mark
            // and puts "abc" into bizData.
            markContent.length > BIZ_MARK.length -> {
                // 固定长度判断是否能匹配上每个标记
                val current = markContent.substring(0, BIZ_MARK.length)
                if (BIZ_MARK.indexOf(current) != -1) {
                    // 匹配到BIZ_MARK
                    respMark = BIZ_MARK
                    bizData += markContent.substring(BIZ_MARK.length)
                    ""
                } else {
                    // 其他情况，如果超出BIZ_MARK的长度了，说明是正常回答
                    respMark = ""
                    // Too long to be the marker, so the held text plus this chunk is released as
                    // answer text, in cleaned form.
                    markContent
                }
            }

            // The text still fits inside BIZ_MARK, such as "[res", so it keeps being held. An
            // exact "[resultdata]" also lands here and sets respMark to BIZ_MARK.
            BIZ_MARK.indexOf(markContent) != -1 -> {
                // 继续保存标记等待后续匹配
                respMark += cleanContent
                ""
            }

            else -> {
                // 其他情况，说明这种标记不存在
                respMark = ""
                // The held text cannot be part of the marker, such as "[note", so the state resets
                // and the text is shown as part of the answer.
                markContent
            }
        }
    }

}
