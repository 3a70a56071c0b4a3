package com.ixrenix.apaas.photolib.camerax

/**
 * 系统水印配置
 *
 * @property pageName 页面名称，默认为空字符串
 * @property userName 用户名称，默认为空字符串
 * @property hasTime 是否显示时间，默认为 false
 * @property hasAddress 是否显示地址，默认为 false
 */
data class SystemWatermarkConfig(
    val pageName: String = "",
    val userName: String = "",
    val hasTime: Boolean = false,
    val hasAddress: Boolean = false,
)
