/*
 * Turns an Android BLE scan result into a BLE-typed BluetoothDeviceData, or null when there is no
 * MAC address or reading the result throws. The first advertised service UUID becomes the uuid,
 * major and minor are fixed at zero, and all manufacturer-specific entries are flattened into one
 * hex string.
 */
package com.google.zxing.extra

import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.util.Log

object BleDeviceParser {

    private const val TAG = "BleDeviceParser"

    fun parse(scanResult: ScanResult): BluetoothDeviceData? {
        return try {
            val mac = scanResult.device?.address ?: ""
            // A missing device and a missing address both become an empty string, so either case
            // returns null before any record is built.
            if (mac.isEmpty()) return null
            BluetoothDeviceData(
                name = scanResult.device?.name ?: "",
                deviceType = DeviceType.BLE,
                uuid = scanResult.scanRecord?.serviceUuids?.firstOrNull()?.uuid?.toString() ?: "",
                major = 0,
                minor = 0,
                mac = mac,
                manufacturerSpecificData = buildManufacturerSpecificData(scanResult.scanRecord),
            )
        } catch (e: Exception) {
            // Any Exception raised while reading the result is logged as a warning and becomes
            // null, so callers get either a record or null.
            Log.w(TAG, "Failed to parse BLE device: ${e.message}")
            null
        }
    }

    // Each entry: company id (little-endian) followed by its payload, as space-separated hex bytes
    private fun buildManufacturerSpecificData(scanRecord: ScanRecord?): String {
        val dataArray = scanRecord?.manufacturerSpecificData ?: return ""
        val parts = mutableListOf<String>()
        for (i in 0 until dataArray.size()) {
            val key = dataArray.keyAt(i)
            val dataBytes = dataArray.valueAt(i)
            // The 16-bit key is written low byte first: key 0x1234 with payload [0xAB] gives the
            // bytes 34 12 ab.
            val bytes = listOf(
                (key and 0xFF).toByte(),
                ((key shr 8) and 0xFF).toByte(),
            ) + dataBytes.toList()
            parts.add(bytes.joinToString(" ") { "%02x".format(it) })
        }
        // Entries are joined with single spaces, the same separator used within an entry, so entry
        // boundaries do not show in the output; no data array gives an empty string.
        return parts.joinToString(" ")
    }
}
