/*
 * Reads the scan component's settings from its JSON once, at construction. The three flags are
 * true only when their string equals "1". A missing or empty scansource array defaults to
 * ["camera"], and the source checks and isValid are derived from that list. copyWithoutBluetooth
 * rebuilds a bean from the stored constructor JSON.
 */
package com.ixrenix.apaas.vm.scene.scan

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean

/**
 * ScanBean
 *
 * Scan组件json解析
 */
class ScanBean(p: JsonObject) : ActionBean(p) {

    /** JsonObject参数  */
    private val constructorParams = p

    /** forbidalbumscan 是否禁止选择相册来源 */
    val forbidAlbumScan: Boolean = getAsString(p, "forbidalbumscan") == "1"

    /** continuous 是否连续扫描 */
    val continuous: Boolean = getAsString(p, "continuous") == "1"

    /** multiselect 是否开启多选 */
    val multiselect: Boolean = getAsString(p, "multiselect") == "1"

    /** matchapi 识别接口编码 */
    val matchapi: String = getAsString(p, "matchapi")

    /** handler */
    val handler: String = getAsString(p, "handler")

    /** nomatchtip 未匹配提示文字 */
    val nomatchtip: String = getAsString(p, "nomatchtip")

    /** ibeaconuuids iBeacon UUID列表 */
    val ibeaconuuids: List<String> = p.getAsJsonArray("ibeaconuuids")?.takeIf { it.size() > 0 }
        ?.map { it.asString } ?: emptyList()

    /** scansource 识别来源数组，默认["camera"] */
    val scansource: List<String> = p.getAsJsonArray("scansource")?.takeIf { it.size() > 0 }
        ?.map { it.asString } ?: listOf("camera")

    /** 是否含蓝牙场景（scansource包含bluetooth） */
    val hasBluetooth: Boolean get() = scansource.contains("bluetooth")

    /** 是否含NFC场景（scansource包含nfc） */
    val hasNfc: Boolean get() = scansource.contains("nfc")

    /** 是否含摄像头场景（scansource包含camera） */
    val hasCamera: Boolean get() = scansource.contains("camera")

    /** 是否混合多来源模式（scansource 去重后多于一个来源） */
    fun isMixedMode(): Boolean = scansource.distinct().size > 1

    /** 是否合法
     * - scansource含bluetooth时，matchapi 不能为空
     * - 不含蓝牙时恒为合法
     */
    fun isValid(): Boolean {
        // Sources without bluetooth need no matchapi; for example, ["camera","nfc"] is valid even
        // when matchapi is empty.
        if (!hasBluetooth) return true
        // With bluetooth present, ["bluetooth"] together with an empty matchapi gives false.
        return matchapi.isNotEmpty()
    }

    /**
     * 去除蓝牙来源的副本：scansource 去除 bluetooth，为空则回退 ["camera"]，
     * 其余参数（含 ibeaconuuids）保持不变。
     */
    fun copyWithoutBluetooth(): ScanBean {
        // For example, ["camera","bluetooth"] becomes ["camera"], while ["bluetooth"] filters to
        // an empty list and falls back to ["camera"].
        val cleaned = scansource.filter { it != "bluetooth" }.takeIf { it.isNotEmpty() } ?: listOf("camera")
        // Starts from the stored constructor JSON, so keys such as matchapi and continuous carry
        // over into the copy.
        val params: JsonObject = Gson().toJsonTree(constructorParams).asJsonObject
        params.add("scansource", Gson().toJsonTree(cleaned))
        // Writes back the parsed list, so a missing ibeaconuuids key appears as [] in the copy,
        // which parses to the same empty list.
        params.add("ibeaconuuids", Gson().toJsonTree(ibeaconuuids))
        // The new bean parses everything again, so its hasBluetooth is false and its isValid is
        // true.
        return ScanBean(params)
    }
}
