package com.ixrenix.apaas.photolib.camerax

/**
 * 场景标签数据类
 */
data class SceneTag(
    val type: TagType,
    val scene: SmartScene?,  // SCENE 类型时为具体场景
    val count: Int,
    val lastPhotoPath: String? = null  // 最后一张照片的路径
)
