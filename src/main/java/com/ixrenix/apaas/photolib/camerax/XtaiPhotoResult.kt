/*
 * Carries one photo's local path, upload URL, blur and fake flags, and a separate error for each
 * step.
 */
package com.ixrenix.apaas.photolib.camerax

data class XtaiPhotoResult(
    // === 上传本地成功信息 ===
    val localPath: String,

    // === 上传成功信息 ===
    val imageUrl: String?,

    // === AI 识别结果 ===
    val isBlur: Boolean?,
    val isFake: Boolean?,

    // === 业务逻辑错误信息 ===
    val uploadError: Throwable? = null,
    val blurError: Throwable? = null,
    val fakeError: Throwable? = null
){
    /**
     * False if any error is set; a null URL or null flags do not affect it.
     */
    val isFullSuccess: Boolean
        get() = uploadError == null && blurError == null && fakeError == null
}
