/*
 * Two-value enum naming the Camera and the Album as choices.
 */
package com.ixrenix.apaas.android.lightform

enum class DeviceType {
    Camera,
    Album,
}
