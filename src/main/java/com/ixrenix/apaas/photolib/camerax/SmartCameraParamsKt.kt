/*
 * Serializes SmartCameraParams into one JSON string: scalar fields go under keys named after their
 * properties, each scene becomes a code/name object, and the system watermark is nested only when
 * present. The output is a flat object plus these two nested parts.
 */
@file:JvmName("SmartCameraParamsKt")

package com.ixrenix.apaas.photolib.camerax

import org.json.JSONArray
import org.json.JSONObject

/**
 * 智能拍照参数转JSON
 */
fun SmartCameraParams.toJson(): String {
    val json = JSONObject()
    json.put("mode", mode)
    json.put("aimode", aimode)
    
    // 场景列表
    val sceneListJson = JSONArray()
    // Scenes keep their list order, and an empty sceneList still writes an empty array.
    sceneList.forEach { scene ->
        sceneListJson.put(JSONObject().apply {
            put("code", scene.code)
            put("name", scene.name)
        })
    }
    json.put("sceneList", sceneListJson)
    
    // 压缩倍数
    json.put("compression", compression)
    
    // 最大拍照数量
    json.put("maxnumber", maxnumber)
    
    // 自定义水印内容
    json.put("watermark", watermark)
    
    // 存储类型
    json.put("storage", storage)
    
    // 检测参数
    json.put("blurcheck", blurcheck)
    json.put("lightcheck", lightcheck)
    json.put("fakecheck", fakecheck)
    json.put("adjustablescene", adjustablescene)
    json.put("allowfocaladjust", allowfocaladjust)
    
    // 标题
    json.put("title", title)
    
    // 是否显示水印预览
    json.put("showWatermarkPreview", showWatermarkPreview)
    
    // 系统水印配置
    systemWatermark?.let {
        // When systemWatermark is null, the key is left out entirely instead of being written as
        // null.
        json.put("systemWatermark", JSONObject().apply {
            put("pageName", it.pageName)
            put("userName", it.userName)
            put("hasTime", it.hasTime)
            put("hasAddress", it.hasAddress)
        })
    }
    
    // toString produces compact JSON with no indentation.
    return json.toString()
}
