/*
 * Lists two device kinds, iBeacon and BLE, as enum constants.
 */
package com.google.zxing.extra

enum class DeviceType {
    IBEACON,
    BLE
}
