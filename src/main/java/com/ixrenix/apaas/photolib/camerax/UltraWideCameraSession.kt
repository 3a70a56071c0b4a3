/*
 * Runs an ultra-wide camera through Camera2, sending preview frames to a caller-supplied
 * TextureView and taking JPEG stills through an ImageReader that are handed back as upright
 * Bitmaps. start() hooks the view's SurfaceTexture, then openAndStream opens the device,
 * createSession builds one session over both surfaces, and applyCoverTransform scales and crops
 * the preview to fill the view. All camera and reader callbacks run on the main-looper handler,
 * which is also where close() releases the session, device and reader. The closed flag is set at
 * once and checked in every async callback, so late callbacks stop instead of reviving a closed
 * session.
 */
package com.ixrenix.apaas.photolib.camerax

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureFailure
import android.hardware.camera2.CaptureRequest
import android.media.Image
import android.media.ImageReader
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.Size
import android.view.Surface
import android.view.TextureView
import android.view.View
import androidx.exifinterface.media.ExifInterface
import java.io.ByteArrayInputStream
import java.nio.ByteBuffer

/**
 * 自管超广角会话（Camera2 + 手工 TextureView + CoverCenter 方案）：
 *
 * 预览直接输出到 TextureView，由本类按 previewSize（优先 4:3）设置 buffer，
 * 再下发 CoverCenter 变换（等比铺满视图、超出部分居中裁掉）；
 * 拍照走 ImageReader（JPEG，优先 4:3），按 EXIF 方向解出正向 Bitmap 回调。
 */
class UltraWideCameraSession(
    private val context: Context,
    private val cameraId: String,
    private val textureView: TextureView,
    private val onCaptured: (Bitmap) -> Unit,
    private val onError: (String) -> Unit = {},
    /** 设备级故障（打开失败/被系统回收/配置失败）回调：与普通错误 onError 区分。 */
    private val onFatalError: (String) -> Unit = {},
) {
    // Only TAG, READER_MAX_IMAGES and ACTION_DEBUG_ROT are read by the code below.
    companion object {
        private const val TAG = "UltraWideHelper"
        /**
         * The reader can hold two images. The listener takes the newest with acquireLatestImage
         * and closes it in finally, so only one stays open at a time.
         */
        private const val READER_MAX_IMAGES = 2
        private const val DEFAULT_DISPLAY_ROTATION = 0
        private const val DEFAULT_DISPLAY_ORIENTED_FRAME = true

        /** 调试用广播 action：见 [debugRotReceiver] */
        private const val ACTION_DEBUG_ROT = "com.ixrenix.smartsfa.DEBUG_UW_ROT"
    }

    // Camera state, session, capture-failure and image callbacks are all delivered here. Teardown
    // in close() is posted here too, so those fields are only changed on the main thread.
    private val mainHandler = Handler(Looper.getMainLooper())

    private var camera: CameraDevice? = null
    private var session: CameraCaptureSession? = null
    private var imageReader: ImageReader? = null
    // Set before a still is requested. It is cleared by the image listener (in finally, or when no
    // image is returned), by onCaptureFailed, by a thrown request error, or by close().
    private var captureInFlight = false
    // Once true it never goes back to false, so a closed session cannot be started again. Build a
    // new instance instead.
    private var closed = false

    // 传感器方向（取不到时按 90）；用于 JPEG_ORIENTATION 与日志
    private val sensorOrientation: Int
    // Written from the broadcast receiver and read on the UI thread while building the matrix; -1
    // means no override, and effectiveRotation() then yields 0.
    @Volatile
    private var previewRotationOverride: Int = -1 // -1=不覆盖（用初始显示角 0），否则按此角度渲染
    // The default is true, so the cover math treats the buffer as portrait. For a 1440x1080
    // preview that is 1080 wide and 1440 tall.
    @Volatile
    private var previewBufferSwapped: Boolean = true // true 时按宽高互换的 buffer 计算铺满

    /** 调试广播接收器是否已注册（仅可调试包注册）。 */
    private var debugReceiverRegistered = false

    /** 调试用广播接收器：
     *  adb shell am broadcast -a com.ixrenix.smartsfa.DEBUG_UW_ROT --ei deg 0 --ez swap true
     *  每次按给定的显示角与 swap 重新下发一次变换，日志里找 "调试角" 对比画面即可。
     *  deg 缺省或小于 0 时忽略。 */
    private val debugRotReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // Only values of 0 or more are applied. The missing-extra default of -2 fails the deg < 0
        // check, so a broadcast without deg changes nothing.
        override fun onReceive(ctx: Context, intent: Intent) {
            val deg = intent.getIntExtra("deg", -2)
            if (deg < 0) return
            previewRotationOverride = deg
            // If swap is missing, the current value is kept.
            previewBufferSwapped = intent.getBooleanExtra("swap", previewBufferSwapped)
            Log.w(TAG, "超广角会话 调试角=$deg swap=$previewBufferSwapped")
            // The receiver may run before layout is ready, so the transform is posted to the
            // view's UI queue, where applyCoverTransform must run.
            textureView.post { applyCoverTransform("调试角 $deg") }
        }
    }

    /** 最终生效的显示角度（override 优先，无则 0°）。 */
    private fun effectiveRotation(): Int =
        if (previewRotationOverride >= 0) previewRotationOverride else 0

    // Both sizes are fixed in init from the camera's stream configuration and never change, so
    // every later transform uses the same buffer size.
    private val previewSize: Size
    private val stillSize: Size

    // This is true only between onOpened storing the device and close(). An open that is still
    // pending or has failed reports false.
    val isActive: Boolean get() = camera != null && !closed

    val isClosed: Boolean get() = closed

    // getCameraCharacteristics can throw, for example for an unknown id, and init does not catch
    // it, so construction fails. Only the receiver registration below is wrapped.
    init {
        val cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        val characteristics = cameraManager.getCameraCharacteristics(cameraId)
        // A missing SENSOR_ORIENTATION falls back to 90. The value is later written unchanged into
        // JPEG_ORIENTATION on each still request.
        sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION) ?: 90
        val streamMap = characteristics.get(
            CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
        )
        // 预览尺寸：优先 4:3，长边 ≤1920；与静态 JPEG 同比例，centerCrop 才能裁出一致的中间区域
        previewSize = pick4x3(streamMap?.getOutputSizes(SurfaceTexture::class.java)?.toList() ?: emptyList(), 1920)
            ?: Size(1440, 1080)
        // A missing stream map gives an empty list, so pick4x3 returns null and the 3264x2448
        // fallback is used.
        val jpegSizes = streamMap?.getOutputSizes(ImageFormat.JPEG)?.toList() ?: emptyList()
        // 静态拍照尺寸：也优先 4:3，长边 ≤4032，与 preview 同宽高比
        stillSize = pick4x3(jpegSizes, 4032) ?: Size(3264, 2448)
        // 调试角广播：仅可调试包注册
        try {
            // The debug receiver is registered only when that check returns true. The flag lets
            // close() unregister exactly once.
            if (UltraWideCameraHelper.isDebuggable(context)) {
                context.registerReceiver(
                    debugRotReceiver,
                    IntentFilter(ACTION_DEBUG_ROT),
                )
                debugReceiverRegistered = true
            }
        } catch (e: Exception) {
            Log.w(TAG, "超广角会话 调试接收器注册失败", e)
        }
        Log.w(
            TAG,
            "超广角会话 初始化 id=$cameraId sensor=$sensorOrientation " +
                "preview=${previewSize.width}x${previewSize.height} " +
                "still=${stillSize.width}x${stillSize.height} 显示角=${effectiveRotation()}",
        )
    }

    // start() is a no-op after close() or while a device is held. A second call made before
    // onOpened has stored the device can still open again.
    fun start() {
        if (closed) return
        if (camera != null) return
        Log.w(
            TAG,
            "超广角会话 start 视图=${textureView.width}x${textureView.height} " +
                "available=${textureView.isAvailable}",
        )
        // The listener is installed before checking availability, so a surface that arrives later
        // is caught by onSurfaceTextureAvailable.
        textureView.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(st: SurfaceTexture, w: Int, h: Int) {
                if (!closed) openAndStream(st)
            }

            override fun onSurfaceTextureSizeChanged(st: SurfaceTexture, w: Int, h: Int) {
                // A view size change does not change the buffer. The buffer is pinned back to
                // previewSize and the cover matrix is rebuilt for the new view size.
                st.setDefaultBufferSize(previewSize.width, previewSize.height)
                applyCoverTransform("尺寸变化")
            }

            // Returning true lets the TextureView release the SurfaceTexture itself after close()
            // has scheduled the camera teardown.
            override fun onSurfaceTextureDestroyed(st: SurfaceTexture): Boolean {
                close()
                return true
            }

            override fun onSurfaceTextureUpdated(st: SurfaceTexture) = Unit
        }
        // 已 available 的 SurfaceTexture 不会再回调 onSurfaceTextureAvailable，直接走一次
        val existing = textureView.surfaceTexture
        // If the surface already exists, no available callback will arrive, so opening starts here
        // directly.
        if (textureView.isAvailable && existing != null) {
            openAndStream(existing)
        }
    }

    // Resources are released asynchronously on the main handler. Callers must not assume the
    // device is closed when this returns.
    fun close() {
        // A repeat call while camera is still non-null posts another release. That release is
        // harmless because every step null-checks and then clears its field.
        if (closed && camera == null) return
        closed = true
        if (debugReceiverRegistered) {
            try {
                context.unregisterReceiver(debugRotReceiver)
            } catch (e: Exception) {
                Log.w(TAG, "超广角会话 调试接收器注销失败", e)
            }
            debugReceiverRegistered = false
        }
        // The session is closed before the device, and the reader after both, so no active request
        // still targets the reader's surface.
        mainHandler.post {
            try {
                session?.close()
            } catch (e: Exception) {
                Log.w(TAG, "超广角会话 session.close 异常", e)
            }
            session = null
            try {
                camera?.close()
            } catch (e: Exception) {
                Log.w(TAG, "超广角会话 device.close 异常", e)
            }
            camera = null
            try {
                imageReader?.close()
            } catch (e: Exception) {
                Log.w(TAG, "超广角会话 reader.close 异常", e)
            }
            imageReader = null
            captureInFlight = false
            Log.d(TAG, "超广角会话 已关闭")
        }
    }

    /** 触发一次静态拍摄，结果经 ImageReader 回调 onCaptured。 */
    @Throws(CameraAccessException::class)
    fun capture() {
        // Missing session or reader reports "not ready" through onError and does not throw. Only
        // createCaptureRequest and capture can throw CameraAccessException.
        val localSession = session ?: run {
            onError("超广角会话未就绪")
            return
        }
        val readerLocal = imageReader ?: run {
            onError("超广角会话未就绪")
            return
        }
        // A second call while a still is pending is silently dropped, with no onError.
        if (captureInFlight) return // 丢弃并发请求
        captureInFlight = true
        // The flag is set before the device check, so this branch clears it again before
        // returning.
        val dev = camera ?: run {
            captureInFlight = false
            onError("超广角设备已断开")
            return
        }
        try {
            // JPEG_ORIENTATION is the sensor angle, so the encoder records a rotation in the JPEG,
            // and decodeUpright reads it back from EXIF.
            val request = dev.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE).apply {
                addTarget(readerLocal.surface)
                set(CaptureRequest.JPEG_ORIENTATION, sensorOrientation)
                set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO)
            }.build()
            // Success produces no callback here. The result arrives through the ImageReader
            // listener registered in createSession.
            localSession.capture(
                request,
                object : CameraCaptureSession.CaptureCallback() {
                    override fun onCaptureFailed(
                        session: CameraCaptureSession,
                        request: CaptureRequest,
                        failure: CaptureFailure,
                    ) {
                        // After this failure no image will arrive, so the flag is cleared here to
                        // allow the next capture.
                        captureInFlight = false
                        Log.w(TAG, "超广角会话 拍摄失败 reason=${failure.reason}")
                        onError("拍摄失败")
                    }
                },
                mainHandler,
            )
        } catch (e: Exception) {
            // The request never went out, so no callback will clear the flag.
            captureInFlight = false
            // The exception is rethrown, so callers of capture() see it, unlike the not-ready
            // cases.
            throw e
        }
        Log.d(TAG, "超广角会话 拍摄请求已下发")
    }

    // The camera permission is not checked here. If it is missing, openCamera throws and the catch
    // below reports it as fatal.
    @SuppressLint("MissingPermission")
    private fun openAndStream(surfaceTexture: SurfaceTexture) {
        val systemCameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        try {
            // buffer 用 previewSize（优先 4:3），与 JPEG 同比例
            surfaceTexture.setDefaultBufferSize(previewSize.width, previewSize.height)
            systemCameraManager.openCamera(cameraId, object : CameraDevice.StateCallback() {
                override fun onOpened(device: CameraDevice) {
                    // The open was still pending when close() ran, so the new device is closed
                    // right away instead of being stored.
                    if (closed) {
                        device.close()
                        return
                    }
                    camera = device
                    // The buffer size is set again right before the Surface is wrapped, in case it
                    // was changed while the open was pending.
                    surfaceTexture.setDefaultBufferSize(previewSize.width, previewSize.height)
                    createSession(device, Surface(surfaceTexture))
                }

                // onFatalError is reported before close(), so the caller learns the cause first.
                // The actual release is posted and runs later.
                override fun onDisconnected(device: CameraDevice) {
                    Log.w(TAG, "超广角会话 设备被断开")
                    onFatalError("超广角被系统回收")
                    close()
                }

                override fun onError(device: CameraDevice, error: Int) {
                    Log.w(TAG, "超广角会话 打开失败 error=$error")
                    onFatalError("超广角打开失败($error)")
                    close()
                }
            }, mainHandler)
        } catch (e: Exception) {
            Log.w(TAG, "超广角会话 openCamera 异常：${e.javaClass.simpleName}: ${e.message}")
            onFatalError("超广角打开异常")
            close()
        }
    }

    // The reader is created and stored before the session exists, so close() can release it even
    // if session setup fails.
    private fun createSession(device: CameraDevice, previewSurface: Surface) {
        val reader = ImageReader.newInstance(
            stillSize.width,
            stillSize.height,
            ImageFormat.JPEG,
            READER_MAX_IMAGES,
        )
        imageReader = reader
        reader.setOnImageAvailableListener({ r: ImageReader ->
            val image: Image? = r.acquireLatestImage()
            // A null image still counts as the end of the pending still, so the flag is cleared
            // and the next capture() is allowed.
            if (image == null) {
                captureInFlight = false
                return@setOnImageAvailableListener
            }
            try {
                val buffer: ByteBuffer = image.planes[0].buffer
                // A JPEG image has a single plane holding the compressed bytes, which are copied
                // out before the image is closed.
                val bytes = ByteArray(buffer.remaining())
                buffer.get(bytes)
                val bitmap = decodeUpright(bytes)
                // A decode failure (null bitmap) or a result arriving after close() is dropped
                // silently, without onError.
                if (bitmap != null && !closed) {
                    Log.d(TAG, "超广角会话 出图 ${bitmap.width}x${bitmap.height}")
                    onCaptured(bitmap)
                }
            } catch (e: Exception) {
                Log.w(TAG, "超广角会话 出图解码异常", e)
                onError("出图异常")
            } finally {
                image.close()
                // The image is closed and the flag cleared whether decoding succeeded, returned
                // null or threw.
                captureInFlight = false
            }
        }, mainHandler)

        // The preview surface and the reader surface are listed together, so one session serves
        // both preview and stills without reconfiguring.
        try {
            @Suppress("DEPRECATION")
            device.createCaptureSession(
                listOf(previewSurface, reader.surface),
                object : CameraCaptureSession.StateCallback() {
                    override fun onConfigured(configuredSession: CameraCaptureSession) {
                        // A session configured after close(), or for a device that is no longer
                        // current, is closed and not stored.
                        if (closed || camera !== device) {
                            configuredSession.close()
                            return
                        }
                        session = configuredSession
                        val previewRequest =
                            device.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW).apply {
                                addTarget(previewSurface)
                                set(
                                    CaptureRequest.CONTROL_AF_MODE,
                                    CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO,
                                )
                            }.build()
                        // Repeating preview requests get no capture callback. Only stills are
                        // tracked.
                        configuredSession.setRepeatingRequest(previewRequest, null, mainHandler)
                        // Posting waits for the view's UI queue, so the transform uses the
                        // measured width and height.
                        textureView.post {
                            if (closed) return@post
                            applyCoverTransform("预览起")
                            // 首次铺上后延迟 800ms 再铺一次，并留一份变换复核日志
                            textureView.postDelayed({
                                if (closed) return@postDelayed
                                val nowT = Matrix()
                                textureView.getTransform(nowT) // 取当前 transform 的副本
                                Log.w(
                                    TAG,
                                    "超广角会话 变换复核 当前矩阵=${nowT.toShortString()} " +
                                        "视图=${textureView.width}x${textureView.height}",
                                )
                                // Applied again after 800 ms, after logging the current matrix, so
                                // a layout that settled after the first pass is covered too.
                                applyCoverTransform("800ms 复核")
                            }, 800)
                        }
                        Log.d(TAG, "超广角会话 预览已起（id=$cameraId）")
                    }

                    override fun onConfigureFailed(configuredSession: CameraCaptureSession) {
                        Log.w(TAG, "超广角会话 会话配置失败")
                        onFatalError("超广角会话配置失败")
                        close()
                    }
                },
                mainHandler,
            )
        } catch (e: Exception) {
            Log.w(TAG, "超广角会话 createCaptureSession 异常", e)
            onFatalError("超广角会话创建异常")
            close()
        }
    }

    /**
     * 解码 JPEG 并按 EXIF 方向旋转为正向 Bitmap；解码失败返回 null，
     * EXIF 读取失败时按不旋转处理。
     */
    private fun decodeUpright(bytes: ByteArray): Bitmap? {
        // A null from decoding makes the whole method return null, and the caller then drops the
        // frame.
        val raw = BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: return null
        val rotation = try {
            val exif = ExifInterface(ByteArrayInputStream(bytes))
            // These are the standard EXIF orientation codes. 6 means rotate 90° clockwise, 3 means
            // 180° and 8 means 270°. Mirrored codes, and the default 1, leave the bitmap
            // unrotated.
            when (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1)) {
                6 -> 90
                3 -> 180
                8 -> 270
                else -> 0
            }
        } catch (_: Exception) {
            0
        }
        if (rotation == 0) return raw
        val m = Matrix().apply { postRotate(rotation.toFloat()) }
        // With filtering on, postRotate(90) on a 4032x3024 bitmap returns a new 3024x4032 one; the
        // original bitmap is not recycled here.
        return Bitmap.createBitmap(raw, 0, 0, raw.width, raw.height, m, true)
    }

    /**
     * 构造 CoverCenter 变换矩阵：把 previewSize 内容等比铺满视图（取较大 scale 让短边铺满），
     * 超出部分居中裁掉；显示角由 [effectiveRotation] 决定。
     *
     * @return 新 Matrix，由调用方 setTransform 应用
     */
    private fun buildCoverMatrix(viewW: Int, viewH: Int): Matrix {
        val matrix = Matrix()
        // A zero-sized view gets the identity matrix, since the scale ratios would divide by zero.
        if (viewW == 0 || viewH == 0) return matrix
        val rot = effectiveRotation() // 0/90/180/270
        // At 90° or 270° the content is turned sideways, so its width must fill the view's height
        // and its height the view's width.
        val swapDims = rot == 90 || rot == 270
        val bufW = if (previewBufferSwapped) previewSize.height.toFloat() else previewSize.width.toFloat()
        val bufH = if (previewBufferSwapped) previewSize.width.toFloat() else previewSize.height.toFloat()
        // The larger ratio fills both view sides. Example: a 1080x1920 view with bufW=1080 and
        // bufH=1440 at rot 0 gives max(1.0, 1.333) = 1.333.
        val scale = if (swapDims) {
            maxOf(viewW.toFloat() / bufH, viewH.toFloat() / bufW)
        } else {
            maxOf(viewW.toFloat() / bufW, viewH.toFloat() / bufH)
        }
        // 先抵消 TextureView 默认把 buffer 拉伸到视图尺寸的缩放，再等比放大
        matrix.setScale(bufW / viewW.toFloat(), bufH / viewH.toFloat())
        // Continuing the example: setScale(1.0, 0.75) maps the view back to the 1080x1440 buffer,
        // then this turns it into 1440x1920.
        matrix.postScale(scale, scale)
        if (rot != 0) {
            // Rotation pivots on the centre of the scaled content, so the translate below still
            // centres it.
            matrix.postRotate(rot.toFloat(), bufW * scale / 2f, bufH * scale / 2f)
        }
        // 最终平移到视图中心（尺寸用 bufW/bufH + scale）
        val tx = viewW / 2f - bufW * scale / 2f
        val ty = viewH / 2f - bufH * scale / 2f
        matrix.postTranslate(tx, ty)
        return matrix
    }

    /**
     * 把 cover 矩阵应用到 TextureView 并打完整变换排查日志。
     * 须在 UI 线程调用；本函数不 post。
     *
     * label/调用时机：预览起 / 尺寸变化 / 800ms 复核 / 调试角。
     */
    private fun applyCoverTransform(stage: String) {
        // If this is read before layout, the width and height are 0, and buildCoverMatrix then
        // returns identity.
        val viewW = textureView.width
        val viewH = textureView.height
        // 先把 buffer 尺寸设为 previewSize，再下发 transform
        textureView.surfaceTexture?.setDefaultBufferSize(
            previewSize.width,
            previewSize.height,
        )
        // setTransform changes only how the buffer is drawn inside the view. It does not change
        // the view's layout bounds.
        val matrix = buildCoverMatrix(viewW, viewH)
        textureView.setTransform(matrix)

        // 验证：看视图两角经变换后的落点；期望对称于中心且铺满视图
        val tl = floatArrayOf(0f, 0f)
        // In the example above the corners map to (-180,0) and (1260,1920), which are symmetric
        // overflow that covers the view.
        val br = floatArrayOf(viewW.toFloat(), viewH.toFloat())
        matrix.mapPoints(tl)
        matrix.mapPoints(br)
        // The parent may not be a View, and the log then prints null for its size.
        val parent = textureView.parent as? View
        Log.w(
            TAG,
            "超广角会话 $stage 视图=${viewW}x$viewH buffer=${previewSize.width}x${previewSize.height} " +
                "sensor=$sensorOrientation 显示角=${effectiveRotation()} 竖版buffer=$previewBufferSwapped " +
                "父=${parent?.width}x${parent?.height} " +
                "布局=${textureView.left},${textureView.top},${textureView.right},${textureView.bottom} " +
                "matrix=${matrix.toShortString()} " +
                "内容落点=(${tl[0]},${tl[1]})-(${br[0]},${br[1]}) density=${textureView.resources.displayMetrics.density}",
        )
    }

    /** 先取长边 ≤ maxLongEdge 的尺寸（无则用全部），再取其中 4:3 面积最大者；无 4:3 则取面积最大者。 */
    private fun pick4x3(sizes: List<Size>, maxLongEdge: Int): Size? {
        if (sizes.isEmpty()) return null
        // If every size is over the limit, the whole list is used rather than none.
        val pool = sizes.filter { maxOf(it.width, it.height) <= maxLongEdge }
            .ifEmpty { sizes }
        // width*3 == height*4 matches landscape 4:3 only. Example: from 1920x1440, 1920x1080 and
        // 1280x960 it picks 1920x1440. With no 4:3 size, it takes the largest size in the pool.
        return pool.filter { it.width * 3 == it.height * 4 }
            .maxByOrNull { it.width * it.height }
            ?: pool.maxByOrNull { it.width * it.height }
    }
}
