/*
 * Contract each SDK log implements to produce its string-keyed properties.
 */
package com.ixrenix.apaas.lbs.log

/**
 * 定位日志接口
 */
interface LocationLog {
    fun toProperties():Map<String, Any>
}
