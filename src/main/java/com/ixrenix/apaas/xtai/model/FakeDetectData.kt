/*
 * Image info with its scene list, field for field the same shape as SceneDetectData.
 */
package com.ixrenix.apaas.xtai.model

data class FakeDetectData(
    val imageInfo: ImageInfo,
    val sceneInfos: List<SceneInfo>
)
