/*
 * Blur result as three text fields plus a flag that is false unless set.
 */
package com.ixrenix.apaas.xtai.model

data class BlurDetectData(
    val blur: String,
    val statu: String,
    val desc: String,
    
    // 是否模糊
    val isBlur: Boolean = false
)
