package com.ixrenix.apaas.servicese.exceptioninteraction

/**
 *  异常显示策略配置
 */
sealed class DisplayConfig {

}
