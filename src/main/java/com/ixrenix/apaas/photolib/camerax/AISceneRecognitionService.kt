package com.ixrenix.apaas.photolib.camerax

/**
 * 场景识别服务
 * 用于识别照片场景并进行标签分类
 */
interface AISceneRecognitionService {

    /**
     * 识别场景结果
     */
    data class RecognizedScene(
        val code: String,    // 场景codeId
        val name: String,    // 场景名称
        val confidence: Float = 0f  // 置信度
    )
    
    /**
     * 识别结果
     * @param error 错误信息
     */
    data class RecognizeResult(
        val success: Boolean,
        val scenes: List<RecognizedScene>,
        val isFake: Boolean? = null,          // true: 判定为伪造；false: 判定为真实；null: 未执行或未知
        val enableFakeCheck: Boolean = false, // 是否启用了AI伪造检测
        val fakeError: String? = null,        // 伪造识别失败原因
        val isBlur: Boolean? = null,          // true: 判定为模糊/低质量；false: 清晰；null: 未执行或失败
        val enableBlurCheck: Boolean = false, // 是否启用了AI模糊检测
        val blurError: String? = null,        // 模糊检测失败原因
        val error: String? = null
    )
    
    /**
     * 识别图片中的场景
     * @param imageUrl 图片地址
     * @return 识别结果
     */
    suspend fun recognize(imageUrl: String): RecognizeResult
}
