/*
 * Holds an image with its scene code, name and source, plus optional fake and blur check results
 * and errors.
 */
package com.ixrenix.apaas.photolib.camerax

import com.ixrenix.apaas.photolib.core.ImageUri

data class ScenePhotoResult(
    val imageUri: ImageUri,
    val sceneCode: String,
    val sceneName: String,
    val sceneSource: String,
    val isFake: Boolean?,
    val enableFakeCheck: Boolean = false,
    val fakeError: String?,
    val isBlur: Boolean?,
    val enableBlurCheck: Boolean = false,
    val blurError: String?
)
