/*
 * Holds short-video control settings read from JSON as strings, each with a default when the key
 * is absent: source "0", size "50", one video, duration "15".
 */
package com.ixrenix.apaas.vm.model.widget

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bean.ControlBean

class FormShortVideoBean(params: JsonObject) : ControlBean(params) {
      //数据来源
      val source: String = getJsonStr(params, "source", "0")
      //视频大小
      val maxvideosize: String = getJsonStr(params, "maxvideosize", "50")
      //存储地址
      val storage: String =  getJsonStr(params, "storage", "storage")
      /**
       * 最大个数
       */
      val maxNumber: String = getJsonStr(params, "maxnumber", "1")
      /**
       * 最大时长
       */
      val maxDuration: String = getJsonStr(params, "maxduration", "15")

}
