/*
 * Parses a settings string into a Gson JsonObject. It returns null for empty text, for exactly
 * "{}", and for text that fails to parse, after printing the exception.
 */
package com.ixrenix.apaas.widget.view.memberpicker

import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.JsonObject

object MemberPickerUtil {

    fun convertToJsonObject(setting: String): JsonObject? {
        if (TextUtils.isEmpty(setting)) {
            return null

        }
        // Length 2 together with containing "{}" matches only the literal "{}".
        if (setting.length == 2 && setting.contains("{}")) {
            return null
        }
        var resJson: JsonObject? = null
        try {
            val gson = Gson()
            resJson = gson.fromJson<JsonObject>(setting, JsonObject::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return resJson
    }
}
