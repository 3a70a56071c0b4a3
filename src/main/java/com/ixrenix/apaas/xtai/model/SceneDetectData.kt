/*
 * Image info with its scene list, field for field the same shape as FakeDetectData.
 */
package com.ixrenix.apaas.xtai.model

data class SceneDetectData(
    val imageInfo: ImageInfo,
    val sceneInfos: List<SceneInfo>
)
