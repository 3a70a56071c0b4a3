/*
 * Holds mobile client settings read from JSON through Gson, with one nullable property per key. It
 * only carries data and does no parsing or checking of its own, so each property may be null
 * whenever its key is missing from the input or set to null there.
 */
package com.ixrenix.apaas.servicese.multiplatconfig.data

import com.google.gson.annotations.SerializedName

/**
 * Every parameter defaults to null, so Kotlin also emits a no-argument constructor, and a missing
 * key leaves its property null rather than false or empty. clientAutoRetry and
 * androidFontSizeStandardization are spelled differently from their keys, so renaming a key means
 * editing the annotation. The last one is Any?, so Gson fills it with whatever JSON type arrives,
 * such as a Boolean, Double, String, list or map.
 */
data class Mobile(@SerializedName("localizing") val localizing: Boolean? = null,
                  @SerializedName("enablebasicinfo") val enablebasicinfo: Boolean? = null,
                  @SerializedName("enablepagedata") val enablepagedata: Boolean? = null,
                  @SerializedName("onlineservice") val onlineservice: String? = null,
                  @SerializedName("background") val background: String? = null,
                  @SerializedName("themecolor") val themecolor: String? = null,
                  @SerializedName("bgimageviewcontentmode") val bgimageviewcontentmode: String? = null,
                  @SerializedName("showappsgroupname") val showappsgroupname: Boolean? = null,
                  @SerializedName("forcecamera") val forcecamera: Boolean? = null,
                  @SerializedName("startfalconservice") val startfalconservice: Boolean? = null,
                  @SerializedName("enablepagecache") val enablepagecache: Boolean? = null,
                  @SerializedName("pagecachecustomizable") val pagecachecustomizable: Boolean? = null,
                  @SerializedName("logo") val logo: String? = null,
                  @SerializedName("offlinebgload") val offlinebgload: Boolean? = null,
                  @SerializedName("positionuse") val positionuse: String? = null,
                  @SerializedName("positionauth") val positionauth: String? = null,
                  @SerializedName("mocklocationmode") val mocklocationmode: String? = null,
                  @SerializedName("applistauth") val applistauth: String? = null,
                  @SerializedName("navbgcolor") val navbgcolor: String? = null,
                  @SerializedName("clientautoretry" ) val clientAutoRetry: Boolean?= null,
                  @SerializedName("androidfontsizestandardization") val androidFontSizeStandardization: Any? = null)
