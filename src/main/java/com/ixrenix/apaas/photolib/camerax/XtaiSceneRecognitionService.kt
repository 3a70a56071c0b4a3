/*
 * Turns an image URL into a scene recognition result. Scene detection always runs, while the fake
 * and blur checks run only when enabled at construction. Each call's value or error message is
 * copied into the result, so a failed optional check never drops the detected scenes.
 */
package com.ixrenix.apaas.photolib.camerax

import android.util.Log
import com.ixrenix.apaas.xtai.XtaiClient

class XtaiSceneRecognitionService(
    private val enableFakeCheck: Boolean = false,
    private val enableBlurCheck: Boolean = false
) : AISceneRecognitionService {

    override suspend fun recognize(imageUrl: String): AISceneRecognitionService.RecognizeResult {
        // 依次执行场景识别、翻拍检测和模糊检测
        val sceneResultDeferred = XtaiClient.sceneDetect(imageUrl)

        // A skipped check stays null, which leaves its flag and error fields null in the result.
        val fakeResultDeferred = if (enableFakeCheck) XtaiClient.fakeDetect(imageUrl) else null

        val blurResultDeferred = if (enableBlurCheck) XtaiClient.blurDetect(imageUrl) else null

        // If scene detection failed, getOrNull is null and the fallback branch reports success
        // false with the scene error's message.
        return sceneResultDeferred.getOrNull()?.run {
            val scenes = sceneInfos.mapNotNull {
                Log.d("mtest", "rec code: ${it.sceneCode} name: ${it.sceneName}")
                // Scenes without a code are dropped and a missing name gets the default label, so
                // success needs at least one coded scene.
                it.sceneCode?.let { code ->
                    AISceneRecognitionService.RecognizedScene(
                        code = code,
                        name = it.sceneName ?: "其他场景"
                    )
                }
            }
            AISceneRecognitionService.RecognizeResult(
                success = scenes.isNotEmpty(),
                scenes = scenes,
                isFake = fakeResultDeferred?.getOrNull(), enableFakeCheck = enableFakeCheck, fakeError = fakeResultDeferred?.exceptionOrNull()?.message,
                isBlur = blurResultDeferred?.getOrNull()?.isBlur, enableBlurCheck = enableBlurCheck, blurError = blurResultDeferred?.exceptionOrNull()?.message,
            )
        } ?: AISceneRecognitionService.RecognizeResult(
            success = false,
            scenes = emptyList(),
            isFake = fakeResultDeferred?.getOrNull(), enableFakeCheck = enableFakeCheck, fakeError = fakeResultDeferred?.exceptionOrNull()?.message,
            isBlur = blurResultDeferred?.getOrNull()?.isBlur, enableBlurCheck = enableBlurCheck, blurError = blurResultDeferred?.exceptionOrNull()?.message,
            error = sceneResultDeferred.exceptionOrNull()?.message
        )
    }
}
