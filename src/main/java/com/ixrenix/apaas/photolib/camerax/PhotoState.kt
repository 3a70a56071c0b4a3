package com.ixrenix.apaas.photolib.camerax

/**
 * 识别状态
 */
enum class PhotoState {
    // 队列中
    QUEUED,
    // 检测中
    PROCESSING,
    // 已识别
    RECOGNIZED,
    // 识别失败
    FAILED,
    // 其他
    OTHER
}
