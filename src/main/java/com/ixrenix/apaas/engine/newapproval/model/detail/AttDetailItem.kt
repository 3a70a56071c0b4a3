/*
 * Gson model of one attachment entry, with every field nullable so missing keys stay null.
 */
package com.ixrenix.apaas.engine.newapproval.model.detail

import com.google.gson.annotations.SerializedName

/**
 * Alternate names let Gson fill name, fileSource, time, size and ftype from differently named
 * keys, e.g. "url" or "source" into fileSource; if one object carries several of them, Gson keeps
 * the last value read.
 */
data class AttDetailItem(
    @SerializedName("isAbsolutePath")
    val isAbsolutePath: Boolean? = null,
    @SerializedName("name", alternate = ["fileName", "filename"])
    val name: String? = null,
    @SerializedName("watermark")
    val watermark: String? = null,
    @SerializedName("origin")
    val origin: Origin? = null,
    @SerializedName("fileSource", alternate = ["source", "url"])
    val fileSource: String? = null,
    @SerializedName("storage")
    val storage: String? = null,
    @SerializedName("isLoaded")
    val isLoaded: Boolean? = null,
    @SerializedName("extName")
    val extName: String? = null,
    @SerializedName("time", alternate = ["datetime", "date"])
    val time: String? = null,
    @SerializedName("size", alternate = ["fileSize", "filesize"])
    val size: String? = null,
    @SerializedName("downloading")
    val downloading: Boolean? = null,
    @SerializedName("perentage")
    val perentage: Int? = null,
    @SerializedName("mediatype")
    val mediatype: String? = null,
    @SerializedName("ftype", alternate = ["fileType", "type"])
    val ftype: String? = null
)
