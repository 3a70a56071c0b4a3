/*
 * Holds one scanned device and derives from it an identifier and a one-entry list of string maps
 * whose fields depend on the device type.
 */
package com.google.zxing.extra

/**
 * 蓝牙设备数据封装类
 */
data class BluetoothDeviceData(
    val name: String,
    val deviceType: DeviceType,
    val uuid: String,
    val major: Int,
    val minor: Int,
    val mac: String,
    val manufacturerSpecificData: String = "",
) {
    /**
     * 设备标识
     * iBeacon格式: uuid_major_minor
     * BLE格式: 设备名称（如果name为空则返回空字符串）
     */
    val deviceId: String
        get() = when (deviceType) {
            // Example: uuid "abc", major 1, minor 2 gives "abc_1_2".
            DeviceType.IBEACON -> "${uuid}_${major}_${minor}"
            DeviceType.BLE -> if (name.isEmpty()) "" else name
        }

    /**
     * 返回原始数据列表
     */
    fun toRawList(): List<Map<String, String>> {
        // Fields that don't fit the type are emptied, not omitted, so every map has the same six
        // keys; a BLE device reports type "bluetooth".
        return listOf(
            mapOf(
                "type" to if (deviceType == DeviceType.IBEACON) "ibeacon" else "bluetooth",
                "name" to if (deviceType == DeviceType.BLE) name else "",
                "manufacturerSpecificData" to if (deviceType == DeviceType.BLE) manufacturerSpecificData else "",
                "uuid" to if (deviceType == DeviceType.IBEACON) uuid else "",
                "major" to if (deviceType == DeviceType.IBEACON) major.toString() else "",
                "minor" to if (deviceType == DeviceType.IBEACON) minor.toString() else "",
            )
        )
    }
}
