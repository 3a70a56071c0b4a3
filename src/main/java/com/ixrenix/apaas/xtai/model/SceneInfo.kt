/*
 * One scene: nullable code and name, a non-null area, and optional nested coordinate lists.
 */
package com.ixrenix.apaas.xtai.model

data class SceneInfo(
    val sceneCode: String?,       // 场景编码
    val sceneName: String?,       // 场景描述
    val area: Double,            // 面积
    val location: List<List<Double>>? // 位置信息
)
