package com.ixrenix.apaas.photolib.camerax

/**
 * 标签类型枚举
 */
enum class TagType {
    /**
     * 处理中标签
     */
    PROCESSING,

    /**
     * 失败标签
     */
    FAILED,

    /**
     * 其他标签
     */
    OTHER,

    /**
     * 场景标签
     */
    SCENE
}
