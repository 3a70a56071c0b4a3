/*
 * Holds one record of mobile, push, device and account fields, each tied to its lowercase JSON key
 * by Gson's SerializedName so the JSON keys stay fixed even if a property is renamed.
 */
package com.ixrenix.apaas.servicese.loginmodule

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor and Gson leaves keys
 * missing from the JSON as null. The Any? fields take whatever JSON type arrives, such as a
 * string, a map, or a number read as Double.
 */
data class BindingInfo(
    @SerializedName("mobile") val mobile: Any? = null,
    @SerializedName("pushstatus") val pushstatus: Int? = null,
    @SerializedName("pushdevicecode") val pushdevicecode: Any? = null,
    @SerializedName("devicetype") val devicetype: Int? = null,
    @SerializedName("pushcertificateowner") val pushcertificateowner: Any? = null,
    @SerializedName("membercode") val membercode: Any? = null,
    @SerializedName("accountdeviceid") val accountdeviceid: String? = null,
    @SerializedName("devicecode") val devicecode: String? = null,
    @SerializedName("sysversion") val sysversion: String? = null,
    @SerializedName("pushcertificate") val pushcertificate: Any? = null,
    @SerializedName("updatetime") val updatetime: String? = null,
    @SerializedName("accountcode") val accountcode: String? = null,
    @SerializedName("deviceinfo") val deviceinfo: String? = null,
    @SerializedName("status") val status: Int? = null
)
