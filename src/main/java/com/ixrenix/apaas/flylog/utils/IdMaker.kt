/*
 * Supplies identifiers for log events: a per-process distinct id, a persisted install id and a
 * terminal id hashed from device descriptors. Both lazy ids use the same double-checked lock on
 * this object. terminalId reads DeviceInfo, so its first call also resolves the device code and
 * runs getprop.
 */
package com.ixrenix.apaas.flylog.utils

import java.util.UUID

object IdMaker {
    /**
     * distinct_id：用于关联事件前后数据，取值格式同 UUID（去掉 "-"）。
     */
    val distinctId: String = randomOne()

    /**
     * A random UUID with the dashes removed, which leaves 32 hex characters.
     */
    fun randomOne(): String = UUID.randomUUID().toString().replace("-", "")

    private var _installId = ""

    /**
     * 安装 ID：优先读取本地存储，不存在时使用 UUID 生成唯一码并存储在设备中。
     */
    val installId: String
        get() {
            if (_installId.isEmpty()) {
                synchronized(this) {
                    if (_installId.isNotEmpty()) {
                        return _installId
                    }
                    //先从本地存取
                    var id: String? = SPHelper.getString(
                        "flylog", "installId", ""
                    )
                    //为空，则将UUID作为初始ID
                    if (id.isNullOrEmpty()) {
                        // Only a newly generated id is stored under flylog/installId; later
                        // processes read it back, so it changes only if that storage is cleared.
                        id = randomOne()
                        //存储在设备中
                        SPHelper.putString(
                            "flylog", "installId", id
                        )
                    }
                    _installId = id
                }
            }
            return _installId
        }
    private var _terminalId = ""

    /**
     * [ 客户端系统 , 客户端系统版本 , 制造商 , 手机型号 ,  anonymousId(DeviceInfo.deviceCode) , 客户端Rom类型 , 客户端Rom版本]作为特征值，md5生成唯一值，第一次使用时创建;
     */
    val terminalId: String
        get() {
            if (_terminalId.isEmpty()) {
                synchronized(this) {
                    if (_terminalId.isNotEmpty()) {
                        return _terminalId
                    }

                    // trimIndent removes the common indentation, leaving the seven values one per
                    // line before hashing. The result is kept in memory only, so it is rebuilt in
                    // each process and changes if any input value changes.
                    _terminalId = """
                        ${DeviceInfo.system}
                        ${DeviceInfo.systemVer}
                        ${DeviceInfo.manufacturer}
                        ${DeviceInfo.deviceVer}
                        ${DeviceInfo.deviceCode}
                        ${DeviceInfo.rom}
                        ${DeviceInfo.romVer}
                    """.trimIndent().md5()
                }
            }
            return _terminalId
        }

    /** Function forms of the properties above, as Kotlin callers call them. */
    @JvmName("terminalIdOf") fun getTerminalId() = terminalId
    @JvmName("installIdOf") fun getInstallId() = installId
}
