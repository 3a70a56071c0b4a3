package com.ixrenix.apaas.vm.scene.receipt.utils.zxing

import android.content.Context
import android.hardware.Camera
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.widget.FrameLayout

/**
 * Camera preview that hands each preview frame to [processData] until a code is found.
 */
@Suppress("DEPRECATION")
abstract class QRCodeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), Camera.PreviewCallback, SurfaceHolder.Callback {

    interface Delegate {
        fun onScanQRCodeSuccess(result: String?)
        fun onCameraAmbientBrightnessChanged(isDark: Boolean)
        fun onScanQRCodeOpenCameraError()
    }

    private val surfaceView = SurfaceView(context)
    private val handler = Handler(Looper.getMainLooper())
    private var delegate: Delegate? = null
    private var camera: Camera? = null
    private var spotting = false
    @Volatile
    private var decoding = false

    init {
        addView(surfaceView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        surfaceView.holder.addCallback(this)
    }

    fun setDelegate(delegate: Delegate?) {
        this.delegate = delegate
    }

    fun startCamera() {
        if (camera != null) return
        try {
            camera = Camera.open()
            startPreview()
        } catch (e: Exception) {
            camera = null
            delegate?.onScanQRCodeOpenCameraError()
        }
    }

    fun stopCamera() {
        spotting = false
        camera?.let {
            it.setPreviewCallback(null)
            it.stopPreview()
            it.release()
        }
        camera = null
    }

    fun startSpotAndShowRect() {
        spotting = true
        camera?.setPreviewCallback(this)
    }

    fun openFlashlight() = setTorch(Camera.Parameters.FLASH_MODE_TORCH)

    fun closeFlashlight() = setTorch(Camera.Parameters.FLASH_MODE_OFF)

    fun onDestroy() {
        stopCamera()
        delegate = null
    }

    private fun setTorch(mode: String) {
        val c = camera ?: return
        try {
            val p = c.parameters
            p.flashMode = mode
            c.parameters = p
        } catch (e: Exception) {
            // no flash on this camera
        }
    }

    private fun startPreview() {
        val c = camera ?: return
        if (surfaceView.holder.surface?.isValid != true) return
        try {
            c.setPreviewDisplay(surfaceView.holder)
            c.startPreview()
            if (spotting) c.setPreviewCallback(this)
        } catch (e: Exception) {
            delegate?.onScanQRCodeOpenCameraError()
        }
    }

    override fun surfaceCreated(holder: SurfaceHolder) = startPreview()

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) = startPreview()

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        camera?.stopPreview()
    }

    override fun onPreviewFrame(data: ByteArray?, camera: Camera?) {
        if (!spotting || decoding || data == null || camera == null) return
        val size = try { camera.parameters.previewSize } catch (e: Exception) { null } ?: return
        decoding = true
        Thread {
            val text = try { processData(data, size.width, size.height) } catch (e: Exception) { null }
            handler.post {
                decoding = false
                if (text != null && spotting) {
                    spotting = false
                    this.camera?.setPreviewCallback(null)
                    delegate?.onScanQRCodeSuccess(text)
                }
            }
        }.start()
    }

    /** Decodes one NV21 frame; null when it holds no code. */
    protected abstract fun processData(data: ByteArray, width: Int, height: Int): String?
}
