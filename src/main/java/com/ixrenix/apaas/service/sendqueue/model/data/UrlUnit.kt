/*
 * Describes one queued submission in the shape Gson parses from queue content. toJsonObject
 * serializes it back into a Gson tree.
 */
package com.ixrenix.apaas.service.sendqueue.model.data

import com.google.gson.Gson
import com.google.gson.JsonObject

class UrlUnit(
    // 发送的URL
    val url: String,
    // 上传的图片信息数组
    val images: List<Map<String, String>>,
    // 提交的内容
    val content: Map<String, *>,
    // 日志标题
    val title: String,
    // 监控埋点参数
    val traceParam: Map<String, Any>?
) {

    fun toJsonObject(): JsonObject {
        return Gson().toJsonTree(this).asJsonObject
    }
}
