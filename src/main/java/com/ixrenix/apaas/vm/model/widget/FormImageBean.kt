/*
 * Reads an image control's display options from its JSON config into read-only string properties.
 * Each value is resolved once at construction from a lowercase key, with the string default passed
 * to getJsonStr.
 */
package com.ixrenix.apaas.vm.model.widget

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bean.ControlBean

class FormImageBean(params: JsonObject) : ControlBean(params) {

    //缩略图
    val thumbEnable = getJsonStr(params, "thumbenable", "0")

    //是否可放大、预览
    val enlargeable = getJsonStr(params, "enlargeable", "0")

    //蒙层类型
    val maskType = getJsonStr(params, "masktype", "none")
    /**
     * Defaults to an empty string.
     */
    val aspectRatio = getJsonStr(params, "aspectratio", "")

    /*
    «aspectfit»:完整展示（居中，非填充），超出区域是透明
    «aspectfill»:裁剪居中放大填充，超出区域通过裁剪来放大
    «stretchfill»:扩大填充（拉伸），最大化显示图片内容
    «tile»:平铺，使用平铺的方式展示，将当前提供的图片进行平铺处理，直到平铺完全填充。
    «center»:居中，不填充，只显示中心的一部分。超出区域不显示，有可能变形
     */
    val displayMode = getJsonStr(params, "displaymode", "aspectfill")

    /*排列风格*/
    val arrangeStyle = getJsonStr(params, "arrangestyle", "auto")

    /*自定义图片宽度/px*/
    val imageWidth = getJsonStr(params, "imagewidth", "80")

    /*超出区域处理*/
    val overFlowMode = getJsonStr(params, "overflowmode", "wrap")

    /*显示图片标题*/
    val showImageTitle = getJsonStr(params, "showimagetitle", "0")
}
