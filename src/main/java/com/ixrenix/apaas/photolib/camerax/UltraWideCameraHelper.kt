/*
 * Looks for a separate rear ultra-wide camera at run time by comparing the shortest focal length
 * of each back-facing camera. Both finders call enumerateBackLenses, which gathers (id, minimum
 * focal mm) pairs through addBackLens, then compare the widest lens with the longest one against a
 * 0.8 ratio; the hidden-id finder also scans numeric ids missing from the public list.
 * probeCameraOpen tries to open a single id on the main looper and only logs the result, recording
 * probed ids in the shared openProbedIds set. The remaining functions answer small queries:
 * debuggable build, public id and error label.
 */
package com.ixrenix.apaas.photolib.camerax

import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.os.Handler
import android.os.Looper
import android.util.Log

/**
 * 超广角后置镜头的运行期探测辅助。
 *
 *  - [findUltraWideBackCameraId] 走 CameraManager 公开枚举（仅公开 id），按焦距比较判定独立超广角
 *  - [findHiddenUltraWideCandidateId] 额外扫描隐藏 id，给出超广角候选
 *  - [probeCameraOpen] 用 openCamera 实测某个 id 能否打开（仅做日志验证）
 */
object UltraWideCameraHelper {
    const val TAG = "UltraWideHelper"

    /** 防误杀：焦距比 < 该阈值才认定「辅镜明显更广 -> 确有独立超广角」 */
    private const val WIDE_FOCAL_RATIO_THRESHOLD = 0.8f

    /** 「隐藏 id 直连超广角」路线总开关；关闭时 [blindProbe] 只记录日志后忽略。 */
    const val ENABLE_HIDDEN_ID_DIRECT_ROUTE = false

    /** 隐藏 ID 扫描上限（扫描 [0, N] 中不在公开 id 列表里的 id） */
    private const val MAX_HIDDEN_PROBE_ID = 9

    /** 对隐藏 id openCamera 的探测超时（毫秒）。 */
    private const val PROBE_OPEN_TIMEOUT_MS = 2000L

    /** 已发起过 open 探测的 id，同一 id 只探测一次。 */
    private val openProbedIds = LinkedHashSet<String>()

    /**
     * 用 CameraManager 公开枚举查找是否存在独立的超广角后置（仅公开 id，无需反射）。
     * 判定独立超广角：所有 LENS_FACING_BACK 中最小焦距 < 最大焦距 * 阈值。
     * 返回该超广角 cameraId；无独立超广角 / 查询异常返回 null（按无超广角处理）。
     */
    fun findUltraWideBackCameraId(context: Context): String? {
        return try {
            val cm = context.getSystemService(Context.CAMERA_SERVICE) as? CameraManager ?: return null
            val (publicIds, backs) = enumerateBackLenses(cm, includeHidden = false)
            // The entry with the longest minimum focal length is treated as the main lens; an
            // empty list returns null here.
            val main = backs.maxByOrNull { it.second } ?: return null
            val wide = backs.minByOrNull { it.second } ?: return null
            // With a single back camera, main and wide are the same entry, so the id check rejects
            // it whatever the focal length.
            val hasUltraWide = wide.first != main.first && wide.second < main.second * WIDE_FOCAL_RATIO_THRESHOLD
            Log.d(
                TAG, "超广角探测(公开) publicIds=$publicIds main=${main.first}(${main.second}mm) " +
                    "wide=${wide.first}(${wide.second}mm) -> 认定=$hasUltraWide"
            )
            if (hasUltraWide) wide.first else null
        } catch (e: Exception) {
            Log.w(TAG, "超广角探测异常，按无独立超广角处理", e)
            null
        }
    }

    /**
     * 在公开 id 及扫描上限内的隐藏 id 中查找独立超广角后置，
     * 返回 (cameraId, 最小焦距mm)；无独立超广角 / 查询异常返回 null。
     * 与 [findUltraWideBackCameraId] 用同一套「最小焦距<最大焦距0.8x」判定。
     */
    fun findHiddenUltraWideCandidateId(context: Context): Pair<String, Float>? {
        return try {
            val cm = context.getSystemService(Context.CAMERA_SERVICE) as? CameraManager ?: return null
            val backs = enumerateBackLenses(cm, includeHidden = true).second
            val main = backs.maxByOrNull { it.second } ?: return null
            val wide = backs.minByOrNull { it.second } ?: return null
            val hasUltraWide = wide.first != main.first && wide.second < main.second * WIDE_FOCAL_RATIO_THRESHOLD
            Log.d(
                TAG, "超广角探测(含隐藏) backs=$backs main=${main.first}(${main.second}mm) " +
                    "wide=${wide.first}(${wide.second}mm) -> 候选=$hasUltraWide"
            )
            if (hasUltraWide) wide.first to wide.second else null
        } catch (e: Exception) {
            Log.w(TAG, "隐藏超广角探测异常", e)
            null
        }
    }

    /** 把单个 id 的后置最小焦距(mm)并入 backs（已存在去重）。 */
    private fun addBackLens(
        backs: MutableList<Pair<String, Float>>,
        cm: CameraManager,
        id: String
    ) {
        // Keeps each id at most once in backs, even if called twice for the same id.
        if (backs.any { it.first == id }) return
        val chars = cm.getCameraCharacteristics(id)
        // Front, external or unknown facing, including a missing value, leaves the id out.
        if (chars.get(CameraCharacteristics.LENS_FACING) != CameraCharacteristics.LENS_FACING_BACK) return
        val focals = chars.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS)
            ?.filter { it > 0f } ?: return
        focals.minOrNull()?.let { backs.add(id to it) }
    }

    /**
     * 枚举后置 LENS_FACING_BACK 相机。
     * @param includeHidden true 时额外扫描不在公开列表里的隐藏 id。
     * @return 第一项为公开 id 列表；第二项为后置集合 (cameraId, 最小焦距mm)。
     */
    private fun enumerateBackLenses(
        cm: CameraManager,
        includeHidden: Boolean
    ): Pair<List<String>, List<Pair<String, Float>>> {
        // Exceptions raised while querying public ids propagate to the callers' catch blocks,
        // which turn them into null.
        val publicIds = cm.cameraIdList.toList()
        val backs = mutableListOf<Pair<String, Float>>()
        val seen = publicIds.toMutableSet()
        publicIds.forEach { addBackLens(backs, cm, it) }
        if (includeHidden) {
            // 扫 [0, MAX_HIDDEN_PROBE_ID] 中不在公开列表里的 id，归类后置的纳入。
            for (i in 0..MAX_HIDDEN_PROBE_ID) {
                val id = i.toString()
                // Ids already in the public list were handled above and are not queried again.
                if (id in seen) continue
                try {
                    addBackLens(backs, cm, id)
                } catch (_: Exception) {
                    // 该 id 不存在/不可查，跳过
                }
            }
        }
        return publicIds to backs
    }

    /**
     * 用 CameraManager.openCamera(cameraId) 实测该 id 能否打开，onOpened 成功即立刻 close。
     * 同一 id 只探测一次；openCamera 抛异常时移除记录，允许再次探测。
     */
    fun probeCameraOpen(context: Context, cameraId: String) {
        // add returns false for an id already present, so repeated calls for the same id do
        // nothing.
        if (!openProbedIds.add(cameraId)) return
        val cm = context.getSystemService(Context.CAMERA_SERVICE) as? CameraManager ?: return
        // Callbacks run on the main thread through this handler, so the method returns before any
        // outcome is known.
        val handler = Handler(Looper.getMainLooper())
        Log.d(TAG, "超广角探测 openCamera($cameraId) 开始（隐藏 id 直开验证）")
        try {
            cm.openCamera(cameraId, object : CameraDevice.StateCallback() {
                override fun onOpened(device: CameraDevice) {
                    Log.d(
                        TAG, "超广角探测 openCamera($cameraId) 成功——HAL 对隐藏 id 放行，" +
                            "可走 Camera2 直连管线"
                    )
                    // Closing right away releases the camera so the probe does not keep it open.
                    device.close()
                }

                override fun onDisconnected(device: CameraDevice) {
                    Log.w(TAG, "超广角探测 openCamera($cameraId) 被断开(disconnected)")
                    device.close()
                }

                override fun onError(device: CameraDevice, error: Int) {
                    Log.w(TAG, "超广角探测 openCamera($cameraId) 失败 error=$error(${describeError(error)})")
                    device.close()
                }
            }, handler)
        } catch (e: Exception) {
            // Dropping the id when openCamera throws, for example without camera permission, lets
            // a later call try it again.
            openProbedIds.remove(cameraId)
            Log.w(TAG, "超广角探测 openCamera($cameraId) 抛异常：${e.javaClass.simpleName}: ${e.message}")
        }
    }

    /** 隐藏 id 盲开探测入口；直连路线总开关已关闭，当前只记录日志后忽略。 */
    fun blindProbe(context: Context) {
        Log.w(TAG, "盲开探测 忽略：隐藏 id 直连路线总开关已关闭")
    }

    /** 是否为 debug 包（ApplicationInfo.FLAG_DEBUGGABLE）。探测只在 debug 包触发。 */
    fun isDebuggable(context: android.content.Context): Boolean =
        context.applicationInfo.flags and android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE != 0

    /** cameraId 是否在 CameraManager 公开枚举的 id 列表中；查询异常返回 false。 */
    fun isPublicCameraId(context: android.content.Context, cameraId: String): Boolean = try {
        // A null service or null id list yields false through the == true check.
        val cm = context.getSystemService(Context.CAMERA_SERVICE) as? CameraManager
        cm?.cameraIdList?.contains(cameraId) == true
    } catch (e: Exception) {
        false
    }

    /**
     * Maps the error codes passed to onError to readable labels for the log lines; any other value
     * gets the unknown label.
     */
    internal fun describeError(error: Int): String = when (error) {
        4 -> "ERROR_CAMERA_DEVICE(相机设备异常)"
        1 -> "ERROR_CAMERA_IN_USE(被占用)"
        2 -> "ERROR_MAX_CAMERAS_IN_USE(达并发上限)"
        3 -> "ERROR_CAMERA_DISABLED(被设备策略禁用)"
        5 -> "ERROR_CAMERA_SERVICE(相机服务异常)"
        else -> "未知错误"
    }
}
