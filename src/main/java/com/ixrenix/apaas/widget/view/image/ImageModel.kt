/*
 * Holds one image's display settings and metadata for a form image widget, built either from a
 * bare URL or from a JSON object whose fields are read as strings. The JSON constructor sends an
 * "http"-prefixed source to httpPath and turns a "tags" array into PhotoTagsData entries.
 * toPhotoValue then packs title, source and time into an ImageUri for the photo library.
 */
package com.ixrenix.apaas.widget.view.image

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.util.JsonUtil
import com.ixrenix.apaas.photolib.core.ImageUri
import com.ixrenix.apaas.widget.bean.PhotoTagsData

class ImageModel {
    var isDamage = false
    /**
     * Only the JSON constructor can leave this true; the URL constructor and an http-prefixed
     * source both set it false.
     */
    var isOSSPicture: Boolean = true
    var tags = mutableListOf<PhotoTagsData>()
    var viewWidth = ""
    var viewHeight = ""
    var imageWidth = "" //图片实际宽度
    var displayMode = ""
    var aspectRatio = "auto" //图片宽高比 默认设置为auto
    var maskType = ""
    var showImageTitle = "0" //是否显示图片标题 默认隐藏
    var imageOverFlowState = FormImageView.ImageOverFlowState.WRAP //图片超出当前行时处理方式
    var hideTitle = "1" //是否隐藏标题，默认是隐藏："1"，不隐藏是0
    var mode = ""
    var uuid = ""
    var source: String? = null
    var httpPath: String? = null
    var datetime: String? = null
    var storage: String? = null
    var title: String? = null
    var latitude: String? = null
    var longitude: String? = null
    var address: String? = null
    var watermark: String? = null

    constructor(httpPath: String?) {
        this.isOSSPicture = false
        this.httpPath = httpPath
    }

    constructor(jsonObject: JsonObject?) {
        isOSSPicture = true
        source = JsonUtil.getJsonStr(jsonObject, "source")
        // The !! throws NullPointerException when source is null, so construction stops here
        // instead of keeping isOSSPicture true.
        if (source?.startsWith("http")!!) {
            isOSSPicture = false
            this.httpPath = source
        }
        datetime = JsonUtil.getJsonStr(jsonObject, "datetime")
        storage = JsonUtil.getJsonStr(jsonObject, "storage")
        title = JsonUtil.getJsonStr(jsonObject, "title")
        latitude = JsonUtil.getJsonStr(jsonObject, "latitude")
        longitude = JsonUtil.getJsonStr(jsonObject, "longitude")
        address = JsonUtil.getJsonStr(jsonObject, "address")
        watermark = JsonUtil.getJsonStr(jsonObject, "watermark")
        if (jsonObject != null && jsonObject.has("tags")) {
            // Gson's asJsonArray and asJsonObject throw IllegalStateException unless tags is an
            // array of objects.
            val jsonArray = jsonObject.get("tags").asJsonArray
            for (item in 0 until jsonArray.size()) {
                val json = jsonArray.get(item).asJsonObject
                val key = JsonUtil.getJsonStr(json, "key", "")
                val text = JsonUtil.getJsonStr(json, "text", "")
                val icon = JsonUtil.getJsonStr(json, "icon", "")
                // Missing colours fall back to white text on a blue background; missing key, text
                // and icon become empty strings.
                val color = JsonUtil.getJsonStr(json, "color", "white")
                val bgcolor = JsonUtil.getJsonStr(json, "bgcolor", "blue")
                tags.add(PhotoTagsData(key, text, icon, color, bgcolor))
            }
        }
    }

    fun toPhotoValue(): ImageUri {
        val imageUri = ImageUri()
        imageUri.title = title
        imageUri.fileName = source
        imageUri.createtime = datetime
        // Source wins over httpPath: a URL-built model has a null source and so uses httpPath,
        // while an http source sets both to the same value.
        imageUri.httpUrl = source ?: httpPath
        return imageUri
    }
}
