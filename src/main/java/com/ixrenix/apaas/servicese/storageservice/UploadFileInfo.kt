/*
 * Describes one upload: a date string, a local file path, a storage key used as the provider key,
 * and an `isTrick` flag string. It can be built from a Gson `JsonObject`, a generic map or
 * explicit values, and missing fields default to "". `toMap` writes the lower-case keys that the
 * map constructor reads first.
 */
package com.ixrenix.apaas.servicese.storageservice

import com.google.gson.JsonObject

class UploadFileInfo {
    /// 日期时间
    val dateTime: String

    /// 文件路径
    val filePath: String

    /// 具体业务：依据存放在不同的oss 保存的文件目录
    val storage: String

    /// 是否防伪码专用字段
    var isTrick: String = ""

    /// 文件名
    val fileName: String
        get() {
            // Derived on each access, not stored, using the same last-"/" rule as the upload
            // methods.
            return this.filePath.substringAfterLast("/")
        }

    constructor(json: JsonObject) {
        val map = mutableMapOf<String, String>()
        json.keySet().forEach {
            // Entries that Gson cannot render as a string are skipped silently, so they read as
            // missing below.
            try {
                val value = json[it].asString
                map[it] = value
            } catch (_: Exception) {
            }

        }

        // Key precedence is "datetime", then "dateTime", then "date"; if none is present, the
        // value falls back to "".
        val dateTime = map["datetime"] ?: map["dateTime"] ?: map["date"]
        val filePath = map["filepath"] ?: map["filePath"]
        val storage = map["storage"]

        this.dateTime = dateTime as? String ?: ""
        this.filePath = filePath as? String ?: ""
        this.storage = storage as? String ?: ""
    }

    constructor(map: Map<String, *>) {
        // `?:` skips only null, so a non-String under "datetime" (for example a number) fails the
        // cast and gives "" even when "date" holds a string.
        val dateTime = map["datetime"] ?: map["dateTime"] ?: map["date"]
        val filePath = map["filepath"] ?: map["filePath"]
        val storage = map["storage"]

        this.dateTime = dateTime as? String ?: ""
        this.filePath = filePath as? String ?: ""
        this.storage = storage as? String ?: ""
    }

    constructor(dateTime: String, filePath: String) {
        this.dateTime = dateTime
        this.filePath = filePath
        this.storage = ""
        this.isTrick = ""
    }


    constructor(storage: String, dateTime: String, filePath: String) {
        this.dateTime = dateTime
        this.filePath = filePath
        this.storage = storage
        this.isTrick = ""
    }

    constructor(storage: String, dateTime: String, filePath: String, isTrick: String) {
        this.dateTime = dateTime
        this.filePath = filePath
        this.storage = storage
        this.isTrick = isTrick
    }

    fun toMap(): Map<String, String> {
        val map = mutableMapOf<String, String>()
        map["datetime"] = dateTime
        map["filepath"] = filePath
        map["storage"] = storage
        // `isTrick` is written here, but neither the map nor the JSON constructor reads it, so a
        // round trip through `toMap` resets it to "".
        map["isTrick"] = isTrick.toString()

        return map
    }
}
