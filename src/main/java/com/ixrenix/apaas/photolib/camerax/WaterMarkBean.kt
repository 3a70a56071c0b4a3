/*
 * Serializable holder of the watermark switch and its text lines (page with user name, time, date
 * with weekday, address), defaulting to off and empty strings.
 */
package com.ixrenix.apaas.photolib.camerax

import java.io.Serializable

class WaterMarkBean(
    var showPreview: Boolean = false,  // 是否启用拍照水印图
    var pageAndUserName: String = "",  // 拍摄页面+用户名称
    var time: String = "",
    var dateAndWeekday: String = "",
    var address: String = ""
) : Serializable {
    override fun toString(): String {
        return "WaterMarkBean(showPreview=$showPreview, pageAndUserName='$pageAndUserName', time='$time', dateAndWeekday='$dateAndWeekday', address='$address')"
    }
}
