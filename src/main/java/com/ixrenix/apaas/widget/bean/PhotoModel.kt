/*
 * Adds the checkwatermark setting to PhotoBean's fields and turns the raw strings into typed
 * values through getters. The getters recompute on every read, so a later change to the var
 * waterMarkStyle shows up in the next photoWaterMarkStyle read.
 */
package com.ixrenix.apaas.widget.bean

import android.text.TextUtils
import com.google.gson.JsonObject
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.widget.view.photo.PhotoQuality
import com.ixrenix.apaas.widget.view.photo.PhotoWaterMarkStyle

class PhotoModel(params: JsonObject?) : PhotoBean(params) {
    private var checkWaterMark: String = ""
    init {
        if (params != null) {
            checkWaterMark = getJsonStr(params, "checkwatermark", "")
        }
    }

    /**
     * Only source "0" maps to Camera; "1", "2", null or any other value maps to Album.
     */
    val deviceType: DeviceType get() = if (source=="0") DeviceType.Camera else DeviceType.Album
    val photoCount get() = SafeParser.safeToInt(maxNumber, 9)
    val displayWaterMark get() = waterMarkRequired == "1"
    val photoWaterMarkStyle: PhotoWaterMarkStyle get() {
        return when {
            TextUtils.isEmpty(waterMarkStyle) -> {
                PhotoWaterMarkStyle.CLEAR
            }
            else -> {
                PhotoWaterMarkStyle.match(waterMarkStyle)
            }
        }
    }
    /**
     * After PhotoBean's parsing this is empty only when params was null, and then the blended
     * fallback applies.
     */
    val photoWaterMarkComposite: String get() {
        return when {
            TextUtils.isEmpty(waterMarkComposite) -> {
                "blended"
            }
            else -> {
                waterMarkComposite
            }
        }
    }
    /**
     * Null or empty compression goes straight to Compress_2; any other text is parsed to an int
     * before PhotoQuality.match.
     */
    val photoQuality: PhotoQuality get() {

        return when {
            TextUtils.isEmpty(compression) -> {
                PhotoQuality.Compress_2
            }
            else -> {
                PhotoQuality.match(SafeParser.safeToInt(compression, 2))
            }
        }
    }
    val mustWaterMark: Boolean get() {
        return when {
            TextUtils.isEmpty(checkWaterMark) -> {
                false
            }
            else -> {
                checkWaterMark == "1"
            }
        }
    }
}
