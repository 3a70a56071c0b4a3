/*
 * Copies message navigation fields out of a string map when it is built. A key that is absent
 * gives an empty string, so no field is ever null.
 */
package com.ixrenix.apaas.engine.message.customermessage.model

/**
 * 应用消息、公告查看详情所用的类型定义
 */
class MessageNavigationBean(private val raw: Map<String, String>) {
    /**
     * 每一个消息大类型，拥有唯一的ID
     */
    val id = raw["id"] ?: ""
    /**
     * 消息类型的上一级类型ID
     */
    val parentid = raw["parentid"] ?: ""
    /**
     * 类型名称
     */
    val title = raw["title"] ?: ""
    val description = raw["description"] ?: ""
    /**
     * 图标
     */
    val icon = raw["icon"] ?: ""
    /**
     * 消息类型的唯一key
     */
    val key = raw["key"] ?: ""
    val keypath = raw["keypath"] ?: ""
    val seq = raw["seq"] ?: ""
    val level = raw["level"] ?: ""
    val status = raw["status"] ?: ""
    /**
     * 消息大类型
     */
    val marktype = raw["marktype"] ?: ""
    val clientcategory = raw["clientcategory"] ?: ""
    /**
     * 点击查看详情跳转到的pagecode
     */
    val pagecode = raw["pagecode"] ?: ""
    /**
     * 消息查看详情跳转类型
     */
    val tiptype = raw["tiptype"] ?: ""
}
