package com.ixrenix.quarora.xiaotong.data

import com.google.gson.annotations.SerializedName

/**
 * AI 对话接口的响应数据模型
 */
data class AiChatResponse(
    val id: String, // 请求 ID
    val `object`: String, // 对象类型
    val created: Long, // 创建时间戳
    val model: String, // 模型名称
    val choices: List<Choice>, // 会话信息
    val usage: Usage, // 用量信息
    @SerializedName("system_fingerprint") val systemFingerprint: String // 系统指纹
)
