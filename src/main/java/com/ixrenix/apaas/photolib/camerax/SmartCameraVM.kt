/*
 * Keeps the in-memory list of captured photos for the smart camera and pushes every change to an
 * optional view. A capture goes through handlePicture, which builds an ImageUri and watermark text
 * and hands the file to HandlePhotoService. On success the photo is appended, shown and submitted
 * to a SmartCameraProcessor, which reports back through onRecognized or onFailed. User edits,
 * retries and timeouts change the same list and then rebuild the tag bar from it. initVM must run
 * first because it sets params and creates the processor. destroy detaches the view and cancels
 * the job whose scope was handed to the processor.
 */
package com.ixrenix.apaas.photolib.camerax

import android.content.Context
import androidx.lifecycle.ViewModel
import com.ixrenix.apaas.lbs.location.LocationValue
import com.ixrenix.apaas.photolib.core.ImageUri
import com.ixrenix.apaas.photolib.util.WaterMarkDateFormatUtil
import com.ixrenix.apaas.photolib.util.WaterMarkHandler
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.utils.serviceTime
import com.ixrenix.apaas.widget.service.HandlePhotoService
import com.ixrenix.apaas.widget.view.photo.PhotoQuality
import java.io.File
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * SmartCamera ViewModel
 * 管理照片状态和场景识别，通过 ViewInterface 更新 UI
 */
class SmartCameraVM(
    private var viewInterface: SmartCameraViewInterface? = null
) : ViewModel(), SmartCameraVMInterface, ProcessCallbacks {

    /**
     * Set only by initVM; handlePicture, canTakeMore and the watermark builder read it, so calling
     * them before initVM throws.
     */
    lateinit var params: SmartCameraParams
        private set

    /**
     * Null until initVM, so submits and retries made earlier are skipped silently.
     */
    private var processor: SmartCameraProcessor? = null
    /**
     * A SupervisorJob keeps one failed child coroutine from cancelling the others in vmScope.
     */
    private val job = SupervisorJob()
    private val vmScope = CoroutineScope(Dispatchers.Main + job)

    /** 完整照片列表 */
    private val photoList = mutableListOf<SmartPhotoItem>()

    // ── VM Interface ──

    override fun initVM(params: SmartCameraParams) {
        this.params = params
        // Any value other than "0" turns a check on, including null.
        val sceneService = XtaiSceneRecognitionService(
            enableFakeCheck = params.fakecheck != "0",
            enableBlurCheck = params.blurcheck != "0",
        )
        processor = SmartCameraProcessor(
            scope = vmScope,
            sceneList = params.sceneList,
            storage = params.storage,
            aiService = sceneService,
        )
    }

    /**
     * Clearing the view turns later callbacks into no-ops, and cancelling the job stops coroutines
     * running in vmScope.
     */
    fun destroy() {
        viewInterface = null
        job.cancel()
    }

    // ── 拍照回调 ──

    override fun handlePicture(
        context: Context,
        fileDir: String,
        fileName: String,
        waterMarkBean: WaterMarkBean,
        locationValue: LocationValue?,
        bdLocationValue: Map<String, Any?>?
    ) {
        // The limit counts only photos already added, and a photo is added only after
        // HandlePhotoService succeeds.
        if (!canTakeMore()) return

        val localPathTemp = "$fileDir/$fileName"
        val imageUri = ImageUri().apply {
            this.localPath = localPathTemp
            // Creation time is stored as epoch milliseconds in text form.
            this.createtime = "${Date().time}"
            this.fileName = fileName
            this.locationValue = locationValue
            this.waterMark.waterMarkBean = waterMarkBean
        }

        // A compression value that cannot be parsed falls back to 4.
        val quality = PhotoQuality.match(
            SafeParser.safeToInt(params.compression, 4)
        )
        // The text is built now, at capture time, so its time stamp does not depend on how long
        // processing takes.
        val waterMarkText = buildWaterMarkText(waterMarkBean)

        HandlePhotoService.handlePhoto(
            imageUri,
            File(localPathTemp),
            context,
            object : WaterMarkHandler() {
                override fun makeWaterMark(): String = waterMarkText
            },
            "clear", "bottom", "attached",
            quality,
            false,
            false,
            false,
            object : HandlePhotoService.HandlePhotoInterface {
                // The order matters: the item must be in photoList before the tag bar is rebuilt,
                // and before the processor can call back with it.
                override fun onSuccess(imageUri: ImageUri) {
                    val item = SmartPhotoItem(imageUri = imageUri)
                    photoList.add(item)
                    viewInterface?.updatePhotoAdded(item)
                    updateSceneTags()
                    processor?.submit(item, this@SmartCameraVM)
                }

                override fun onFailed(e: Exception?) {
                    viewInterface?.showToast("图片处理失败")
                }
            }
        )
    }

    /**
     * 构建水印文本
     * 优先使用 watermark 参数，否则从 systemWatermark 组合
     */
    private fun buildWaterMarkText(bean: WaterMarkBean): String {
        // 优先使用直接传入的 watermark 参数
        val watermark = params.watermark
        // A non-empty watermark parameter wins outright; without systemWatermark the result is
        // empty.
        if (!watermark.isNullOrEmpty()) {
            return watermark
        }

        // 从 systemWatermark 参数组合水印
        val sw = params.systemWatermark ?: return ""
        val sb = StringBuilder()

        // 拍摄页面名称  用户名
        if (sw.pageName.isNotEmpty() || sw.userName.isNotEmpty()) {
            sb.append(sw.pageName)
            if (sw.pageName.isNotEmpty() && sw.userName.isNotEmpty()) {
                sb.append("  ")
            }
            sb.append(sw.userName)
        }

        // 时间
        if (sw.hasTime) {
            val date = serviceTime()
            val timestamp = date.time
            val dateString = WaterMarkDateFormatUtil.parseStamp2Date(timestamp, "yyyy-MM-dd HH:mm")
            // Because the cut starts at the space, time keeps a leading space, so a format of
            // "yyyy-MM-dd HH:mm" gives " HH:mm  yyyy-MM-dd" followed by the weekday.
            val time = dateString.substring(dateString.indexOf(" "), dateString.length)
            val ymd = dateString.substring(0, dateString.indexOf(" "))
            val newLineBreak = if (sb.isNotEmpty()) "\n" else ""
            val timeAndWeek = "$time  $ymd ${WaterMarkDateFormatUtil.getDayOfWeek(ymd)}"
            sb.append("$newLineBreak$timeAndWeek")
        }

        // 地址（取 waterMarkBean 的 address）
        if (sw.hasAddress) {
            val address = bean.address
            // An empty or null address adds nothing, not even a line break.
            if (!address.isNullOrEmpty()) {
                val newLineBreak = if (sb.isNotEmpty()) "\n" else ""
                sb.append("$newLineBreak${bean.address}")
            }
        }

        return sb.toString()
    }

    // ── 场景操作 ──

    override fun changeScene(photoId: String, newScene: SmartScene, source: SceneSource) {
        // An unknown id is ignored; any photo found becomes RECOGNIZED, whatever state it was in.
        val photo = photoList.find { it.id == photoId } ?: return
        photo.scene = newScene
        photo.source = source
        photo.state = PhotoState.RECOGNIZED
        viewInterface?.updatePhotoStateChanged(photo)
        updateSceneTags()
    }

    override fun markAsOther(photoId: String) {
        val photo = photoList.find { it.id == photoId } ?: return
        photo.state = PhotoState.OTHER
        photo.source = SceneSource.MANUAL
        // Clearing the scene keeps this photo out of the scene groups in getSceneTagList.
        photo.scene = null
        viewInterface?.updatePhotoStateChanged(photo)
        updateSceneTags()
    }

    override fun deletePhoto(photoId: String) {
        // The view is not sent a state change here; only the tag bar is rebuilt.
        photoList.removeAll { it.id == photoId }
        updateSceneTags()
    }

    override fun retryFailed() {
        // The failed items are gathered before retryAll so the view is refreshed for exactly those
        // photos, whatever state retryAll leaves them in.
        val failed = photoList.filter { it.state == PhotoState.FAILED }
        processor?.retryAll(photoList, this)
        failed.forEach { viewInterface?.updatePhotoStateChanged(it) }
        updateSceneTags()
    }

    /** 单张失败重试 */
    fun retrySingle(photoId: String) {
        // An unknown id still rebuilds the tag bar.
        val photo = photoList.find { it.id == photoId }
        if (photo != null) {
            processor?.retryOne(photo, this)
            viewInterface?.updatePhotoStateChanged(photo)
        }
        updateSceneTags()
    }

    // ── 查询 ──

    override fun confirmPics(): List<SmartPhotoItem> {
        return photoList.filter { it.state == PhotoState.RECOGNIZED }
    }

    /**
     * A copy is returned so callers cannot change the internal list.
     */
    override fun getPhotoList(): List<SmartPhotoItem> = photoList.toList()

    /**
     * Tags come in a fixed order: processing, failed, other, then one per scene in the order each
     * scene first appears. Each tag shows the last photo of its group, so scenes "X", "Y", "X"
     * give X with count 2, showing the third photo, and then Y with count 1.
     */
    override fun getSceneTagList(): List<SceneTag> {
        val tags = mutableListOf<SceneTag>()

        // 识别中
        val processing = photoList.filter { it.state == PhotoState.PROCESSING || it.state == PhotoState.QUEUED }
        if (processing.isNotEmpty()) {
            tags.add(SceneTag(TagType.PROCESSING, null, processing.size, processing.last().imageUri.localPath))
        }

        // 识别失败
        val failed = photoList.filter { it.state == PhotoState.FAILED }
        if (failed.isNotEmpty()) {
            tags.add(SceneTag(TagType.FAILED, null, failed.size, failed.last().imageUri.localPath))
        }

        // 其他
        val other = photoList.filter { it.state == PhotoState.OTHER }
        if (other.isNotEmpty()) {
            tags.add(SceneTag(TagType.OTHER, null, other.size, other.last().imageUri.localPath))
        }

        // 场景标签：按场景分组
        val recognized = photoList.filter { it.state == PhotoState.RECOGNIZED && it.scene != null }
        // Grouping is by scene name, so two scene objects with the same name share one tag, which
        // carries the first photo's scene.
        val grouped = recognized.groupBy { it.scene!!.name }
        grouped.forEach { (_, photos) ->
            tags.add(SceneTag(TagType.SCENE, photos.first().scene!!, photos.size, photos.last().imageUri.localPath))
        }

        return tags
    }

    override fun canTakeMore(): Boolean {
        // A non-numeric maxnumber falls back to 30; "5" allows five photos.
        return photoList.size < (params.maxnumber.toIntOrNull() ?: 30)
    }

    // ── ProcessCallbacks ──

    override fun onRecognized(item: SmartPhotoItem) {
        viewInterface?.updatePhotoStateChanged(item)
        updateSceneTags()
    }

    /**
     * The error text is not used; the item's state is whatever the processor set.
     */
    override fun onFailed(item: SmartPhotoItem, error: String) {
        viewInterface?.updatePhotoStateChanged(item)
        updateSceneTags()
    }

    // ── 内部 ──

    private fun updateSceneTags() {
        viewInterface?.updateSceneTagBar(getSceneTagList())
    }

    /** 获取已完成上传的图片数量（state=RECOGNIZED 且 uploadUrl 不为空） */
    fun getCompletedPhotoCount(): Int = photoList.count { it.state == PhotoState.RECOGNIZED && it.uploadUrl != null }

    /** 是否有未解决的状态（其他/识别中/失败） */
    fun anyOtherOrProcessing(): Boolean = photoList.any {
        // Every state here blocks completion; only RECOGNIZED photos are left out.
        it.state == PhotoState.OTHER || it.state == PhotoState.PROCESSING
            || it.state == PhotoState.QUEUED || it.state == PhotoState.FAILED
    }

    /** 是否有识别中的照片 */
    fun hasProcessing(): Boolean = photoList.any {
        it.state == PhotoState.PROCESSING || it.state == PhotoState.QUEUED
    }

    /** 识别超时：将所有识别中的照片标为失败 */
    fun timeoutProcessing() {
        // PROCESSING and QUEUED photos become FAILED, and the view and the tag bar are told.
        val processing = photoList.filter { it.state == PhotoState.PROCESSING || it.state == PhotoState.QUEUED }
        // Any earlier errorMessage is overwritten.
        processing.forEach {
            it.state = PhotoState.FAILED
            it.errorMessage = "识别超时"
            viewInterface?.updatePhotoStateChanged(it)
        }
        updateSceneTags()
    }
}
