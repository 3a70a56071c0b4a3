/*
 * Reads two extra options, checkwatermark and title, from the same JSON that PhotoBean receives,
 * and turns the base string settings into typed values with defaults.
 */
package com.ixrenix.quarora.commonwebview

import android.text.TextUtils
import com.google.gson.JsonObject
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.widget.bean.PhotoBean
import com.ixrenix.apaas.widget.view.photo.PhotoQuality
import com.ixrenix.apaas.widget.view.photo.PhotoWaterMarkStyle

class PhotoModel(params: JsonObject?) : PhotoBean(params) {
    private var checkWaterMark: String = ""
    private var pageTitle: String = ""

    /**
     * With null params both extra options stay empty.
     */
    init {
        if (params != null) {
            checkWaterMark = getJsonStr(params, "checkwatermark", "")
            pageTitle = getJsonStr(params, "title", "")
        }
    }

    val deviceType: DeviceType get() {
        // Only source "0" selects the camera; any other value, including null, selects the album.
        if (source == "0") {
            return DeviceType.Camera
        } else {
            return DeviceType.Album
        }
    }

    val photoCount: Int get() {
        return SafeParser.safeToInt(maxNumber, 9)
    }

    val displayWaterMark: Boolean get() {
        return waterMarkRequired == "1"
    }

    val photoWaterMarkStyle: PhotoWaterMarkStyle get() {
        return if (TextUtils.isEmpty(waterMarkStyle)) {
            PhotoWaterMarkStyle.CLEAR
        } else {
            PhotoWaterMarkStyle.match(waterMarkStyle)
        }
    }

    val photoWaterMarkComposite: String get() {
        return if (TextUtils.isEmpty(waterMarkComposite)) {
            "blended"
        } else {
            // TextUtils.isEmpty treats null as empty, so the !! runs only on a non-empty value and
            // cannot throw.
            waterMarkComposite!!
        }
    }

    val photoQuality: PhotoQuality get() {
        // An empty setting picks Compress_2, and a non-numeric one is parsed with 2 as its
        // fallback before matching.
        return if (TextUtils.isEmpty(compression)) {
            PhotoQuality.Compress_2
        } else {
            PhotoQuality.match(SafeParser.safeToInt(compression, 2))
        }
    }

    val mustWaterMark: Boolean get() {
        return if (TextUtils.isEmpty(checkWaterMark)) false else checkWaterMark == "1"
    }

    val title: String get() {
        return if (TextUtils.isEmpty(pageTitle)) "" else pageTitle
    }
}
