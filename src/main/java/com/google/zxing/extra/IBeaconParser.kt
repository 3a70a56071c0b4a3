/*
 * Builds a BluetoothDeviceData from a Bluetooth LE scan result whose Apple manufacturer data holds
 * an iBeacon frame, or returns null otherwise. parse walks the bytes with a moving offset and
 * hands the UUID bytes to parseUUID for formatting.
 */
package com.google.zxing.extra

import android.bluetooth.le.ScanResult
import android.util.Log

object IBeaconParser {
    private const val TAG = "IBeaconParser"
    
    // iBeacon identifiers
    private const val APPLE_COMPANY_ID = 0x004C
    private const val IBEACON_TYPE = 0x02
    private const val IBEACON_DATA_LENGTH = 0x15  // 21 bytes
    
    /**
     * Returns null if the Apple data is missing, too short or has the wrong type or length byte,
     * or if reading throws.
     */
    fun parse(scanResult: ScanResult): BluetoothDeviceData? {
        // Check manufacturer specific data for Apple iBeacon
        val manufacturerData = scanResult.scanRecord?.getManufacturerSpecificData(APPLE_COMPANY_ID)
            ?: return null
        
        // The 23 bytes are type and length (2), UUID (16), major (2), minor (2) and one trailing
        // byte that is not read.
        if (manufacturerData.size < 23) return null
        
        try {
            var offset = 0
            
            // Check iBeacon type (0x02) and data length (0x15)
            if (manufacturerData[offset].toInt() != IBEACON_TYPE) return null
            offset++
            
            if (manufacturerData[offset].toInt() != IBEACON_DATA_LENGTH) return null
            offset++
            
            // Extract UUID (16 bytes)
            val uuidBytes = manufacturerData.copyOfRange(offset, offset + 16)
            val uuid = parseUUID(uuidBytes)
            offset += 16
            
            // Extract Major (2 bytes)
            val major = ((manufacturerData[offset].toInt() and 0xFF) shl 8) or
                       (manufacturerData[offset + 1].toInt() and 0xFF)
            offset += 2
            
            // Extract Minor (2 bytes)
            val minor = ((manufacturerData[offset].toInt() and 0xFF) shl 8) or
                       (manufacturerData[offset + 1].toInt() and 0xFF)
            
            return BluetoothDeviceData(
                name = scanResult.device?.name ?: "",
                deviceType = DeviceType.IBEACON,
                uuid = uuid,
                major = major,
                minor = minor,
                mac = scanResult.device?.address ?: ""
            )
        } catch (e: Exception) {
            Log.w(TAG, "Failed to parse iBeacon: ${e.message}")
            return null
        }
    }
    
    private fun parseUUID(bytes: ByteArray): String {
        val hex = bytes.joinToString("") { "%02x".format(it.toInt() and 0xFF) }
        // Splits the 32 hex digits 8-4-4-4-12 into standard UUID text.
        return "${hex.substring(0, 8)}-${hex.substring(8, 12)}-${hex.substring(12, 16)}-${hex.substring(16, 20)}-${hex.substring(20)}"
    }
}
