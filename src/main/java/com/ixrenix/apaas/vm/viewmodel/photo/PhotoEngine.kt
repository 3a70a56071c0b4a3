/*
 * PhotoEngine turns a capture request into an album pick or a camera shot through
 * QuaroraPhotoService, and passes the resulting images to a PhotoResultCallback. Watermark,
 * quality, facing and upload settings are stored through setters and read when a capture or
 * processing call runs, so they must be set before capture. For consecutive shooting,
 * setConsecutiveViewCode registers the shared OnCameraConsecutiveImpl under a code, and
 * setConsecutiveHandler must supply the data before captureFromCamera runs. Captured photos go
 * through HandlePhotoService for compression and watermarking: processPhoto reports back through a
 * callback, while processPhotoSync blocks its caller until that work finishes.
 */
package com.ixrenix.apaas.vm.viewmodel.photo

import android.content.Context
import android.text.TextUtils
import com.ixrenix.apaas.lbs.location.LocationValue
import com.ixrenix.apaas.photolib.QuaroraPhotoService
import com.ixrenix.apaas.photolib.album.OnAlbumListener
import com.ixrenix.apaas.photolib.camera.OnCameraConsecutiveListener
import com.ixrenix.apaas.photolib.camera.OnCameraListener
import com.ixrenix.apaas.photolib.camerax.ConsecutiveHandler
import com.ixrenix.apaas.photolib.camerax.WaterMarkBean
import com.ixrenix.apaas.photolib.core.ImageUri
import com.ixrenix.apaas.photolib.util.PhotoUtils
import com.ixrenix.apaas.photolib.util.WaterMarkAlbumFreeStoreUtil
import com.ixrenix.apaas.photolib.util.WaterMarkHandler
import com.ixrenix.apaas.photolib.util.WaterMarkStoreUtil
import com.ixrenix.apaas.utils.FileUtil
import com.ixrenix.apaas.utils.PathConstant
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.service.HandlePhotoService
import com.ixrenix.apaas.widget.view.photo.PhotoQuality
import com.ixrenix.apaas.widget.view.photo.PhotoSource
import java.lang.ref.WeakReference
import java.util.UUID
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock
import org.json.JSONArray

/**
 * 封装拍照引擎。
 * 连拍逻辑、本地相册/相机调度、水印处理统一放在此处。
 */
class PhotoEngine(private val context: Context) {

    /**
     * Receives the image lists from every capture path; onLocValue is forwarded only by the camera
     * listeners, since OnAlbumImpl has no location hook.
     */
    interface PhotoResultCallback {
        fun onPhotosReady(imageUris: List<ImageUri>?)
        fun onLocValue(locValue: LocationValue?, result: Map<String, @JvmSuppressWildcards Any>?)
    }

    /**
     * 连拍回调额外接口，在 PhotoResultCallback 之外接收连拍结果。
     */
    interface ConsecutiveExternalCallback {
        /**
         * Inside OnCameraConsecutiveImpl this callback is notified before the PhotoResultCallback,
         * for both images and location values.
         */
        fun onCamera(imageUriList: List<ImageUri>?)
        fun onLocValue(locValue: LocationValue?, result: Map<String, @JvmSuppressWildcards Any>?)
    }

    /**
     * Only PhotoSource.Album selects the album path in capture; every other value, including All
     * and null, goes to the camera.
     */
    internal var source: PhotoSource? = PhotoSource.Camera
    private var quality: PhotoQuality? = PhotoQuality.Compress_2
    private var waterMarkStyle: String? = null
    private var waterMarkPosition: String? = null
    private var waterMarkComposite: String? = null
    private var waterMarkHandler: WaterMarkHandler? = null
    // 单张拍照：是否立即上传
    private var upLoadInstantly: Boolean = false
    // 摄像头方向，默认 "0"
    private var camerafacing: String? = "0"
    // 缩略图大小，默认 "200"
    private var thumbnailSize: String? = "200"
    // 水印引擎，用于 getWaterMark 时保存水印配置及生成水印信息
    private var watermarkEngine: WatermarkEngine? = null
    // 水印配置数据提供者，返回 expression/consecutive/required/formTitle 供连拍回调时 storeConfig
    private var watermarkConfigProvider: WatermarkConfigProvider? = null
    // 连拍数据
    private var consecutiveHandler: ConsecutiveHandler? = null
    private var consecutive: Boolean = false
    private var consecutiveListener: OnCameraConsecutiveImpl? = null
    // 待连拍监听器创建时再应用的回调
    private var consecutiveExternalCallback: ConsecutiveExternalCallback? = null

    /**
     * The callback is also kept in a field, so a listener created later by setConsecutiveViewCode
     * picks it up; the current listener, if any, is updated at once, so these two calls can come
     * in either order.
     */
    fun setConsecutiveExternalCallback(callback: ConsecutiveExternalCallback) {
        this.consecutiveExternalCallback = callback
        consecutiveListener?.externalCallback = callback
    }
    // 相册照片是否跳过水印
    private var waterMarkAlbumFree: Boolean = false
    // 上传器
    private var photoUploader: PhotoUploader? = null

    // 内部状态
    private var isConsecutivePhoto = false
    /**
     * An empty code means consecutive mode is off; the value is matched against each record's
     * "identifier" in isConsecutiveOverSize.
     */
    private var viewCode: String = ""

    fun setSource(source: PhotoSource?) {
        this.source = source
    }

    fun setQuality(quality: PhotoQuality?) {
        this.quality = quality
    }

    fun setUpLoadInstantly(upLoadInstantly: Boolean) {
        this.upLoadInstantly = upLoadInstantly
    }

    fun setCamerafacing(camerafacing: String?) {
        this.camerafacing = camerafacing
    }

    fun setThumbnailSize(thumbnailSize: String?) {
        this.thumbnailSize = thumbnailSize
    }

    fun setConsecutive(consecutive: Boolean) {
        this.consecutive = consecutive
    }

    fun setWatermarkEngine(engine: WatermarkEngine?) {
        watermarkEngine = engine
    }

    fun setWatermarkConfigProvider(provider: WatermarkConfigProvider?) {
        watermarkConfigProvider = provider
    }

    fun setPhotoUploader(uploader: PhotoUploader?) {
        photoUploader = uploader
    }

    fun setWaterMarkHandler(handler: WaterMarkHandler) {
        waterMarkHandler = handler
    }

    fun setWaterMarkStyle(style: String?) {
        waterMarkStyle = style
    }

    fun setWaterMarkPosition(position: String?) {
        waterMarkPosition = position
    }

    fun setWaterMarkComposite(composite: String?) {
        waterMarkComposite = composite
    }

    fun setWaterMarkAlbumFree(free: Boolean) {
        waterMarkAlbumFree = free
        // Pushes the flag into the global WaterMarkAlbumFreeStoreUtil right away; getWaterMark
        // pushes it again before every watermark is made.
        setWaterMarkAlbumFree()
    }

    /**
     * Handed field by field to watermarkEngine.storeConfig when the consecutive listener asks for
     * a watermark.
     */
    data class WatermarkConfig(
        val expression: String?,
        val consecutive: String?,
        val required: String?,
        val formTitle: String
    )

    fun interface WatermarkConfigProvider {
        fun get(): WatermarkConfig?
    }

    /**
     * 设置连拍场景参数。
     * @param code 连拍标识
     * @param callback 可选回调，连拍完成时通知结果，无需回调时传 null
     */
    fun setConsecutiveViewCode(code: String, callback: PhotoResultCallback? = null) {
        // An empty code turns consecutive mode off, but a listener is still created and registered
        // under that empty code.
        isConsecutivePhoto = code.isNotEmpty()
        this.viewCode = code
        // Each call builds a new listener and replaces consecutiveListener, carrying over the
        // stored external callback.
        val listener = OnCameraConsecutiveImpl()
        listener.externalCallback = consecutiveExternalCallback
        listener.callback = callback
        consecutiveListener = listener
        QuaroraPhotoService.registerListener(code, listener)
    }

    fun getConsecutiveListener(): OnCameraConsecutiveListener? = consecutiveListener

    fun setConsecutiveHandler(handler: ConsecutiveHandler?) {
        consecutiveHandler = handler
    }

    /**
     * 检测连拍数据中是否存在此对象所属 viewCode 的记录，
     * 带 listIndex 的记录仅在 listIndex 不大于 9 时计入。
     */
    val isConsecutiveOverSize: Boolean
        get() {
            // With no handler there is no data, so the answer is false.
            if (consecutiveHandler == null) return false
            try {
                // Any parse or key error is swallowed and gives false. For example, with viewCode
                // "a", the record {"identifier":"a","listIndex":"12"} is skipped because 12 > 9,
                // while {"identifier":"a","listIndex":"3"} returns true.
                val imageList = JSONArray(consecutiveHandler!!.getData())
                for (i in 0 until imageList.length()) {
                    val obj = imageList.getJSONObject(i)
                    val code = obj.getString("identifier")
                    if (obj.has("listIndex")) {
                        val listIndexStr = obj.getString("listIndex")
                        if (SafeParser.safeToInt(listIndexStr) <= 9 && code == viewCode) {
                            return true
                        }
                    } else {
                        if (code == viewCode) return true
                    }
                }
            } catch (_: Exception) {
            }
            return false
        }

    /**
     * 统一拍照入口。
     * @param existingUris 已有图片列表
     * @param maxCount     最大数量
     * @param callback     结果回调
     */
    fun capture(
        existingUris: ArrayList<ImageUri>,
        maxCount: Int,
        callback: PhotoResultCallback?
    ) {
        when (source) {
            PhotoSource.Album -> captureFromAlbum(existingUris, maxCount, callback)
            else -> captureFromCamera(
                existingUris,
                maxCount,
                callback
            )
        }
    }

    val isSourceAll: Boolean get() = source == PhotoSource.All

    // ---------------------------------------------------------------
    // 相机拍照
    // ---------------------------------------------------------------

    internal fun captureFromCamera(
        existingUris: ArrayList<ImageUri>,
        maxCount: Int,
        callback: PhotoResultCallback?
    ) {
        // The random file name is used only by the single-shot branch below; the consecutive
        // branches pass just the directory.
        val fileName = UUID.randomUUID().toString() + ".jpg"
        val filePath = PathConstant.IMAGEPATH
        // Needs a non-null consecutiveHandler here, or the !! calls throw. The registered listener
        // gets the new callback, so results from this session go to the current caller.
        if (isConsecutivePhoto) {
            consecutiveListener?.callback = callback
            val waterMarkOption = WaterMarkStoreUtil.buildCameraWaterMarkOption()
            QuaroraPhotoService.cameraConsecutive(
                context, filePath, waterMarkOption, existingUris, maxCount,
                camerafacing,
                consecutiveHandler!!.getData(),
                consecutiveHandler!!.getContinueSetting(),
                viewCode
            )
        } else if (WaterMarkStoreUtil.consecutive) {
            // When the global consecutive flag is set, a throwaway listener is passed straight to
            // the service. It is neither registered nor stored, so no ConsecutiveExternalCallback
            // is attached to it.
            val listener = OnCameraConsecutiveImpl()
            listener.callback = callback
            val waterMarkOption = WaterMarkStoreUtil.buildCameraWaterMarkOption()
            QuaroraPhotoService.camera(
                context, filePath, waterMarkOption, existingUris,
                maxCount, listener, camerafacing
            )
        } else {
            // Plain single shot: one image comes back through OnCameraImpl.
            QuaroraPhotoService.camera(context, fileName, filePath, OnCameraImpl(callback), camerafacing)
        }
    }

    // ---------------------------------------------------------------
    // Inner listener impls
    // ---------------------------------------------------------------

    inner class OnCameraConsecutiveImpl : OnCameraConsecutiveListener {
        var callback: PhotoResultCallback? = null
        var externalCallback: ConsecutiveExternalCallback? = null

        var lock: Lock = ReentrantLock()
        var con: Condition = lock.newCondition()

        override fun onCamera(imageUriList: MutableList<ImageUri>?) {
            externalCallback?.onCamera(imageUriList)
            callback?.onPhotosReady(imageUriList)
        }

        override fun onLocValueCallBack(
            locationValue: LocationValue?,
            result: Map<String, @JvmSuppressWildcards Any>?
        ) {
            externalCallback?.onLocValue(locationValue, result)
            callback?.onLocValue(locationValue, result)
        }

        /**
         * Returns the result of processPhotoSync, so the thread that calls this is blocked until
         * watermarking and compression report back.
         */
        override fun onPhotoTaken(imageUri: ImageUri, waterMarkBean: WaterMarkBean?, context: Context?): Boolean {
            return processPhotoSync(imageUri, waterMarkBean, context)
        }

        /**
         * The latest form config is stored in the watermark engine and the album-free flag is
         * synced before makeWaterMark runs, so the watermark reflects current settings.
         */
        override fun getWaterMark(): String? {
            watermarkConfigProvider?.get()?.let { config ->
                watermarkEngine?.storeConfig(config.expression, config.consecutive, config.required, config.formTitle)
            }
            setWaterMarkAlbumFree()
            return waterMarkHandler?.makeWaterMark()
        }
    }

    inner class OnCameraImpl(private val callback: PhotoResultCallback?) : OnCameraListener {
        override fun onCamera(imageUri: ImageUri?) {
            // A single, possibly null image is wrapped in a list; with the unchecked cast, a null
            // imageUri reaches onPhotosReady as a one-element list holding null.
            val list = ArrayList<ImageUri?>().apply { add(imageUri) }
            @Suppress("UNCHECKED_CAST")
            callback?.onPhotosReady(list as List<ImageUri>)
        }

        override fun onLocValueCallBack(
            locationValue: LocationValue?,
            result: Map<String, @JvmSuppressWildcards Any>?
        ) {
            callback?.onLocValue(locationValue, result)
        }
    }

    inner class OnAlbumImpl : OnAlbumListener {
        var callback: PhotoResultCallback? = null
        override fun onAlbum(imageUris: List<ImageUri>?) {
            callback?.onPhotosReady(imageUris)
        }
    }

    // ---------------------------------------------------------------
    // 相册
    // ---------------------------------------------------------------

    internal fun captureFromAlbum(
        existingUris: ArrayList<ImageUri>,
        maxCount: Int,
        callback: PhotoResultCallback?
    ) {
        val listener = OnAlbumImpl()
        listener.callback = callback
        // Opens the album for "image" media, capped at maxCount, with the already chosen images
        // passed in and the translated UI strings from getMLTexts.
        QuaroraPhotoService.album(context, getMLTexts(), existingUris, "image", maxCount, listener)
    }

    private fun getMLTexts(): Array<String> {
        // The \\ escapes make each key hold the literal text \(var), and each key goes through
        // translate before being passed on.
        return arrayOf(
            "相册目录".translate(),
            "未能获取读取相册权限".translate(),
            "最多能选择\\(var)张图片".translate(),
            "完成".translate(),
            "完成(\\(var))".translate(),
            "选择照片".translate(),
            "已选择\\(var) / \\(var)".translate(),
            "你最多只能同时选择\\(var)张照片".translate()
        )
    }

    // ---------------------------------------------------------------
    // 水印
    // ---------------------------------------------------------------

    private fun isGlobalWaterMark(): Boolean {
        // Global watermarking here depends only on WaterMarkStoreUtil.isAddress.
        return WaterMarkStoreUtil.isAddress
    }

    private fun setWaterMarkAlbumFree() {
        // 将相册跳过水印标记同步到全局存储
        if (waterMarkAlbumFree) {
            WaterMarkAlbumFreeStoreUtil.isWaterMarkAlbumFree = WeakReference(true)
        } else {
            WaterMarkAlbumFreeStoreUtil.isWaterMarkAlbumFree = WeakReference(false)
        }
    }

    // ---------------------------------------------------------------
    // Photo processing（共享的压缩/水印流水线）
    // ---------------------------------------------------------------

    fun processPhoto(imageUri: ImageUri?, isConsecutive: Boolean, isFromAlbum: Boolean = false, callback: HandlePhotoService.HandlePhotoInterface?) {
        // 相册照片按 waterMarkAlbumFree 标记是否跳过水印
        if (imageUri != null) {
            // Only album photos can be marked album-free, and only when waterMarkAlbumFree is set;
            // camera photos always get false.
            imageUri.waterMark?.albumFree = isFromAlbum && waterMarkAlbumFree
        }
        val fileName = UUID.randomUUID().toString() + ".jpg"
        // A new target file is created on every call, whichever branch runs below.
        val file = FileUtil.createFile(PathConstant.IMAGEPATH, fileName)

        val isConsecutiveMode = isConsecutivePhoto || WaterMarkStoreUtil.consecutive

        // 全局水印 + 相册来源 + 连拍模式且未标记跳过水印时：复制原图并使用水印引擎生成的水印信息处理
        val skipTimeLocation = isConsecutiveMode && (imageUri?.waterMark?.albumFree == true)
        // Example: with global watermarking on, an album photo, consecutive mode active,
        // waterMarkAlbumFree false and a non-empty localPath, the original is copied into the new
        // file and watermarked with the engine's bean. If waterMarkAlbumFree were true,
        // skipTimeLocation would be true and the general path below would run.
        if (isGlobalWaterMark() &&
            isFromAlbum &&
            isConsecutiveMode &&
            !skipTimeLocation &&
            imageUri != null &&
            !TextUtils.isEmpty(imageUri.localPath)) {
            FileUtil.copy(imageUri.localPath, file.absolutePath)
            imageUri.localPath = file.absolutePath
            imageUri.fileName = file.name
            val imageWaterMark = watermarkEngine?.buildWaterMarkBean()
            imageUri.waterMark.waterMarkBean = imageWaterMark
            // The backup argument is always false in this branch, because the branch requires
            // isFromAlbum.
            HandlePhotoService.handlePhoto(imageUri, context, waterMarkHandler, waterMarkStyle, waterMarkPosition, waterMarkComposite, true, imageWaterMark, quality, QuaroraPhotoService.autoBackupPic() && !isConsecutive && !isFromAlbum, callback)
            return
        }
        // General path: the album-free flag is passed only for album photos, and backup happens
        // only for non-consecutive camera photos when autoBackupPic allows it.
        HandlePhotoService.handlePhoto(imageUri, file, context, waterMarkHandler, waterMarkStyle, waterMarkPosition, waterMarkComposite, quality, if (isFromAlbum) waterMarkAlbumFree else false, QuaroraPhotoService.autoBackupPic() && !isConsecutive && !isFromAlbum, true, callback)
    }

    fun processPhotoSync(imageUri: ImageUri, waterMarkBean: WaterMarkBean?, context: Context?): Boolean {
        // Photos arriving here come from the consecutive camera, so the album-free mark is
        // cleared.
        imageUri.waterMark.albumFree = false
        // A new lock and condition for each call; the images list acts as the one-slot result that
        // either callback fills.
        val lock = ReentrantLock()
        val con = lock.newCondition()
        val images = ArrayList<Boolean>()
        // A null context throws here. Global watermarking and the bean supplied by the camera are
        // passed through unchanged.
        HandlePhotoService.handlePhoto(imageUri, context!!, waterMarkHandler, waterMarkStyle, waterMarkPosition, waterMarkComposite, isGlobalWaterMark(), waterMarkBean, quality, QuaroraPhotoService.autoBackupPic() && !isConsecutivePhoto, object : HandlePhotoService.HandlePhotoInterface {
            override fun onSuccess(imageUri: ImageUri?) {
                images.add(true)
                lock.lock()
                try {
                    con.signal()
                } finally {
                    lock.unlock()
                }
            }

            override fun onFailed(e: Exception?) {
                // On failure the result is true when PhotoUtils.isFileExist reports the file
                // missing, and false when the file exists or fileName is null.
                images.add(imageUri.fileName?.let { !PhotoUtils.isFileExist(it) } ?: false)
                lock.lock()
                try {
                    con.signal()
                } finally {
                    lock.unlock()
                }
            }
        })
        // The while check covers a callback that fires before the lock is taken, and spurious
        // wakeups.
        lock.lock()
        try {
            while (images.isEmpty()) {
                con.await()
            }
        } catch (e: InterruptedException) {
            // ignore
        } finally {
            lock.unlock()
        }
        // If the wait is interrupted before any callback, the list is empty and the result is
        // false.
        return images.firstOrNull() ?: false
    }
}
