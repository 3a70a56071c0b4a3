package com.ixrenix.apaas.base.component.bean

/**
 *  以默认值创建水印样式并交给 buildAction 修改
 */
fun buildInfo(buildAction: WatermarkBgInfo.() -> Unit): WatermarkBgInfo =
    WatermarkBgInfo().apply(buildAction)
