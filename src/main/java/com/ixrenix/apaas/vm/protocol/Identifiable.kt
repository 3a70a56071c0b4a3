package com.ixrenix.apaas.vm.protocol

/**
 * 标识接口
 */
interface Identifiable {
    /**
     * 标识
     */
    val id: String
}
