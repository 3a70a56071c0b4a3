/*
 * Maps each scene source to a lowercase API string and back, with unknown strings giving null from
 * the lookup.
 */
package com.ixrenix.apaas.photolib.camerax

/**
 * 场景来源类型
 */
enum class SceneSource {
    AI,       // AI 识别
    MANUAL;   // 手动添加

    /**
     * 转换为 API 字符串值
     */
    fun toApiValue(): String {
        return name.lowercase()
    }

    companion object {
        /**
         * 从后端字符串转换为枚举
         */
        fun fromApiValue(value: String): SceneSource? {
            return values().find { it.toApiValue() == value }
        }
    }
}
