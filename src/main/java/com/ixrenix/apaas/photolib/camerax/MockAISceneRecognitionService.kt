/*
 * Implements AISceneRecognitionService with a fixed answer. recognize suspends for mockDelayMs
 * (2000 ms by default) and then always reports success with one scene carrying defaultSceneCode
 * and confidence 0.95. It ignores imageUrl.
 */
package com.ixrenix.apaas.photolib.camerax

import kotlinx.coroutines.delay

class MockAISceneRecognitionService(
    private val mockDelayMs: Long = 2000L,
    private val defaultSceneCode: String = "default"
) : AISceneRecognitionService {

    override suspend fun recognize(imageUrl: String): AISceneRecognitionService.RecognizeResult {
        delay(mockDelayMs)
        return AISceneRecognitionService.RecognizeResult(
            success = true,
            scenes = listOf(
                AISceneRecognitionService.RecognizedScene(
                    code = defaultSceneCode,
                    name = "MockScene",
                    confidence = 0.95f
                )
            )
        )
    }
}
