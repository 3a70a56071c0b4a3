/*
 * Reads photo-widget settings from a Gson JsonObject into string fields during construction.
 * Fields with a fallback go through the public three-argument getJsonStr, and the rest go through
 * the private two-argument form, which can leave them null. After all reads, an attached composite
 * blanks the style and position. Each entry of a tags array then becomes a PhotoTagsData in tags.
 * PhotoModel extends this class and derives typed values from these strings.
 */
package com.ixrenix.apaas.widget.bean

import android.text.TextUtils
import com.google.gson.JsonObject

open class PhotoBean(params: JsonObject?) {
    val maxNumber: String //照片选择最大数
    val source: String? //照片来源 0位置 1相册 2全部
    val waterMark: String?
    val locationEnable: String?
    val compression: String? //照片画质 0高 1中 2低
    val consecutive: String? //多图是否连拍0否 1是
    val storage: String //存储规则
    var waterMarkStyle: String //水印的样式
    val waterMarkComposite: String //水印的类型。0 blended 混合。1：attached ：附加
    var waterMarkPosition: String? //水印的位置
    val waterMarkRequired: String //水印是否必须显示，如果必须显示右上角有一个勾 0非必须 1必须
    val waterMarkAlbumFree: String //是否开启相册去除水印，0非必须 1必须，默认填0
    val upLoadInstantly: String //是否立即上传 0否 1是，默认填0
    val thumbnailSize: String //上传缩略图大小
    val tags = mutableListOf<PhotoTagsData>()

    init {
        maxNumber = getJsonStr(params, "maxnumber", "1")
        source = getJsonStr(params, "source")
        waterMark = getJsonStr(params, "watermark")
        locationEnable = getJsonStr(params, "locationenable")
        compression = getJsonStr(params, "compression")
        consecutive = getJsonStr(params, "consecutive")
        storage = getJsonStr(params, "storage", "storage")
        waterMarkStyle = getJsonStr(params, "watermarkstyle", "")
        waterMarkComposite = getJsonStr(params,"watermarkcomposite", "blended")
        waterMarkPosition = getJsonStr(params, "watermarkposition")
        waterMarkRequired = getJsonStr(params, "watermarkrequired","0")
        waterMarkAlbumFree = getJsonStr(params, "watermarkalbumfree","0")
        upLoadInstantly = getJsonStr(params, "uploadinstantly", "0")
        thumbnailSize = getJsonStr(params, "thumbnailsize", "200")
        // This must run after waterMarkStyle and waterMarkPosition are read, or those reads would
        // undo the blanking; only the exact value "attached" triggers it.
        if ("attached" == waterMarkComposite) {
            waterMarkStyle = ""
            waterMarkPosition = ""
        }
        if (params != null && params.has("tags")) {
            // The tags value must be an array of JSON objects; missing tag keys fall back to empty
            // text or the white and blue colours.
            val tagGroup = params["tags"].asJsonArray
            val size = tagGroup.size()
            for (i in 0 until size) {
                val tags = tagGroup[i].asJsonObject
                val key = getJsonStr(tags, "key", "")
                val text = getJsonStr(tags, "text", "")
                val icon = getJsonStr(tags, "icon", "")
                val color = getJsonStr(tags, "color", "white")
                val bgColor = getJsonStr(tags, "bgcolor", "blue")
                val photoTagsData = PhotoTagsData(key, text, icon, color, bgColor)
                this.tags.add(photoTagsData)
            }
        }
    }

    /**
     * Returns defaultValue when the key is absent or holds an empty string, e.g. {"maxnumber":""}
     * gives "1"; a null object gives "" whatever the default.
     */
    fun getJsonStr(params: JsonObject?, key: String, defaultValue: String): String {
        if (params == null) return ""
        var value = defaultValue
        if (params.has(key)) {
            val tempValue = params[key].asString
            if (!TextUtils.isEmpty(tempValue)) value = tempValue
        }
        return value
    }

    private fun getJsonStr(params: JsonObject?, key: String): String? =
        getJsonString(params, key)

    /**
     * Unlike the three-argument form, this keeps an empty string as it is and returns null for a
     * missing key or a null object.
     */
    private fun getJsonString(params: JsonObject?, key: String): String? {
        if (params == null) return null
        if (params.has(key)) {
            return params[key].asString
        }
        return null
    }
}
