package com.ixrenix.apaas.photolib.camerax

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.net.Uri
import android.os.Environment
import android.text.TextUtils
import android.util.Log
import android.view.Surface
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ZoomState
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.ixrenix.apaas.lbs.LbsOption
import com.ixrenix.apaas.lbs.QuaroraLBSService
import com.ixrenix.apaas.lbs.listener.OnLocationResultListener
import com.ixrenix.apaas.lbs.location.LocErrorDesc
import com.ixrenix.apaas.lbs.location.LocationValue
import com.ixrenix.apaas.lbs.log.AMapLocationLog
import com.ixrenix.apaas.lbs.log.LocationProbe
import com.ixrenix.apaas.photolib.core.ImageUri
import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.utils.FileUtil
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.service.HandlePhotoService
import com.ixrenix.apaas.widget.util.TipsDialog
import com.ixrenix.apaas.widget.view.photo.PhotoQuality
import java.io.File
import java.util.UUID
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class GroupCameraActivity : BaseCameraActivity(), CameraXViewInterface {

    private var addressText: TextView? = null //位置信息地址文本

    /**
     * 定位兜底超时任务。
     *
     * 兜底策略：
     * 1. 每次真正发起定位时启动新兜底协程，延迟 30 秒；
     * 2. 30 秒内收到任意一次定位终态回调（onLocationResult / onLbsFailedWithDetail）
     *    → 立即取消兜底协程；
     * 3. 30 秒仍未收到终态回调 → 强制重置 isLocationDoing=false，
     *    上报兜底探针【LocationProbe】，打点排查。
     */
    private var locationTimeoutJob: Job? = null

    /** 兜底超时时长：ms */
    private val LOCATION_DEFAULT_TIMEOUT_MS = 30_000L

    private var zoomGearController: ZoomGearController? = null
    private var currentSlotIndex = 0

    //每次点击完成之后都把返回的集合放到本地
    private val viewDataList: MutableList<CameraConsecutiveImage> =
        ArrayList<CameraConsecutiveImage>()

    //把拍摄的图片都缓存到本地去,用于循环获取data数据
    private var tempFileList: MutableList<ImageUri> = ArrayList<ImageUri>()

    //********************************水印数据**********************************************
    private var waterMarkOption = CameraXWaterMarkOption()//水印参数

    private lateinit var captureBen: ImageButton //拍照按钮（多处使用）

    //定位额外数据
    private var bdLocationValue: Map<String, Any>? = null

    //保存相册的图片对应的槽位索引
    private val tempFileSlotIndexes: MutableList<Int> = ArrayList()

    /**
     * 关键字：请求定位信息
     */
    private fun requestLocation() {
        // Only one request runs at a time; later calls are dropped until a final callback or the
        // timeout job resets isLocationDoing. Without this reset, every later request would be
        // silently ignored.
        if (isLocationDoing) return
        isLocationDoing = true
        // 【兜底核心】发起真定位时立即启动30秒超时保护，防止SDK无回调卡死
        startLocationTimeout()
        QuaroraLBSService.doLocation(
            this@GroupCameraActivity,
            LbsOption(lbsType).setScene("GroupCameraActivity"),
            object : OnLocationResultListener {
                //定位成功时 执行
                override fun onLocationResult(location: LocationValue?) {
                    // The flag is cleared before cancelling the timeout, so a timeout coroutine
                    // that already woke sees no running location and does nothing.
                    isLocationDoing = false
                    // ✅ 正常回调到达，取消兜底超时保护
                    cancelLocationTimeout()

                    locationValue = location
                    addressText?.text =
                        if (location?.address.isNullOrBlank()) translate("定位失败") else location?.address
                    // The capture button is made clickable only when a non-blank address arrives;
                    // the failure paths never enable it.
                    if (!location?.address.isNullOrBlank()) captureBen.isClickable = true
                }

                //额外数据
                override fun extraResult(LocationNativeValuePut: Map<String, Any>) {
                    if (waterMarkOption.forceLbs) {
                        bdLocationValue = LocationNativeValuePut
                    }
                }

                //定位开始
                override fun onLocationStart() {
                    if (waterMarkOption.needLbsInfo) {
                        // This exact untranslated string is what the timeout job compares against;
                        // change both together.
                        addressText?.text = "正在获取定位信息，请稍候..."
                    }
                }

                //地址校准中
                override fun onLocationScan(isScaning: Boolean) {
                    Toast.makeText(
                        this@GroupCameraActivity,
                        translate("正在校准地址，请稍候..."),
                        Toast.LENGTH_SHORT
                    ).show()
                }

                //定位失败时 执行
                override fun onLbsFailedWithDetail(reason: LocErrorDesc?, errorCode: String?) {
                    isLocationDoing = false
                    // ✅ 正常回调到达，取消兜底超时保护
                    cancelLocationTimeout()
                    // 读取本地位置缓存
                    val cacheLocValue = QuaroraLBSService.getLocationCache(
                        this@GroupCameraActivity,
                        LbsOption()
                    )
                    // Every other case takes the else branch and replaces locationValue with the
                    // cached value.
                    if (reason == LocErrorDesc.PERMISSSION_DENIED || cacheLocValue.exception.isNullOrBlank() || (cacheLocValue.longitude == 0.0 && cacheLocValue.latitude == 0.0)) {
                        // An address already shown from an earlier fix is kept; a later failure
                        // does not overwrite it.
                        if (locationValue != null && !locationValue!!.address.isNullOrBlank()) {
                            Log.d(
                                "GroupCameraActivity_L",
                                """requestLocation ->  onLbsFailedWithDetail (定位信息不为空 并且 中文地址不为空)"""
                            )
                            return
                        }
                        Log.d(
                            "GroupCameraActivity_L", """定位失败，错误码：$errorCode"""
                        )
                        if (locationValue != null) {
                            if (locationValue!!.address.isNullOrBlank()) {
                                addressText?.text = translate("定位失败")
                                return
                            }
                        }
                        // The error code itself becomes the address text, with "!" changed to "。".
                        // A null errorCode leaves the field empty.
                        addressText?.text = if (errorCode?.contains("!") == true) {
                            errorCode.replace("!", "。")
                        } else {
                            errorCode
                        }
                    } else {
                        locationValue = cacheLocValue
                        val address = locationValue?.address
                        addressText?.text =
                            if (address.isNullOrBlank()) translate("定位失败") else locationValue?.address
                        if (!address.isNullOrBlank()) captureBen.isClickable = true
                    }
                }
            })
    }

    /**
     * 【自定义兜底】启动30秒超时保护
     * 时序：发起定位即开始计时 → 30s内未收到任何定位终态回调 → 强制解锁
     */
    private fun startLocationTimeout() {
        // 先取消上一轮未完成兜底任务，同一时间只保留本轮计时
        cancelLocationTimeout()
        // The job runs in lifecycleScope, so it is also cancelled when the activity is destroyed.
        // The later isDestroy check covers the window between the delay ending and the check.
        locationTimeoutJob = lifecycleScope.launch {
            delay(LOCATION_DEFAULT_TIMEOUT_MS)
            // 页面已销毁直接终止
            if (isDestroy(this@GroupCameraActivity)) return@launch
            // 仅定位仍在进行中才兜底
            if (!isLocationDoing) return@launch
            Log.w(
                "GroupCameraActivity_L",
                """requestLocation-> 超时兜底触发：${LOCATION_DEFAULT_TIMEOUT_MS}ms 内未收到定位终态回调，强制置为失败"""
            )
            // 强制重置定位标记，解开死锁
            isLocationDoing = false
            // 友好提示：若仍为加载文案，替换为“定位失败”
            val currTip = addressText?.text?.toString().orEmpty()
            // Only loading texts are replaced, so a result or error already shown by a callback
            // stays. The first literal must match the untranslated text set in onLocationStart
            // exactly, or the timeout will not replace it.
            if (currTip == "正在获取定位信息，请稍候..." || currTip == "地址获取中，请稍后......") {
                addressText?.text = translate("定位失败")
            }
            // 上报兜底超时事件
            FlyEye.sendProbeAsync {
                LocationProbe(
                    AMapLocationLog(
                        "", "", null, "LOCATION_TIMEOUT",
                        locationType = "LOCATION_TIMEOUT",
                        scene = "GroupCameraActivity"
                    )
                )
            }
        }
    }

    /**
     * 取消兜底超时任务：收到定位终态回调（成功/失败）时立即执行
     */
    private fun cancelLocationTimeout() {
        locationTimeoutJob?.cancel()
        locationTimeoutJob = null
    }

    /**
     * 校正并旋转位图 此处是直接旋转位图
     */
    private fun rotateAndCorrectBitmap(
        bitmap: Bitmap, rotationDegrees: Int, isFrontCamera: Boolean
    ): Bitmap {
        val matrix = Matrix()
        // A device rotation of 90 maps to 0° and 270 maps to 180°. Any other rotation uses the
        // rotationDegrees passed in, e.g. 90 for a portrait frame.
        val rotation = if (currentRotation == Surface.ROTATION_90) {
            0f
        } else {
            if (currentRotation == Surface.ROTATION_270) {
                180f
            } else {
                rotationDegrees.toFloat()
            }
        }
        // 1. 应用总旋转角度
        matrix.postRotate(rotation)
        // 2. 如果是前置摄像头，进行水平镜像翻转
        if (isFrontCamera) {
            // 水平方向上翻转 (-1, 1)
            matrix.postScale(-1f, 1f)
        }
        val targetBitmap = Bitmap.createBitmap(
            bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true
        )
        // 回收原始（未校正）位图，因为已经不再使用了
        if (targetBitmap != bitmap) bitmap.recycle()
        // 返回最终校正后的位图
        return targetBitmap
    }

    /**
     * 关键字：弹窗确认后保存选中的图片
     *
     * @param pos 图片下标
     */
    private fun saveAlbumDialog(pos: Int) {
        val dialog = AlertDialog.Builder(this@GroupCameraActivity).setMessage("保存图片到本地相册")
            .setPositiveButton("确定") { _, _ -> saveAlbum(pos) }
            .setNegativeButton("取消", null).create()
        // The dialog is shown only while the activity is alive, to avoid showing a window for a
        // finishing activity.
        if (!isFinishing && !isDestroyed) {
            dialog.show()
        }
    }

    /**
     * pos indexes tempFileList, and tempFileSlotIndexes runs parallel to it to map each photo to
     * its slot in viewDataList. When no slot is recorded for pos, the current slot is used.
     */
    private fun saveAlbum(pos: Int, isAutoSave: Boolean = false) {
        val result = tempFileList[pos]
        val albumDirPath = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DCIM
        ).absolutePath + File.separator + "quarora"
        val dstPath = albumDirPath + File.separator + UUID.randomUUID() + ".jpg"
        // "blended" photos already carry the composited watermark and are copied byte for byte.
        // All other photos are processed into dstFile by HandlePhotoService.
        if (result.waterMark.waterMarkComposite == "blended") {
            FileUtil.copy(result.localPath, dstPath)
            if (!isAutoSave) TipsDialog.openTips(
                this@GroupCameraActivity, "提示", "图片保存成功", "确定", "", true, (false), null
            )
        } else {
            val dstFile = File(dstPath)
            // The target file is created before processing writes into it.
            if (!dstFile.exists()) dstFile.createNewFile()
            val slot = tempFileSlotIndexes.getOrNull(pos) ?: currentSlotIndex
            val originalViewData = viewDataList[slot]
            val compressStr = originalViewData.compress
            // An empty compress value falls back to Compress_2, and a value that cannot be parsed
            // is treated as 2.
            var compressConfig = if (TextUtils.isEmpty(compressStr)) PhotoQuality.Compress_2 else PhotoQuality.match(
                SafeParser.safeToInt(compressStr, 2)
            )
            HandlePhotoService.handlePhotoAttached(
                this@GroupCameraActivity,
                result,
                dstFile,
                false,
                compressConfig,
                object : HandlePhotoService.HandlePhotoInterface {
                    override fun onCompleted(imageUri: ImageUri, file: File?): ImageUri? {
                        imageUri.localPath = file!!.absolutePath
                        Log.d(
                            this@GroupCameraActivity::class.java.getSimpleName(), "handlePhotoFinished"
                        )
                        if (!isAutoSave) TipsDialog.openTips(
                            this@GroupCameraActivity,
                            "提示",
                            "图片保存成功",
                            "确定",
                            "",
                            true, false, null
                        )
                        return imageUri
                    }

                    override fun onFinished(isLump: Boolean, index: Int?) {
                    }

                    override fun onBlurChecked(
                        isLump: Boolean,
                        blurLevel: String,
                        imagePath: String?,
                        paramId: String
                    ) {
                    }

                    override fun onParamSyncChecked(
                        isLump: Boolean,
                        index: Int,
                        outerMtLoss: Int,
                        imgKeyParamId: String
                    ) {
                    }
                })
        }
        // The scan broadcast is sent on both branches so the new DCIM file shows in the gallery.
        sendBroadcast(
            Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.fromFile(File(dstPath))
            )
        )
    }

    override fun onCameraBound(camera: Camera?) {
        zoomGearController?.onCameraBound(camera, isWideCameraBoundLast)
    }

    override fun isWideGearWantedNow(): Boolean {
        // The wide gear counts only on the back lens; the front lens never reports it wanted.
        return zoomGearController?.isWideGearSelected() == true && lensFacing != CameraSelector.LENS_FACING_FRONT
    }

    override fun onUltraWideModeChanged(active: Boolean) {
        zoomGearController?.setUltraWideDirectActive(active)
    }

    /**
     * 广角能力探测：
     *
     * 路径一（原生）：CameraManager.getCameraIdList() 枚举所有摄像头，
     * 打印每个 id 的朝向与 LENS_INFO_AVAILABLE_FOCAL_LENGTHS 焦距列表。
     *
     * 路径二（CameraX 抽象层）：绑定后查 cameraInfo.zoomState.minZoomRatio，
     * < 1.0 即 CameraX 侧报告的可切超广角。
     *
     * 两路结果只打日志，不影响业务。
     */
    @SuppressLint("LogNotSkipSpecialSymbol")
    private fun probeWideAngleCapability() {
        try {
            val cameraManager = getSystemService(Context.CAMERA_SERVICE) as? CameraManager
            if (cameraManager != null) {
                // This probe only logs each camera id, its facing and its focal lengths in mm,
                // e.g. "4.38/6.00". Nothing here changes behaviour.
                cameraManager.cameraIdList?.forEachIndexed { index, id ->
                    val characteristics = cameraManager.getCameraCharacteristics(id)
                    val facing = characteristics.get(CameraCharacteristics.LENS_FACING)
                    val facingStr = when (facing) {
                        CameraCharacteristics.LENS_FACING_BACK -> "BACK"
                        CameraCharacteristics.LENS_FACING_FRONT -> "FRONT"
                        else -> "unknown"
                    }
                    val focalLengths =
                        characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS)
                    val focalStr = focalLengths?.joinToString("/") { String.format("%.2f", it) } ?: "unknown"
                    Log.d(
                        "GroupCameraActivity_L",
                        """广角探测 摄像头[$index] id=$id facing=$facingStr 焦距(mm)=$focalStr"""
                    )
                }
            }
            // 路径二：绑定后 CameraX 侧 zoomState 观察（异步）
            camera?.cameraInfo?.zoomState?.observe(this, object : Observer<ZoomState> {
                override fun onChanged(value: ZoomState) {
                    val minRatio = value.minZoomRatio
                    Log.d(
                        "GroupCameraActivity_L",
                        """广角探测 绑定相机 minZoomRatio=$minRatio maxZoomRatio=${value.maxZoomRatio}"""
                    )
                    // A minZoomRatio below 1.0, e.g. 0.6, means CameraX can zoom out past the main
                    // lens.
                    if (minRatio < 1.0f) {
                        Log.d(
                            "GroupCameraActivity_L",
                            "广角探测 命中路线二：setZoomRatio($minRatio) 可切超广角"
                        )
                    }
                    // The observer removes itself after the first value, so each probe call logs
                    // zoom limits once.
                    camera?.cameraInfo?.zoomState?.removeObserver(this)
                }
            })
        } catch (e: Exception) {
            // Probe errors are only logged so that a device quirk cannot break the camera screen.
            e.printStackTraceAndLog()
        }
    }
}
