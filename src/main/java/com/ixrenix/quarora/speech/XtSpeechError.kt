package com.ixrenix.quarora.speech

/**
 * 识别错误码。
 */
enum class XtSpeechError {
    /** 模型包缺失。 */
    MODEL_MISSING,

    /** 引擎加载失败。 */
    LOAD_FAILED,

    /** 未就绪。 */
    NOT_READY,

    /** 麦克风错误。 */
    MIC_ERROR,

    /** 解码失败。 */
    DECODE_FAILED,

    /** 云端鉴权失败。 */
    REMOTE_AUTH_FAILED,

    /** 云端忙。 */
    REMOTE_BUSY,

    /** 云端不可达。 */
    REMOTE_UNREACHABLE
}
