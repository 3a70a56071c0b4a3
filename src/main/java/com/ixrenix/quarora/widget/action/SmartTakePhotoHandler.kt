/*
 * Opens a smart camera for every writable photo scene on a form page, then sends the returned
 * photos back to the controls that declared those scenes. exceHandler scans the page's view models
 * into a ScanResult, which holds the scene list and the maps from scene to target key. It then
 * builds SmartCameraParams with either the fixed watermark or a system watermark, registers a
 * result listener and starts the camera. The AsyncActionResult it returns is notified on result or
 * on cancel. On result, distributePhotos groups the parsed photos by target key and findTarget
 * resolves each key to a view model; the ScanResult captured by the listener is the only state
 * shared between the scan and the distribution.
 */
package com.ixrenix.quarora.widget.action

import android.app.Activity

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixrenix.apaas.base.component.FormViewModel
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.base.component.vm.firstViewVM
import com.ixrenix.apaas.engine.bizuiengine.action.ActionResult
import com.ixrenix.apaas.engine.bizuiengine.action.AsyncActionResult
import com.ixrenix.apaas.engine.bizuiengine.action.actionhandler.ActionHandler
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.SmartTakePhotoBean
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.form.WaterMarkStore
import com.ixrenix.apaas.photolib.OnSmartCameraResultListener
import com.ixrenix.apaas.photolib.QuaroraPhotoService
import com.ixrenix.apaas.photolib.camerax.ScenePhotoResult
import com.ixrenix.apaas.photolib.camerax.SmartCameraParams
import com.ixrenix.apaas.photolib.camerax.SmartScene
import com.ixrenix.apaas.photolib.camerax.SystemWatermarkConfig
import com.ixrenix.apaas.photolib.camerax.toJson
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.vm.viewmodel.FormArrayMiddlewareViewModel
import com.ixrenix.apaas.vm.viewmodel.FormPhotoGroupItemViewModel
import com.ixrenix.apaas.vm.viewmodel.FormPhotoGroupViewModel
import com.ixrenix.apaas.vm.viewmodel.FormPhotoViewModel

import kotlin.Pair

import org.json.JSONException

/**
 * 智能拍照统一 Action
 *
 * 支持三种场景：
 * - 独立照片控件（FormPhotoViewModel）
 * - 照片组容器控件（FormPhotoGroupViewModel，含子列表单行）
 * - 混合场景（页面同时含独立控件和照片组，合并展示后自动分发）
 *
 * 核心职责：
 * 1. 收集场景列表，构建 SmartCameraParams 并序列化
 * 2. 解析 watermark 表达式（fly:/le: 前缀实时求值）
 * 3. 启动智能相机
 * 4. onResult 后按场景分组照片，分发到对应控件
 *    - 独立照片控件：直接追加
 *    - 照片组容器：交由容器分发
 */
class SmartTakePhotoHandler : ActionHandler() {

    /**
     * Locates the sub-list row that owns a row-suffixed key; rowIndex is an index into
     * listVM.rowVMs and is looked up again at distribution time, so the row may have changed or
     * gone by then.
     */
    data class ListRowTarget(
        val listVM: FormArrayMiddlewareViewModel,
        val rowIndex: Int
    )

    /**
     * sceneList is what the camera shows, with no (code, name) pair repeated; controlMap keeps the
     * first key seen per scene code, controlMapByName the key for each exact pair, and
     * listRowTargets holds entries only for keys created from sub-list rows.
     */
    data class ScanResult(
        val sceneList: List<SmartScene>,
        val controlMap: Map<String, String>,
        val controlMapByName: Map<Pair<String, String>, String> = emptyMap(),
        val listRowTargets: Map<String, ListRowTarget> = emptyMap()
    )

    /**
     * Used only to parse the camera's result JSON.
     */
    private val gson = Gson()

    @Throws(JSONException::class)
    override fun exceHandler(
        activity: Activity,
        formPage: FormPage2,
        eventContext: EventContext,
        actionBean: ActionBean
    ): ActionResult {
        /**
         * The cast throws ClassCastException if any other bean type is passed in.
         */
        val bean = actionBean as SmartTakePhotoBean

        val scanResult = scanPhotoControls(formPage)
        /**
         * With no scenes, the camera is not opened and the bean's handler event is not run.
         */
        if (scanResult.sceneList.isEmpty()) {
            return ActionResult(ActionResult.Type.YES)
        }

        val resolvedWatermark = evaluateWatermark(formPage, bean.watermark)
        // 固定水印优先级高于系统水印，仅在未配置固定水印时注入页名和用户名
        val systemWatermark = if (resolvedWatermark.isEmpty()) buildSystemWatermark(formPage) else null
        /**
         * True only when there is no fixed watermark and WaterMarkStore returned a config.
         */
        val needPageWatermark = resolvedWatermark.isEmpty() && systemWatermark != null

        val params = SmartCameraParams(
            sceneList = scanResult.sceneList,
            compression = bean.compression,
            maxnumber = bean.maxnumber,
            watermark = resolvedWatermark,
            systemWatermark = systemWatermark,
            storage = bean.storage,
            blurcheck = bean.blurcheck,
            lightcheck = bean.lightcheck,
            fakecheck = bean.fakecheck,
            adjustablescene = bean.adjustablescene,
            allowfocaladjust = bean.allowfocaladjust,
            title = formPage.title,
            showWatermarkPreview = needPageWatermark
        )
        /**
         * The camera service receives the parameters only as this JSON string.
         */
        val paramsJson = params.toJson()

        /**
         * Returned before the camera finishes; the caller stays blocked until nofityResult is
         * called from the listener.
         */
        val asyncActionResult = AsyncActionResult()

        /**
         * The listener is registered before the camera starts, so it is in place before any result
         * can arrive; it captures scanResult, so photos are routed with the maps built by this
         * scan.
         */
        QuaroraPhotoService.registerSmartCameraListener(object : OnSmartCameraResultListener {
            override fun onResult(photosJson: String) {
                distributePhotos(scanResult, photosJson, formPage)
                // 照片分发结束，通知阻塞函数恢复，再执行 Action callback 绑定
                asyncActionResult.nofityResult(true)
                // Runs only after a real result, after the notify; cancelling skips both the photo
                // distribution and the handler event.
                executeHandlerEvent(bean, formPage)
            }

            override fun onCancelled() {
                // Cancelling also reports true, so the action chain continues as it does on
                // success.
                asyncActionResult.nofityResult(true)
            }
        })

        QuaroraPhotoService.startSmartCamera(activity, paramsJson)

        return asyncActionResult
    }

    /**
     * 遍历页面 ViewModel，收集所有可拍照的场景信息。
     *
     * 处理三种场景：
     * - 独立照片控件：isHidden / isReadonly 跳过
     * - 照片组单项（FormPhotoGroupItemViewModel）：由父容器统一处理，直接跳过，避免父子重复
     * - 照片组容器（FormPhotoGroupViewModel）：收集单项中所有可写照片子控件的场景，
     *   并将场景映射到父容器 code
     * 子列表（FormArrayMiddlewareViewModel）：遍历每行子控件，
     *   独立照片控件与照片组容器均按行收集，同时记录 controlMap/listRowTargets。
     */
    private fun scanPhotoControls(formPage: FormPage2): ScanResult {
        // Camera scenes in the order the view models are visited.
        val sceneList = mutableListOf<SmartScene>()
        val controlMap = LinkedHashMap<String, String>()      // sceneCode -> controlCode（兜底）
        val controlMapByName = LinkedHashMap<Pair<String, String>, String>()  // (sceneCode, sceneName) -> controlCode
        // 按 (sceneCode, sceneName) 去重，防止同一场景在多个容器中重复出现在摄像头 UI 中
        val usedScenes = mutableSetOf<Pair<String, String>>()
        // Filled only for keys from sub-list rows; findTarget uses it to tell row keys from plain
        // control codes.
        val listRowTargets = LinkedHashMap<String, ListRowTarget>()

        // Visiting order decides ownership: when two controls declare the same (code, name) scene,
        // the first one visited gets it and the later one is skipped through usedScenes.
        for (vm in formPage.uiSet.allViewModels.asList()) {
            when {
                vm is FormArrayMiddlewareViewModel -> {
                    scanListRows(vm, sceneList, controlMap, controlMapByName, usedScenes, listRowTargets)
                }
                vm is FormPhotoGroupViewModel -> {
                    scanGroupContainer(vm, sceneList, controlMap, controlMapByName, usedScenes)
                }
                vm is FormPhotoGroupItemViewModel -> {
                    // 由父容器统一遍历，跳过避免重复
                }
                vm is FormPhotoViewModel -> {
                    // continue here skips to the next view model in the for loop, not just out of
                    // the when.
                    if (vm.isReadonly || vm.isHidden) continue
                    val scenes = vm.getScenes() ?: continue
                    for (scene in scenes) {
                        val sceneCode = scene.code.toString()
                        val sceneName = scene.name.toString()
                        if (sceneCode.isEmpty()) continue
                        val key = sceneCode to sceneName
                        // Example: if controls p1 and p2 both declare ("A", "Front"), only p1 gets
                        // the scene, and p2 receives no photos for it.
                        if (usedScenes.contains(key)) continue
                        usedScenes.add(key)
                        sceneList.add(SmartScene(code = sceneCode, name = sceneName))
                        // putIfAbsent keeps the first key per code: with ("A","Front") on p1 and
                        // ("A","Back") on p2, controlMap["A"] stays p1 while controlMapByName
                        // holds both pairs.
                        controlMap.putIfAbsent(sceneCode, vm.code)
                        controlMapByName[key] = vm.code
                    }
                }
            }
        }
        return ScanResult(sceneList, controlMap, controlMapByName, listRowTargets)
    }

    /**
     * 遍历照片组容器，收集单项中所有可写照片子控件的场景，
     * 并将场景映射到父容器的 key。
     *
     * [rowIndex] 为 -1 表示单行模式（key 直接用父容器 code）；
     * 大于等于 0 表示子列表行模式（key 用 "${parentCode}_${rowIndex}"）。
     * 子列表模式下额外将 [listRowTargets] 填入，记录 key -> (listVM, rowIndex)，供分发时定位行 VM。
     */
    private fun scanGroupContainer(
        groupVM: FormPhotoGroupViewModel,
        sceneList: MutableList<SmartScene>,
        controlMap: MutableMap<String, String>,
        controlMapByName: MutableMap<Pair<String, String>, String>,
        usedScenes: MutableSet<Pair<String, String>>,
        listVM: FormArrayMiddlewareViewModel? = null,
        rowIndex: Int = -1,
        listRowTargets: MutableMap<String, ListRowTarget>? = null
    ) {
        // A hidden or read-only group is skipped as a whole, including every item under it.
        if (groupVM.isReadonly || groupVM.isHidden) return
        val groupCode = groupVM.code
        // Example: group "g1" in row 2 gives key "g1_2"; at top level (rowIndex -1) the key is
        // just "g1".
        val rowKey = if (rowIndex >= 0) "${groupCode}_$rowIndex" else groupCode
        for (itemVMs in groupVM.getGroupsItemViewModels()) {
            for (subVM in itemVMs) {
                if (subVM.isReadonly || subVM.isHidden) continue
                val scenes = subVM.getScenes() ?: continue
                for (scene in scenes) {
                    val sceneCode = scene.code.toString()
                    val sceneName = scene.name.toString()
                    if (sceneCode.isEmpty()) continue
                    val key = sceneCode to sceneName
                    if (usedScenes.contains(key)) continue
                    usedScenes.add(key)
                    sceneList.add(SmartScene(code = sceneCode, name = sceneName))
                    // The scene maps to the container's key, not to the sub-control's code, so the
                    // container itself later splits the photos by scene.
                    controlMap.putIfAbsent(sceneCode, rowKey)
                    controlMapByName[key] = rowKey
                    // Set only in row mode, where both listVM and listRowTargets are passed in.
                    if (listVM != null && listRowTargets != null) {
                        listRowTargets[rowKey] = ListRowTarget(listVM, rowIndex)
                    }
                }
            }
        }
    }

    /**
     * 遍历子列表的前 10 行，按行收集照片控件的场景信息。
     * - 独立照片控件（FormPhotoViewModel）：收集场景，key 用 "${code}_${rowIndex}"
     * - 照片组容器（FormPhotoGroupViewModel）：遍历其下照片控件收集场景，key 同样用 "${code}_${rowIndex}"
     * - 照片组单项（FormPhotoGroupItemViewModel）：由上方容器统一处理，跳过
     * 同时将 key → (listVM, rowIndex) 填入 listRowTargets，供分发时定位行 VM。
     */
    private fun scanListRows(
        listVM: FormArrayMiddlewareViewModel,
        sceneList: MutableList<SmartScene>,
        controlMap: MutableMap<String, String>,
        controlMapByName: MutableMap<Pair<String, String>, String>,
        usedScenes: MutableSet<Pair<String, String>>,
        listRowTargets: MutableMap<String, ListRowTarget>
    ) {
        val rowVMs = listVM.rowVMs
        // Only the first 10 rows are scanned: with 15 rows, rows 0 to 9 are offered and scenes on
        // rows 10 to 14 never reach the camera.
        val maxRows = minOf(rowVMs.size, 10)
        for (rowIndex in 0 until maxRows) {
            val containerRowVM = rowVMs[rowIndex]
            for (subVM in containerRowVM.getSubVMs()) {
                when {
                    subVM is FormPhotoGroupViewModel -> {
                        scanGroupContainer(subVM, sceneList, controlMap, controlMapByName, usedScenes, listVM, rowIndex, listRowTargets)
                    }
                    subVM is FormPhotoGroupItemViewModel -> {
                        // 由上方容器统一处理，跳过
                    }
                    subVM is FormPhotoViewModel -> {
                        if (subVM.isReadonly || subVM.isHidden) continue
                        val scenes = subVM.getScenes() ?: continue
                        // Example: control "p1" in row 0 gives key "p1_0", which findTarget later
                        // turns back into "p1".
                        val key = "${subVM.code}_$rowIndex"
                        for (scene in scenes) {
                            val sceneCode = scene.code.toString()
                            val sceneName = scene.name.toString()
                            if (sceneCode.isEmpty()) continue
                            val nameKey = sceneCode to sceneName
                            if (usedScenes.contains(nameKey)) continue
                            usedScenes.add(nameKey)
                            sceneList.add(SmartScene(code = sceneCode, name = sceneName))
                            controlMap.putIfAbsent(sceneCode, key)
                            controlMapByName[nameKey] = key
                            // Written once for each scene that is added, always with the same
                            // value for this key.
                            listRowTargets[key] = ListRowTarget(listVM, rowIndex)
                        }
                    }
                }
            }
        }
    }

    /**
     * onResult 后按场景分组照片，分发到对应控件。
     *
     * - 独立照片控件：直接调用 appendPhotosWithScene 追加拍照结果
     * - 照片组容器：调用 distributeSmartScenePhotos 交由容器分发
     */
    private fun distributePhotos(scanResult: ScanResult, photosJson: String, formPage: FormPage2) {
        // Malformed or empty JSON gives no results, so no control is changed.
        val results = parseScenePhotoResults(photosJson)
        if (results.isEmpty()) return

        val targetMap = LinkedHashMap<String, MutableList<FormPhotoViewModel.PhotoSceneInfo>>()
        for (result in results) {
            // 优先按 (sceneCode, sceneName) 精确定位控件
            // 兜底：若未命中，按 sceneCode 单维回退
            val controlCode = scanResult.controlMapByName[result.sceneCode to result.sceneName]
                ?: scanResult.controlMap[result.sceneCode]
                ?: continue
            // Results whose scene matches neither map are dropped by the continue above; the rest
            // are grouped per key, in the order each key is first seen.
            targetMap.getOrPut(controlCode) { mutableListOf() }
                .add(FormPhotoViewModel.PhotoSceneInfo(
                    imageUri = result.imageUri,
                    sceneCode = result.sceneCode,
                    sceneName = result.sceneName,
                    sceneSource = result.sceneSource,
                    isFake = result.isFake,
                    enableFakeCheck = result.enableFakeCheck,
                    fakeError = result.fakeError,
                    isBlur = result.isBlur,
                    enableBlurCheck = result.enableBlurCheck,
                    blurError = result.blurError
                ))
        }

        for ((controlCode, photos) in targetMap) {
            // Keys that resolve to null or to another view model type are ignored without notice.
            val vm = findTarget(scanResult, controlCode, formPage)
            if (vm is FormPhotoGroupViewModel) {
                vm.distributeSmartScenePhotos(photos)
            } else if (vm is FormPhotoViewModel) {
                vm.appendPhotosWithScene(photos)
            }
        }
    }

    /**
     * 根据分发映射的控件 code 解析目标 VM。
     *
     * - 普通控件：通过字段层级树定位
     * - 子列表行控件：通过 [scanResult.listRowTargets] 定位行 VM，
     *   再以 key 末尾 "_" 之前的部分作为控件 code 查找
     */
    private fun findTarget(
        scanResult: ScanResult,
        controlCode: String,
        formPage: FormPage2
    ): FormViewModel? {
        // A hit here means the key carries a row suffix added during the scan.
        val listRowTarget = scanResult.listRowTargets[controlCode]
        if (listRowTarget != null) {
            val rowVMs = listRowTarget.listVM.rowVMs
            // If the row was removed after the scan, the photos for this key are dropped.
            val currentRowVM = rowVMs.getOrNull(listRowTarget.rowIndex) ?: return null
            // Only the last underscore is stripped, so a code that itself holds underscores stays
            // whole: "photo_a_3" gives "photo_a".
            val groupCode = controlCode.substringBeforeLast("_")
            val subVM = currentRowVM.firstVMByCode(groupCode)
            return subVM as? FormViewModel
        }
        // Top-level keys are plain control codes, looked up in the page's data view model store.
        val treeNode = firstViewVM(formPage.dataVMSet.unsafeStore, controlCode)
        return treeNode as? FormViewModel
    }

    private fun parseScenePhotoResults(json: String): List<ScenePhotoResult> {
        return try {
            val type = object : TypeToken<List<ScenePhotoResult>>() {}.type
            // Any exception yields an empty list, and a null parse result is also turned into an
            // empty list.
            gson.fromJson(json, type) ?: emptyList()
        } catch (e: Exception) {
            e.printStackTrace()
            emptyList()
        }
    }

    private fun executeHandlerEvent(bean: SmartTakePhotoBean, formPage: FormPage2) {
        val handlerId = bean.handler
        // With no handler configured, nothing runs after distribution.
        if (handlerId.isNullOrEmpty()) return

        // A new EventContext holding only the handler ID, not the context passed to exceHandler.
        val eventContext = EventContext()
        eventContext.setHandlerID(handlerId)
        formPage.executeEvent(eventContext, null)
    }

    /**
     * 构建系统水印配置。
     * 从 WaterMarkStore 获取水印配置，补充动态数据（页名、用户名）。
     * 若无水印配置，返回 null。
     */
    private fun buildSystemWatermark(formPage: FormPage2): SystemWatermarkConfig? {
        // A null config gives no system watermark, which also turns off showWatermarkPreview.
        val config = WaterMarkStore.waterMarkConfig ?: return null
        // Turned-off flags and a missing account both give empty strings rather than null.
        return SystemWatermarkConfig(
            pageName = if (config.needPageName) formPage.title else "",
            userName = if (config.needUserName) UserInfo.accountInfo?.userInfoName ?: "" else "",
            hasTime = config.needTime,
            hasAddress = config.needAddress
        )
    }

    private fun evaluateWatermark(formPage: FormPage2, watermark: String?): String {
        if (watermark.isNullOrEmpty()) return ""
        return when {
            // Only "fly:" and "le:" values are evaluated; if there is no root view model or the
            // evaluation returns null, the raw expression text itself becomes the watermark.
            watermark.startsWith("fly:") || watermark.startsWith("le:") -> {
                val exp = formPage.uiSet.rootViewModel
                exp?.parseLogicExpressionNoException(watermark) ?: watermark
            }
            else -> watermark
        }
    }
}
