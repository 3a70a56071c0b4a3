/*
 * Holds four independent watermark flags, all false until WaterMarkStore sets them.
 */
package com.ixrenix.apaas.engine.form

/**
 *
 * @Name:          WaterMarkConfig
 * @Description:   水印相关模板配置
 */
class WaterMarkConfig {
    var needTime: Boolean = false
    var needUserName: Boolean = false
    var needPageName: Boolean = false
    var needAddress: Boolean = false
}
