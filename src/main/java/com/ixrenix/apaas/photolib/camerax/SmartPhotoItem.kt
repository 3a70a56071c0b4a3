package com.ixrenix.apaas.photolib.camerax

import com.ixrenix.apaas.photolib.core.ImageUri
import java.util.UUID

/**
 * 智能照片对象
 *
 * 用于表示单张照片的信息，包括：
 * - 基础信息：唯一标识、图片 URI
 * - 场景信息：智能场景、场景来源、AI 场景名称
 * - 处理状态与结果：处理状态、上传 URL、错误信息
 * - 防伪检测与虚化检测的开关和结果
 *
 * @property id 照片唯一标识符，默认为随机 UUID
 * @property imageUri 图片的 URI
 * @property scene 智能场景对象，默认为 null
 * @property state 照片处理状态，默认为 [PhotoState.QUEUED]
 * @property source 场景来源，默认为 [SceneSource.AI]
 * @property uploadUrl 上传后的远程 URL，默认为 null
 * @property errorMessage 错误信息，默认为 null
 * @property aiSceneName AI 识别到的场景名称，默认为 null
 * @property isFake 防伪检测结果，null 表示尚无结果
 * @property enableFakeCheck 是否启用防伪检测，默认为 false
 * @property fakeError 防伪检测错误信息
 * @property isBlur 虚化检测结果，null 表示尚无结果
 * @property enableBlurCheck 是否启用虚化检测，默认为 false
 * @property blurError 虚化检测错误信息
 */
data class SmartPhotoItem(
    val id: String = UUID.randomUUID().toString(),
    val imageUri: ImageUri,
    var scene: SmartScene? = null,
    var state: PhotoState = PhotoState.QUEUED,
    var source: SceneSource = SceneSource.AI,
    var uploadUrl: String? = null,
    var errorMessage: String? = null,
    var aiSceneName: String? = null,
    var isFake: Boolean? = null,
    var enableFakeCheck: Boolean = false,
    var fakeError: String? = null,
    var isBlur: Boolean? = null,
    var enableBlurCheck: Boolean = false,
    var blurError: String? = null,
)
