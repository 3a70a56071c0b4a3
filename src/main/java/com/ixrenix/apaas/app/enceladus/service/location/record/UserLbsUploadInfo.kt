package com.ixrenix.apaas.app.enceladus.service.location.record

import com.google.gson.annotations.SerializedName

/**
 * LBS上传信息的包装类
 */
data class UserLbsUploadInfo(

    @field:SerializedName("memberid")
    var memberid: String? = null,

    @field:SerializedName("status")
    var status: MutableList<StatusItem>? = null,

    @field:SerializedName("points")
    var points: MutableList<PointsItem>? = null
)
