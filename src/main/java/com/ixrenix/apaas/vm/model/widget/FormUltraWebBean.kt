/*
 * Reads web-view flags from an optional JSON. cangoback stays "0" unless the key yields a value,
 * and needCheckVideoFeature becomes true only when its key holds "1".
 */
package com.ixrenix.apaas.vm.model.widget

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bean.ControlBean

class FormUltraWebBean(params: JsonObject?) : ControlBean(params) {
    //是否可以回退
    var cangoback  = "0"

    //是否需要检测当前页面是否包含视频元素
    var needCheckVideoFeature = false

    init {
        if(getJsonStr(params, "cangoback")!=null){
            cangoback = getJsonStr(params, "cangoback")
        }
        if(getJsonStr(params, "needcheckvideofeature")!=null){
            needCheckVideoFeature = getJsonStr(params, "needcheckvideofeature", "0") == "1"
        }
    }
}
