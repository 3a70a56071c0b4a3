/*
 * Wraps the remote recognition API in suspend calls that return Result. Call init first: it sets
 * the HTTP base URL, stores the credentials in XtaiTokenManager and logs in. Each detect call gets
 * a valid token and calls XtaiHttpClient. A null data body becomes XtaiBizException "500", other
 * exceptions become failures, and CancellationException is rethrown. When mockEnabled is set,
 * sceneDetect returns random data instead.
 */
package com.ixrenix.apaas.xtai

import com.ixrenix.apaas.xtai.exception.XtaiBizException
import com.ixrenix.apaas.xtai.model.BlurDetectData
import com.ixrenix.apaas.xtai.model.ImageInfo
import com.ixrenix.apaas.xtai.model.LoginData
import com.ixrenix.apaas.xtai.model.SceneDetectData
import com.ixrenix.apaas.xtai.model.SceneDetectRequest
import com.ixrenix.apaas.xtai.model.SceneInfo
import java.util.concurrent.CancellationException
import kotlin.random.Random
import kotlinx.coroutines.delay

object XtaiClient {

    private const val MOCK_DELAY_MS = 500L

    /** 模拟模式开关——设为 true 后 sceneDetect 返回假数据，无需调接口 */
    var mockEnabled: Boolean= false

    /**
     * A blur score at or above this value counts as blurred in blurDetect. XtaiAuth overwrites it
     * from config, and the default is 50.0.
     */
    var BLUR_THRESHOLD: Double = 50.0

    private val mockScenes = listOf(
        "shelf" to "货架",
        "freezer" to "冰柜",
        "equipment" to "设备"
    )

    /**
     * SDK 初始化
     * @param username 用户名
     * @param password 密码
     * @param url API 地址
     * @return LoginData 登录数据
     */
    suspend fun init(username: String, password: String, url: String): Result<LoginData> {
        XtaiHttpClient.setBaseUrl(url)
        XtaiTokenManager.storeCredentials(username, password)
        return XtaiTokenManager.doLogin()
    }

    /**
     * 场景识别
     * @param imageUrl 图片 URL
     * @return SceneDetectData 场景识别结果
     */
    suspend fun sceneDetect(imageUrl: String): Result<SceneDetectData> {
        if (mockEnabled) return mockSceneDetect()
        // A token failure is returned as it is, before any request is sent.
        val token = XtaiTokenManager.getValidToken().getOrElse { return Result.failure(it) }
        return try {
            val response = XtaiHttpClient.sceneDetect(token, SceneDetectRequest(imageUrl))
            val data = response.data ?: return Result.failure(
                XtaiBizException("500", "场景识别返回 data 为空")
            )
            Result.success(data)
        } catch (e: CancellationException) {
            // Rethrown so that coroutine cancellation propagates instead of being reported as an
            // ordinary failure by the Exception branch below.
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * 翻拍识别
     * @param imageUrl 图片 URL
     * @return Boolean - true: 翻拍，false: 非翻拍
     */
    suspend fun fakeDetect(imageUrl: String): Result<Boolean> {
        val token = XtaiTokenManager.getValidToken().getOrElse { return Result.failure(it) }
        return try {
            // Same token and error handling as sceneDetect; the Boolean data is passed through
            // unchanged as the recapture verdict.
            val response = XtaiHttpClient.fakeDetect(token, SceneDetectRequest(imageUrl))
            val data = response.data ?: return Result.failure(
                XtaiBizException("500", "翻拍识别返回 data 为空")
            )
            Result.success(data)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * 模糊识别
     * @param imageUrl 图片 URL
     * @return BlurDetectData 模糊识别数据（含 blur 值、isBlurred 是否模糊）
     */
    suspend fun blurDetect(imageUrl: String): Result<BlurDetectData> {
        val token = XtaiTokenManager.getValidToken().getOrElse { return Result.failure(it) }
        return try {
            val response = XtaiHttpClient.blurDetect(token, SceneDetectRequest(imageUrl))
            val data = response.data ?: return Result.failure(
                XtaiBizException("500", "模糊识别返回 data 为空")
            )
            // An unparsable blur string counts as 0.0, so it is not blurred while the threshold is
            // above zero. With threshold 50.0, "62.5" gives true and "49.9" gives false.
            val blurValue = data.blur.toDoubleOrNull() ?: 0.0
            val isBlurred = blurValue >=  BLUR_THRESHOLD
            // copy keeps the server fields and replaces only isBlur with the verdict computed
            // here.
            Result.success(data.copy(isBlur = isBlurred))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /** 检查当前 Token 是否有效 */
    fun isTokenValid(): Boolean = XtaiTokenManager.isTokenValid()

    // ── Mock 实现 ──────────────────────────────────────────

    private suspend fun mockSceneDetect(): Result<SceneDetectData> {
        delay(MOCK_DELAY_MS)
        // Roughly one call in five fails, after the 500 ms delay.
        if (Random.nextDouble() < 0.2) {
            return Result.failure(XtaiBizException("MOCK", "mock 场景识别失败"))
        }
        val (scene, sceneName) = mockScenes[Random.nextInt(mockScenes.size)]
        // Width is 1920, 2560 or 3200, and height is 1080, 1440 or 1800, each picked
        // independently.
        val w = 1920 + Random.nextInt(3) * 640
        val h = 1080 + Random.nextInt(3) * 360
        // Area falls in [0.5, 0.9). Location holds two random points, the first within 100 and the
        // second within 500 on each axis.
        return Result.success(
            SceneDetectData(
                imageInfo = ImageInfo(width = w, height = h),
                sceneInfos = listOf(
                    SceneInfo(
                        sceneCode = scene,
                        sceneName = sceneName,
                        area = 0.5 + Random.nextDouble() * 0.4,
                        location = listOf(
                            listOf(Random.nextDouble() * 100, Random.nextDouble() * 100),
                            listOf(Random.nextDouble() * 500, Random.nextDouble() * 500)
                        )
                    )
                )
            )
        )
    }

}
