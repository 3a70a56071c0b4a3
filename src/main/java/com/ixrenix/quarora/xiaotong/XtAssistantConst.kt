/*
 * Holds the preference store name, the keys for the enabled flag and the mode, and the two mode
 * values that XtAssistantHelper accepts and persists.
 */
package com.ixrenix.quarora.xiaotong

/**
 * 小通助手
 */
object XtAssistantConst {
    const val XT_ASSISTANT_SERVICE: String = "com.ixrenix.quarora.xiaotong.XtAssistantService"//Pref TAG
    const val XT_ASSISTANT_ENABLE: String = "xt_assistant_enable"//服务启用状态标记
    const val XT_ASSISTANT_MODE: String = "xt_assistant_mode"//服务模式标记
    const val XT_ASSISTANT_MODE_ICON: String = "xt_assistant_mode_icon"//服务模式标记 悬浮图标模式
    const val XT_ASSISTANT_MODE_ASR: String = "xt_assistant_mode_asr"//服务模式标记 自然语音模式
}
