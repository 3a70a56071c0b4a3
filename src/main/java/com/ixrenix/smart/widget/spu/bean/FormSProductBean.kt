/*
 * Reads a light-form control's settings from JSON on top of ControlBean. Each field keeps its
 * default when getJsonStr returns null for its key.
 */
package com.ixrenix.smart.widget.spu.bean

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bean.ControlBean

/**
 * 轻表单控件参数
 */
class FormSProductBean: ControlBean {

    var cangoback = "0"   // 是否显示返回按钮0否1是
    var modulekey = ""    // 模块名
    var indextag = ""     // indextag
    /**
     * True only when needcheckvideofeature is exactly "1". Any other value, including "0", gives
     * false.
     */
    var needCheckVideoFeature = false  // 是否检测视频功能

    constructor(
        params: JsonObject
    ) : super(params) {
        if (getJsonStr(params, "cangoback") != null) {
            cangoback = getJsonStr(params, "cangoback")
        }
        if (getJsonStr(params, "needcheckvideofeature") != null) {
            needCheckVideoFeature = getJsonStr(params, "needcheckvideofeature", "0") == "1"
        }
        if (getJsonStr(params, "modulekey") != null) {
            modulekey = getJsonStr(params, "modulekey")
        }
        if (getJsonStr(params, "indextag") != null) {
            indextag = getJsonStr(params, "indextag")
        }
    }
}
