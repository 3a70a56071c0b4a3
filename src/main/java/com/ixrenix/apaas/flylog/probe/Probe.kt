/*
 * Base for every event. Subclasses supply a type and a properties map, and make() flattens the
 * common identity, device and app fields, the shared account fields and the JSON-encoded
 * properties into one string map. Both timestamps are taken at construction, so they record when
 * the probe was built, not when it was sent.
 */
package com.ixrenix.apaas.flylog.probe

import android.os.Bundle
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.ixrenix.apaas.flylog.utils.AnchoredClock
import com.ixrenix.apaas.flylog.utils.AppInfo
import com.ixrenix.apaas.flylog.utils.BundleTypeAdapter
import com.ixrenix.apaas.flylog.utils.DeviceInfo
import com.ixrenix.apaas.flylog.utils.IdMaker
import java.io.UnsupportedEncodingException

abstract class Probe : IProbe {

    /**
     * Captured at construction, so a later reassignment of AccountProbe.info skips this probe.
     * Later set() calls on the same instance still show up, because make() returns its live map.
     */
    private val accountInfo = AccountProbe.info

    @Throws(UnsupportedEncodingException::class)
    abstract fun getProperties(): Map<String, Any?>?
    abstract val type: String
    val time: Long
    val epochNanos: Long

    object ToGson {
        val gson: Gson = GsonBuilder()
            .registerTypeAdapter(Bundle::class.java, BundleTypeAdapter())
            .create()
    }

    init {
        this.epochNanos = AnchoredClock.getNowNS()
        this.time = AnchoredClock.getNow()
    }

    override fun make(): Map<String, String> {
        val dataMap = mutableMapOf<String, String>()
        // epochnanos 事件时间戳，纳秒。
        dataMap["epochnanos"] = epochNanos.toString()
        // logtime 事件时间戳。
        dataMap["logtime"] = time.toString()
        // types 消息类型。
        dataMap["types"] = type
        // installid 安装 id。
        dataMap["installid"] = IdMaker.installId
        // anonymousid 设备唯一标识。
        dataMap["anonymousid"] = DeviceInfo.deviceCode
        // terminalid 终端唯一标识。
        dataMap["terminalid"] = IdMaker.terminalId
        // devicever 设备型号。
        dataMap["devicever"] = DeviceInfo.deviceVer
        // systemver 系统版本，如 ios 9.2.1。
        dataMap["systemver"] = DeviceInfo.systemVer
        // manufacturer 设备制造商，如 apple、vivo。
        dataMap["manufacturer"] = DeviceInfo.manufacturer
        // client 客户端类型，如 ios、android。
        dataMap["client"] = AppInfo.client
        // appid 应用 ID。
        dataMap["appid"] = AppInfo.appId
        // clientver 客户端版本。
        dataMap["clientver"] = AppInfo.clientVer
        // project 项目空间。
        dataMap["project"] = "apaas"
        // event 事件名称。
        dataMap["event"] = ""
        // distinctid 数据上报绑定的用户 ID。
        dataMap["distinctid"] = IdMaker.distinctId
        // 账号系统额外属性
        try {
            // Account keys are put after the common fields, so an account key such as appid
            // overrides the common value.
            dataMap.putAll(accountInfo.make())
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // properties 上传的 json 数据。
        try {
            // If getProperties or serialization throws, the properties value becomes a JSON object
            // holding the error text. The rest of the event is still returned.
            dataMap["properties"] = ToGson.gson.toJson(getProperties())
        } catch (e: Error) {
            e.printStackTrace()
            dataMap["properties"] = ToGson.gson.toJson(mapOf("error" to e.toString()))
        } catch (e: Exception) {
            e.printStackTrace()
            dataMap["properties"] = ToGson.gson.toJson(mapOf("exception" to e.toString()))
        }
        return dataMap
    }
}
