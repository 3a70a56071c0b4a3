/*
 * Extends FormPhotoBean with one extra key, checkwatermark. It adds getters that turn the bean's
 * string settings into typed values with defaults. Each getter reads the fields at call time, so
 * later changes to the bean are reflected.
 */
package com.ixrenix.apaas.android.lightform

import android.text.TextUtils
import com.google.gson.JsonObject
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.vm.model.widget.FormPhotoBean
import com.ixrenix.apaas.widget.view.photo.PhotoQuality
import com.ixrenix.apaas.widget.view.photo.PhotoWaterMarkStyle

class PhotoModel(params: JsonObject?) : FormPhotoBean(params) {

    /**
     *  是否配置为必须添加水印，1：是，0否
     */
    private var checkWaterMark = ""

    /**
     * With null params, checkWaterMark stays empty, and mustWaterMark is false.
     */
    init {
        if(params != null){
            checkWaterMark = getJsonStr(params, "checkwatermark", "")
        }
    }

    val deviceType: DeviceType get() {
        // Only "0" selects Camera; any other value, including empty, selects Album.
        return if (source == "0") DeviceType.Camera else DeviceType.Album
    }

    val photoCount: Int get() {
        // maxNumber is parsed with 9 passed as the fallback.
        return SafeParser.safeToInt(maxNumber, 9)
    }

    val displayWaterMark: Boolean get() {
        // True only for exactly "1".
        return waterMarkRequired == "1"
    }

    val photoWaterMarkStyle: PhotoWaterMarkStyle get() {
        // An empty or null style gives CLEAR; any other value goes to match.
        return if (TextUtils.isEmpty(waterMarkStyle)){
            PhotoWaterMarkStyle.CLEAR
        }else{
            PhotoWaterMarkStyle.match(waterMarkStyle)
        }
    }

    val photoWaterMarkComposite: String get() {
        // An empty or null composite falls back to "blended".
        return if (TextUtils.isEmpty(waterMarkComposite)) {
            "blended"
        } else {
            waterMarkComposite
        }
    }

    val photoQuality: PhotoQuality get() {
        // An empty or null compression gives Compress_2; otherwise the value is parsed with 2 as
        // the fallback and then matched.
        return if (compression.isNullOrEmpty())
            PhotoQuality.Compress_2
        else
            PhotoQuality.match(SafeParser.safeToInt(compression, 2))
    }

    val mustWaterMark: Boolean get() {
        // True only when checkwatermark was exactly "1".
        return if (checkWaterMark.isEmpty())  false else checkWaterMark == "1"
    }
}
