/*
 * Selects whether an image comes from the camera or the album.
 */
package com.ixrenix.apaas.widget.bean

/**
 * 调用相机和相册的参数类型
 */
enum class DeviceType {
    Camera,
    Album
}
