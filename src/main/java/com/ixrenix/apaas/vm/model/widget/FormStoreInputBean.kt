/*
 * Holds store-search input settings read from JSON as strings, with defaults: radius "5", font
 * size "14", weight "normal", and empty URL, association, title ratio and color.
 */
package com.ixrenix.apaas.vm.model.widget

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bean.ControlBean

class FormStoreInputBean(params: JsonObject): ControlBean(params) {



    //搜索的半径
    val distance = getJsonStr(params,"distance", "5")
    //后台地址
    val url = getJsonStr(params,"url", "")
    //关联组件
    val association = getJsonStr(params,"association", "")
    //标题占比
    val titleRatio = getJsonStr(params,"titleratio", "")
    //字体颜色
    val color = getJsonStr(params,"color","")
    //字体大小
    val fontSize = getJsonStr(params,"fontsize","14")
    //字体加粗
    val fontWeight = getJsonStr(params,"fontweight","normal")
}
