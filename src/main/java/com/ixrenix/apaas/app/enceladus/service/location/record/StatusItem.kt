/*
 * Holds one app-status entry: collection time, app status, battery and device info. Each is a
 * nullable string that Gson writes under the key shown.
 */
package com.ixrenix.apaas.app.enceladus.service.location.record

import com.google.gson.annotations.SerializedName

data class StatusItem(

    @field:SerializedName("collecttime")
    var collecttime: String? = null,

    @field:SerializedName("appstatus")
    var appstatus: String? = null,

    @field:SerializedName("battery")
    var battery: String? = null,

    @field:SerializedName("deviceinfo")
    var deviceinfo: String? = null

)
