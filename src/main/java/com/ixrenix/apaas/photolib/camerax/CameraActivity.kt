/*
 * Runs a full-screen CameraX capture screen that binds a 16:9 preview and a still-capture use
 * case, saves each shot to a file and passes that file, with watermark text and location, to a
 * view-model picked by the launch mode. initController reads file name, directory, lens, mode and
 * watermark options from the intent and creates the view-model; the activity then serves it
 * through the CameraXViewInterface callbacks such as initCamera, modeSwitch, updateImgPreview and
 * exitCamera. An orientation listener sorts sensor angles into four Degree values, updates the
 * capture rotation and crop ratio, and rotates the buttons and watermark overlay to match. The
 * optional overlay shows a clock refreshed each minute and an address from the location service,
 * which can hold the capture button disabled when location is forced. Shots collect in
 * tempFileList, which feeds a large and a small horizontal list with dialog-driven delete, confirm
 * and exit flows.
 */
package com.ixrenix.apaas.photolib.camerax

import android.animation.ValueAnimator
import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.util.Rational
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.OrientationEventListener
import android.view.Surface
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.AspectRatio
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.ixrenix.apaas.lbs.LbsOption
import com.ixrenix.apaas.lbs.QuaroraLBSService
import com.ixrenix.apaas.lbs.QuaroraLBSType
import com.ixrenix.apaas.lbs.listener.OnLocationResultListener
import com.ixrenix.apaas.lbs.location.LocErrorDesc
import com.ixrenix.apaas.lbs.location.LocationValue
import com.ixrenix.apaas.photolib.QuaroraPhotoService
import com.ixrenix.apaas.photolib.core.ImageUri
import com.ixrenix.apaas.photolib.util.PhotoUtils
import com.ixrenix.apaas.photolib.util.WaterMarkDateFormatUtil
import com.ixrenix.apaas.photolib.util.setOnSafeClickListener
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.utils.FileUtil
import com.ixrenix.apaas.utils.PathConstant
import com.ixrenix.apaas.utils.serviceTime
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.R

import java.lang.ref.WeakReference
import java.util.Date
import java.util.Timer
import java.util.TimerTask
import java.util.UUID
import java.util.concurrent.Executor

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Also implements Executor, so CameraX capture callbacks handed this activity run directly on
 * whatever thread invokes them; UI work inside them therefore goes through runOnUiThread.
 */
class CameraActivity : AppCompatActivity(), LifecycleOwner, CameraXViewInterface, Executor {

    /**
     * Spinner dialog created by showDialog() and dismissed by closeDialog(); both touch it only
     * inside synchronized(this) and only while the activity is not finishing.
     */
    private var progressDialog: MaterialDialog? = null

    /**
     * Assigned in initController from the launch mode; every button listener and the back key call
     * it, so it must exist before any of them can fire.
     */
    private lateinit var xvm: CameraXVMInterface // ViewModle

    /**
     * When null, takePhoto names each shot with a random UUID; when set, every shot in the session
     * uses this same name.
     */
    private var filename: String? = null //保存图片名字
    private var filedir: String? = null //保存图片地址
    /**
     * Only the value "1" selects the front lens in initController; null or any other value keeps
     * the back lens.
     */
    private var camerafacing: String? = "0" //前置/后置摄像头的选择参数
    /**
     * Read from the "mode" extra with default 0; chooses the view-model and, in onImageSaved,
     * whether the dialog is dismissed and buttons re-enabled after a shot.
     */
    private var mode: Int? = null

    private var pageUserText: TextView? = null
    private var timeText: TextView? = null
    private var dateText: TextView? = null
    private var addressText: TextView? = null
    private var addressMark: ImageView? = null
    private var selectNumText: TextView? = null
    private var waterMarkLayout: View? = null
    /**
     * Created by reFreshTime for the per-minute clock update and cancelled in onDestroy.
     */
    private var timer: Timer? = null //时间定时器
    /**
     * Rotation saved by rotationAction while the watermark overlay was hidden; replayed when the
     * overlay is shown again so it catches up with the current orientation.
     */
    private var backupAnim: RotateAnimation? = null

    /**
     * Surface.ROTATION_* value from the latest orientation change, starting at ROTATION_0; it sets
     * the capture target rotation and, through surface2Rational, the crop ratio.
     */
    private var configRotation = 0

    /**
     * Indexed by flashMode; positions match getMode: 0 auto, 1 on, 2 off.
     */
    private val flashIconArray: Array<Int> = arrayOf(
        R.drawable.ic_flash_auto,
        R.drawable.ic_flash_on,
        R.drawable.ic_flash_off
    )
    /**
     * Starts at 0 (auto) on every launch and is advanced only by the flash button.
     */
    private var flashMode = 0 //非上次状态持久化

    private var viewFinder: PreviewView? = null
    private lateinit var rootLayout: ConstraintLayout
    private var shade: FrameLayout? = null

    private lateinit var smallRv: RecyclerView
    private lateinit var bigRv: RecyclerView
    private lateinit var bigAdapter: PhotoBigAdapter
    private lateinit var smallAdapter: PhotoSmallAdapter
    /**
     * Photos taken this session; the same list object is handed to both adapters' constructors,
     * and each change here is followed by notifyDataSetChanged on the adapters.
     */
    private val tempFileList: MutableList<ImageUri> = ArrayList()

    /**
     * Latest location result or the cached fallback from a failed request; its address takes
     * priority in buildWaterMarkBean and it is passed to handlePicture.
     */
    private var locationValue: LocationValue? = null //定位信息
    /**
     * Only filled by extraResult when forceLbs is on; otherwise stays null when passed to
     * handlePicture.
     */
    private var bdLocationValue: Map<String, Any>? = null //百度地图定位结果, 强制定位时会用到
    /**
     * Defaults are kept unless the intent carries a "watermark" parcelable.
     */
    private var waterMarkOption: CameraXWaterMarkOption = CameraXWaterMarkOption()

    /**
     * Becomes false after a shot under forceLbs, after which tapping the overlay no longer
     * re-requests location.
     */
    private var isWaterMarkClickAble = true

    private var camera: Camera? = null
    private var imgCapture: ImageCapture? = null
    private var preview: Preview? = null

    /**
     * Last bucketed orientation, starting at UP; rotationAction receives the old and new value on
     * each change.
     */
    internal var direction = Degree.UP
    private var listner: OrientationEventListener? = null
    /**
     * Back lens by default; the switch button toggles it and rebinds through startCamera.
     */
    private var lensFacing = CameraSelector.LENS_FACING_BACK

    private var lbsType = QuaroraLBSType.AMAP_BD_MIX // 定位类型

    private var sensorController: SensorController? = null
    private var motionValid: Boolean = false
    private var motionCheckToast: Toast? = null
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Fixed for the life of this activity instance; the warm-up capture in takeInitPhoto writes to
     * this name under tempCameraFiles, and the name is also passed to handlePicture for every
     * shot.
     */
    private val previewName = "initPreview" + UUID.randomUUID() + ".jpg"
    /**
     * Polls SensorController.isMoved; while the device has not moved it shows a prompt to move the
     * camera and reschedules itself every 2000 ms, and once movement is seen it stops
     * rescheduling. onDestroy removes any pending run.
     */
    private val motionRunnable = object : Runnable {
        override fun run() {
            motionValid = sensorController?.isMoved ?: false
            if (!motionValid) {
                // Cancelling the previous toast before building a new one keeps repeated prompts
                // from stacking up.
                motionCheckToast?.cancel()
                motionCheckToast = Toast.makeText(this@CameraActivity, "", Toast.LENGTH_SHORT)
                motionCheckToast?.setText("请转动或移动下相机")
                motionCheckToast?.show()
                handler.postDelayed(this, 2000)
            }
        }
    }

    /**
     * Sets window flags and layout, wires the confirm and cancel buttons, then initController
     * creates the view-model and calls initVM; camera binding itself happens later in initCamera.
     * The orientation listener is enabled last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_camera_x)
        rootLayout = findViewById(R.id.camera_root)
        sensorController = SensorController(this)
        initAlbumPreview()
        initController(intent)
        // Every time the orientation of device changes, recompute layout
        listner = object : OrientationEventListener(this@CameraActivity) {
            override fun onOrientationChanged(orientation: Int) {
                if (orientation == ORIENTATION_UNKNOWN) {
                    return
                }
                // Only angles near the four axes change the direction: 351–359 and 0–9 give UP,
                // 81–99 RIGHT, 171–189 DOWN, 261–279 LEFT. Anything in between keeps the current
                // value, so for example 85 turns to RIGHT but 100 or 45 leaves direction
                // unchanged, which stops flicker near the boundaries.
                val newDirection =
                        when {
                            (orientation > 350 || orientation < 10) -> Degree.UP
                            (orientation in 81..99) -> Degree.RIGHT
                            (orientation in 171..189) -> Degree.DOWN
                            (orientation in 261..279) -> Degree.LEFT
                            else -> direction
                        }

                // rotationAction runs only on a real change, with the previous direction saved
                // before it is overwritten.
                if (direction != newDirection) {
                    val oldDirection = direction
                    direction = newDirection
                    rotationAction(oldDirection, direction)
                }
            }
        }
        listner?.enable()
        // Shows the shot count only if the list already holds items at this point.
        if (tempFileList.size > 0) {
            selectNumText?.text = "已拍摄" + tempFileList.size + "张照片"
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Stops the clock timer, orientation listener, motion sensor, pending motion check and toast,
     * and clears both static camera listeners on QuaroraPhotoService so they are not kept after
     * this screen is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        timer?.cancel()
        listner?.disable()
        camera = null
        imgCapture = null
        preview = null
        viewFinder = null
        sensorController?.stop()
        handler.removeCallbacks(motionRunnable)
        motionCheckToast?.cancel()
        QuaroraPhotoService.onCameraListener = null
        QuaroraPhotoService.onCameraConsecutiveListener = null
    }


    /**
     * Reads all launch options from the intent; each extra may be absent, in which case the field
     * stays null or keeps its default.
     */
    private fun initController(intent: Intent?) {
        filename = intent?.getStringExtra("filename")
        filedir = intent?.getStringExtra("filedir") //保存图片路径
        //摄像头朝向
        camerafacing = intent?.getStringExtra("cameraFacing")
        // The elvis fallback guarantees mode is non-null here, which the mode!! on the view-model
        // factory call relies on.
        mode = intent?.getIntExtra("mode", 0) ?: 0 //0 拍照模式 1 相册模式
        val parcelableExtra =
                intent?.getParcelableExtra<CameraXWaterMarkOption>("watermark") //拿到水印
        if (parcelableExtra != null) waterMarkOption = parcelableExtra
        // 初始化
        xvm = CameraXVmFactory.getCameraXVM(mode!!, this@CameraActivity)
        xvm.initVM(intent)

        // Comparing from the literal side keeps a null cameraFacing extra from throwing; it simply
        // leaves the back lens selected.
        if ("1".equals(camerafacing)) {
            lensFacing = CameraSelector.LENS_FACING_FRONT
        }
    }

    /**
     * Mode 0 hides the multi-shot controls (confirm, cancel, thumbnail strip and counter) and
     * builds no overlay, leaving waterMarkLayout null. Any other mode shows those controls and
     * inflates the overlay, but adds and fills it only when waterMarkOption.preview is true.
     */
    override fun modeSwitch(mode: Int) {
        if (mode == 0) { //拍照单
            findViewById<ImageButton>(R.id.confirm_btn).visibility = View.GONE
            findViewById<ImageButton>(R.id.cancel_btn).visibility = View.GONE
            smallRv.visibility = View.GONE
            selectNumText?.visibility = View.GONE
        } else {
            findViewById<ImageButton>(R.id.confirm_btn).visibility = View.VISIBLE
            findViewById<ImageButton>(R.id.cancel_btn).visibility = View.VISIBLE
            smallRv.visibility = View.VISIBLE
            selectNumText?.visibility = View.VISIBLE
            // The root is passed only so the inflater can produce matching layout params;
            // attachToRoot is false because the view is added below with its own ConstraintLayout
            // params.
            waterMarkLayout = LayoutInflater.from(this)
                    .inflate(
                            R.layout.layout_watermark_camerax,  // watermark item
                            findViewById(R.id.camera_root),  // parent view
                            false
                    )
            if (waterMarkOption.preview) {
                //水印开关打开
                pageUserText = waterMarkLayout?.findViewById(R.id.capture_page_name)
                timeText = waterMarkLayout?.findViewById(R.id.capture_time)
                dateText = waterMarkLayout?.findViewById(R.id.capture_date)
                addressMark = waterMarkLayout?.findViewById(R.id.capture_address_mark)
                addressText = waterMarkLayout?.findViewById(R.id.capture_address_text)

                //set text font
                val openSans = Typeface.createFromAsset(
                        ApplicationContext.context.assets,
                        "fonts/OpenSans-Regular.ttf"
                )
                pageUserText?.typeface = openSans
                timeText?.typeface = openSans
                dateText?.typeface = openSans
                addressText?.typeface = openSans

                // The overlay is 260 dp wide and 30 dp from the left edge. "top" places it 100 dp
                // below the top, "center" centers it vertically by constraining both top and
                // bottom to the root, and any other value puts it 50 dp above the capture button.
                val waterMarkLayoutParams =
                        ConstraintLayout.LayoutParams(
                                DisplayUtil.dp2px(260f),
                                ConstraintLayout.LayoutParams.WRAP_CONTENT
                        )
                when (waterMarkOption.position) {
                    "top" -> {
                        waterMarkLayoutParams.leftToLeft = R.id.camera_root
                        waterMarkLayoutParams.leftMargin = DisplayUtil.dp2px(30f)
                        waterMarkLayoutParams.topToTop = R.id.camera_root
                        waterMarkLayoutParams.topMargin = DisplayUtil.dp2px(100f)
                    }
                    "center" -> {
                        waterMarkLayoutParams.leftToLeft = R.id.camera_root
                        waterMarkLayoutParams.leftMargin = DisplayUtil.dp2px(30f)
                        waterMarkLayoutParams.topToTop = R.id.camera_root
                        waterMarkLayoutParams.bottomToBottom = R.id.camera_root
                    }
                    else -> {
                        waterMarkLayoutParams.leftToLeft = R.id.camera_root
                        waterMarkLayoutParams.leftMargin = DisplayUtil.dp2px(30f)
                        waterMarkLayoutParams.bottomToTop = R.id.capture_btn
                        waterMarkLayoutParams.bottomMargin = DisplayUtil.dp2px(50f)
                    }
                }
                rootLayout.addView(waterMarkLayout, waterMarkLayoutParams)

                //设置水印内容
                pageUserText?.text = waterMarkOption.basicText
                // formatDate fills time and date once, then reFreshTime keeps the time current; an
                // OutOfMemoryError while starting the timer is only printed, leaving the static
                // time shown.
                if (waterMarkOption.hasTimer) {
                    formatDate()
                    try {
                        reFreshTime()
                    } catch (e: OutOfMemoryError) {
                        e.printStackTrace()
                    }
                }
                //lbs info for watermark
                if (waterMarkOption.needLbsInfo) {
                    // Under forceLbs the capture button stays unclickable until a location
                    // callback in startLocation turns it back on.
                    if (waterMarkOption.forceLbs) {
                        findViewById<ImageButton>(R.id.capture_btn).isClickable = false
                    }
                    // The attached style hides the pin icon; the address text itself is shown in
                    // both cases.
                    if (waterMarkOption.waterMarkAttach){
                        addressMark?.visibility = View.GONE
                    }else{
                        addressMark?.visibility = View.VISIBLE
                    }
                    addressText?.visibility = View.VISIBLE
                    startLocation()
                }

                //点击重新获取定位
                waterMarkLayout?.setOnSafeClickListener{
                    if (isWaterMarkClickAble) {
                        addressText?.text = "地址获取中，请稍后......"
                        startLocation()
                    }
                }
            }
        }
    }

    /**
     * Waits for the ProcessCameraProvider future on the main executor, then builds a fresh Preview
     * and ImageCapture (the capture using the current configRotation), unbinds everything and
     * binds both to this activity's lifecycle for the chosen lens. It then attaches the
     * PreviewView surface, starts the motion sensor, schedules the first motion check 300 ms later
     * and fires the warm-up capture. The lens switch calls it again, so each switch rebuilds and
     * rebinds all use cases.
     */
    private fun startCamera() {
        // The metrics are only logged; nothing below uses them.
        val metrics = DisplayMetrics().also { viewFinder?.display?.getRealMetrics(it) }
        Log.d(TAG, "Screen metrics: ${metrics.widthPixels} x ${metrics.heightPixels}")
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)

        cameraProviderFuture.addListener(Runnable {
            // Used to bind the lifecycle of cameras to the lifecycle owner
            val cameraProvider: ProcessCameraProvider = cameraProviderFuture.get()
            // Preview
            setPreviewConfig()
            setCaptureConfig(configRotation)
            val cameraSelector = CameraSelector.Builder().requireLensFacing(lensFacing).build()
            // Bind use cases to camera
            try {
                // Unbind use cases before rebinding
                cameraProvider.unbindAll()
                // A variable number of use-cases can be passed here -- camera provides access to CameraControl & CameraInfo
                camera = cameraProvider.bindToLifecycle(
                        this,
                        cameraSelector,
                        preview,
                        imgCapture
                )
                preview?.setSurfaceProvider(viewFinder?.surfaceProvider)
                Log.d(TAG, "enablePreview when start")
                //start sensor
                sensorController?.start()
                handler.postDelayed(motionRunnable, 300)
                takeInitPhoto()
            } catch (exc: Exception) {
                exc.printStackTraceAndLog()
                Log.e(TAG, "Use case binding failed", exc)
            }

        }, ContextCompat.getMainExecutor(this))
    }

    private fun setPreviewConfig() {
        preview = Preview.Builder().apply {
            // We request aspect ratio but no resolution to match preview config, but letting
            // CameraX optimize for whatever specific resolution best fits our use cases
            setTargetAspectRatio(AspectRatio.RATIO_16_9)
        }.build()
    }

    //set capture config
    private fun setCaptureConfig(rotate: Int) {
        imgCapture = ImageCapture.Builder().apply {
            // We request aspect ratio but no resolution
            setTargetAspectRatio(AspectRatio.RATIO_16_9)

            // Set capture mode to maximize quality
            setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
            // Set flash mode if available
            setFlashMode(ImageCapture.FLASH_MODE_AUTO)

            // Set initial target rotation
            setTargetRotation(rotate)
        }.build()
    }

    //拍照
    private fun takeInitPhoto() {
        //拍摄图片
        lifecycleScope.launch(Dispatchers.Main) {
            try {
                findViewById<ImageButton>(R.id.capture_btn).visibility = View.GONE
                val imgCapture = imgCapture ?: return@launch
                // The crop ratio follows the current orientation, 9:16 upright or 16:9 sideways.
                imgCapture.setCropAspectRatio(surface2Rational())
                // create a file to save the image
                val file = FileUtil.createFile(PathConstant.AppPath + "/tempCameraFiles", previewName)
                val outputOptions = ImageCapture.OutputFileOptions.Builder(file).build()
                // Because this activity's execute runs the callback immediately on the calling
                // thread, button changes are posted with runOnUiThread.
                imgCapture.takePicture(outputOptions, this@CameraActivity,
                        object : ImageCapture.OnImageSavedCallback {
                            override fun onError(exc: ImageCaptureException) {
                                this@CameraActivity.runOnUiThread {
                                    findViewById<ImageButton>(R.id.capture_btn).visibility = View.VISIBLE
                                }
                            }

                            override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                                this@CameraActivity.runOnUiThread {
                                    findViewById<ImageButton>(R.id.capture_btn).visibility = View.VISIBLE
                                }
                            }
                        })
            } catch (e: java.lang.Exception) {
                Toast.makeText(this@CameraActivity, "", Toast.LENGTH_SHORT).apply {
                    setText("请退出相机再重试")
                    show()
                }
            }
        }
    }

    //拍照
    private fun takePhoto(view: View) {
        try {
            val imgCapture = imgCapture ?: return
            imgCapture.setCropAspectRatio(surface2Rational())
            val currentFileName = filename ?: UUID.randomUUID().toString() + ".jpg"
            // create a file to save the image
            val file = FileUtil.createFile(filedir, currentFileName)
            val outputOptions = ImageCapture.OutputFileOptions.Builder(file).build()
            // The dialog is built through weak references and shown via the private showDialog
            // overload, which does nothing once the activity is finishing or destroyed.
            val contextReference = WeakReference<Context>(this@CameraActivity)
            val dialog = LifecycleProgressDialog(contextReference.get()).apply {
                setMessage("请稍候...".translate())
                setTitle("提示".translate())
                setCanceledOnTouchOutside(false)
            }
            val weakDialog = WeakReference(dialog)
            showDialog(weakDialog, contextReference, true)
            imgCapture.takePicture(outputOptions, this@CameraActivity,
                    object : ImageCapture.OnImageSavedCallback {
                        // On failure the progress dialog is hidden and any partly written file
                        // deleted; the error is logged and a dialog offers one button that
                        // confirms the current pictures through the view-model, restores the
                        // buttons and finishes the activity.
                        override fun onError(exc: ImageCaptureException) {
                            this@CameraActivity.runOnUiThread {
                                this@CameraActivity.showDialog(weakDialog, contextReference, false)
                                if (file.exists()) {
                                    file.delete()
                                }
                                try {
                                    // Throwing and catching at once only produces an exception
                                    // with a stack trace for printStackTraceAndLog.
                                    throw Exception("拍照异常:${exc.message}")
                                } catch (e: Exception) {
                                    e.printStackTraceAndLog()
                                    MaterialDialog.Builder(this@CameraActivity)
                                            .title("系统信息".translate())
                                            .positiveText(R.string.delete_pic_confirm)
                                            .content("系统错误，请重新拍照。".translate())
                                            .canceledOnTouchOutside(false)
                                            .onPositive { dialog, which ->
                                                xvm.confirmPics()
                                                view.isClickable = true
                                                this@CameraActivity.findViewById<ImageButton>(R.id.cancel_btn).isClickable = true
                                                this@CameraActivity.findViewById<ImageButton>(R.id.confirm_btn).isClickable = true
                                                if (!this@CameraActivity.isFinishing ||
                                                        !this@CameraActivity.isDestroyed) {
                                                    dialog.dismiss()
                                                }
                                                this@CameraActivity.finish()
                                            }.build().apply {
                                                if (!this@CameraActivity.isFinishing &&
                                                        !this@CameraActivity.isDestroyed) {
                                                    show()
                                                }
                                            }
                                }
                            }
                        }

                        // When mode is null or non-zero, the dialog is dismissed and buttons
                        // re-enabled before the file goes to handlePicture with a fresh watermark
                        // snapshot. In mode 0 the file is handed over without dismissing the
                        // dialog or re-enabling buttons; the dialog's own ON_DESTROY observer
                        // dismisses it when the activity ends.
                        override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                            this@CameraActivity.runOnUiThread(Runnable {
                                if (mode == null || mode != 0){
                                    this@CameraActivity.showDialog(weakDialog, contextReference, false)
                                    view.isClickable = true
                                    val waterMarkBean = buildWaterMarkBean()
                                    xvm.handlePicture(this@CameraActivity, "", filedir, currentFileName, previewName, waterMarkBean, locationValue, bdLocationValue)
                                    findViewById<ImageButton>(R.id.cancel_btn).isClickable = true
                                    findViewById<ImageButton>(R.id.confirm_btn).isClickable = true
                                } else {
                                    val waterMarkBean = buildWaterMarkBean()
                                    xvm.handlePicture(this@CameraActivity, "", filedir, currentFileName, previewName, waterMarkBean, locationValue, bdLocationValue);
                                }
                            })
                        }
                    })
        } catch (e: java.lang.Exception) {
            Toast.makeText(this@CameraActivity, "", Toast.LENGTH_SHORT).apply {
                setText("请退出相机再重试")
                show()
            }
        }
    }

    /**
     * 构建时间，地址信息
     */
    private fun buildWaterMarkBean(): WaterMarkBean {
        val pageUser = pageUserText?.text.toString()
        val time = timeText?.text.toString()
        val date = dateText?.text.toString()
        val address = locationValue?.address ?: (addressText?.text ?: "").toString()
        return WaterMarkBean(waterMarkOption.waterMarkAttach, pageUser, time, date, address)
    }

    /**
     * Runs the command synchronously on the caller's thread; no thread switch happens here.
     */
    override fun execute(command: Runnable) {
        command.run()
    }

    //预览样式
    private fun initAlbumPreview() {
        //确认选择
        findViewById<View>(R.id.confirm_btn).setOnSafeClickListener {
            xvm.confirmPics()
        }
        //取消选择
        findViewById<View>(R.id.cancel_btn).setOnSafeClickListener {
            MaterialDialog.Builder(this)
                    .title(R.string.exit_take_pic_title)
                    .negativeText(R.string.exit_take_pic_cancel)
                    .positiveText(R.string.exit_take_pic_confirm)
                    .content(R.string.exit_take_pic_content)
                    .canceledOnTouchOutside(false)
                    .onPositive { _, _ ->
                        xvm.deletePicsAndExit()
                    }.build().show()
        }
    }

    override fun exitCamera() {
        finish()
    }

    /**
     * Looks up the views, sizes the large list to three quarters of the screen height, attaches
     * both adapters over tempFileList with an initial watermark snapshot and installs the click
     * handlers. startCamera is posted to the preview view so it runs after layout, when the view
     * has a display to read metrics from.
     */
    override fun initCamera() {
        // Fullscreen
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
        supportActionBar?.hide()

        viewFinder = findViewById(R.id.view_finder)
        shade = findViewById(R.id.shade)
        bigRv = findViewById(R.id.big_recycle_view)
        smallRv = findViewById(R.id.small_recycle_view)
        selectNumText = findViewById(R.id.capture_select_num)

        val height = PhotoUtils.getScreenHeight(this)

        bigRv.layoutParams.height = height * 3 / 4
        bigRv.setItemViewCacheSize(-1)
        bigRv.layoutManager = CameraLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        smallRv.layoutManager = CameraLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)

        val waterMarkBean = buildWaterMarkBean()
        bigAdapter = PhotoBigAdapter(this, tempFileList, waterMarkBean, waterMarkOption)
        smallAdapter = PhotoSmallAdapter(this, tempFileList)
        bigRv.adapter = bigAdapter
        smallRv.adapter = smallAdapter

        setClickListener()

        // 界面初始化完成之后再 startCamera()
        viewFinder?.post {
            startCamera()
        }
    }

    //设置点击事件
    private fun setClickListener() {
        //切换摄像头
        findViewById<View>(R.id.switch_btn).setOnSafeClickListener {
            lensFacing = if (lensFacing == CameraSelector.LENS_FACING_FRONT) {
                 CameraSelector.LENS_FACING_BACK
            } else {
                 CameraSelector.LENS_FACING_FRONT
            }
            try {
                startCamera()
            } catch (e: Exception) {
                e.printStackTraceAndLog()
            }
        }

        //闪光
        findViewById<View>(R.id.flash_btn).setOnSafeClickListener {
            // Cycles 0, 1, 2 and back to 0, for example 2 becomes (2 + 1) % 3 = 0; the icon and
            // the live ImageCapture flash mode change together.
            flashMode = (flashMode + 1) % 3
            (it as ImageButton).setImageResource(flashIconArray[flashMode])
            imgCapture?.flashMode = getMode(flashMode)
        }

        //拍照
        findViewById<View>(R.id.capture_btn).setOnSafeClickListener { view ->
            view.isClickable = false
            this@CameraActivity.findViewById<ImageButton>(R.id.cancel_btn).isClickable = false
            this@CameraActivity.findViewById<ImageButton>(R.id.confirm_btn).isClickable = false
            // When the view-model refuses another shot, the three buttons are restored here and no
            // capture starts.
            if (!xvm.checkShotCounterPermission("")) {
                view.isClickable = true
                this@CameraActivity.findViewById<ImageButton>(R.id.cancel_btn).isClickable = true
                this@CameraActivity.findViewById<ImageButton>(R.id.confirm_btn).isClickable = true
                return@setOnSafeClickListener
            }
            takePhoto(view)
            // After the first shot under forced location, the overlay no longer re-requests
            // location on tap.
            if (waterMarkOption.forceLbs) isWaterMarkClickAble = false
        }

        bigAdapter.setOnItemDelClickListener(object : PhotoBigAdapter.OnItemDelClickListener {
            override fun onItemDelete(view: View, position: Int) {
                showMaterialDialog(position)
            }
        })

        // Opening the large view hides the overlay, which also stops any running rotation on it,
        // and the flash, switch and capture buttons.
        smallAdapter.setOnItemClickListener(object : PhotoSmallAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                //点击小图打开大图
                showBigRecycleView(position)
                waterMarkLayout?.clearAnimation()
                waterMarkLayout?.invalidate()
                waterMarkLayout?.visibility = View.GONE
                findViewById<ImageButton>(R.id.flash_btn).visibility = View.GONE
                findViewById<ImageButton>(R.id.switch_btn).visibility = View.GONE
                findViewById<ImageButton>(R.id.capture_btn).visibility = View.GONE
            }
        })

        smallAdapter.setOnItemDelClickListener(object : PhotoSmallAdapter.OnItemDelClickListener {
            override fun onItemDelete(view: View, position: Int) {
                showMaterialDialog(position)
            }
        })

        // Tapping the preview closes the large list back to the strip, shows the overlay again
        // with any rotation saved while it was hidden, and restores the camera buttons.
        viewFinder?.setOnSafeClickListener {//点击切换图片位置
            if (bigRv.visibility== View.VISIBLE){
                bigRv.visibility = View.GONE
                smallRv.visibility = View.VISIBLE
                shade?.visibility = View.GONE
            }
            waterMarkLayout?.visibility = View.VISIBLE
            backupAnim?.let {
                waterMarkLayout?.startAnimation(it)
            }
            findViewById<ImageButton>(R.id.flash_btn).visibility = View.VISIBLE
            findViewById<ImageButton>(R.id.switch_btn).visibility = View.VISIBLE
            findViewById<ImageButton>(R.id.capture_btn).visibility = View.VISIBLE
        }
    }

    /**
     * Uses a 300 ms animator from 0 to 500 as a timer: on the update carrying the start value 0 it
     * refreshes and shows the large list with its shade, and on the update carrying the end value
     * 500 it scrolls to the tapped photo.
     */
    private fun showBigRecycleView(position: Int) {
        val animator = ValueAnimator.ofInt(0, 500)
        animator.duration = 300
        animator.addUpdateListener {
            val value: Int = it.animatedValue as? Int ?: 0
            if (value == 0) {//动画开始，将大的bitmap显示出来
                bigAdapter.notifyDataSetChanged()
                bigRv.visibility = View.VISIBLE
                smallRv.visibility = View.GONE
                shade?.visibility = View.VISIBLE
            }
            if (value == 500) {//动画结束，移动到指定位置
                bigRv.smoothScrollToPosition(position)
            }
        }
        animator.start()
    }

    /**
     * Asks before deleting; on confirm it removes the item when the index is in range, tells the
     * view-model, refreshes both lists and updates the UI. For example, deleting one of three
     * shots shows a count of 2; deleting the last restores the camera buttons, overlay and tip
     * text.
     */
    private fun showMaterialDialog(position: Int) {
        MaterialDialog.Builder(this)
                .title(R.string.delete_pic_title)
                .negativeText(R.string.delete_pic_cancel)
                .positiveText(R.string.delete_pic_confirm)
                .content(R.string.delete_pic_content)
                .canceledOnTouchOutside(false)
                .onPositive { dialog, which ->
                    if (tempFileList.size > position) {
                        tempFileList.removeAt(position)
                    }
                    xvm.deletePic(position)
                    bigAdapter.notifyDataSetChanged()
                    smallAdapter.notifyDataSetChanged()
                    if (tempFileList.size == 0) {
                        shade?.visibility = View.GONE
                        bigRv.visibility = View.GONE
                        smallRv.visibility = View.VISIBLE
                        findViewById<ImageButton>(R.id.flash_btn).visibility = View.VISIBLE
                        findViewById<ImageButton>(R.id.switch_btn).visibility = View.VISIBLE
                        waterMarkLayout?.visibility = View.VISIBLE
                        backupAnim?.let {
                            waterMarkLayout?.startAnimation(it)
                        }
                        findViewById<ImageButton>(R.id.capture_btn).visibility = View.VISIBLE
                        selectNumText?.text = getString(R.string.take_picture_tip)
                    } else {
                        selectNumText?.text = "已拍摄" + tempFileList.size + "张照片"
                    }

                }.build().show()
    }

    //格式化日期
    private fun formatDate() {
        val systemTime = serviceTime().time
        val currentTime: String = WaterMarkDateFormatUtil.parseStamp2Date(systemTime, "yyyy-MM-dd HH:mm")
        val time = currentTime.substring(currentTime.indexOf(" "), currentTime.length)
        val date = currentTime.substring(0, currentTime.indexOf(" "))
        val weekend = WaterMarkDateFormatUtil.getDayOfWeek(date)

        timeText?.text = time
        // The attached style uses a 13 sp clock.
        if (waterMarkOption.waterMarkAttach) timeText?.textSize = 13f
        dateText?.text = "$date $weekend"

    }

    //定时刷新时间
    private fun reFreshTime() {
        timer = Timer()
        timer?.schedule(object : TimerTask() {
            override fun run() {
                val sysTime = Date().time
                this@CameraActivity.runOnUiThread {
                    val currentTime: String = WaterMarkDateFormatUtil.parseStamp2Date(
                            sysTime,
                            "HH:mm"
                    )
                    timeText?.text = currentTime
                }
            }
        }, 0, 1000 * 60)
    }

    /**
     * Null images are ignored; otherwise the image is appended, the large adapter gets a fresh
     * watermark snapshot so new items show current overlay text, both lists are refreshed and the
     * counter updated.
     */
    override fun updateImgPreview(image: ImageUri?) {
        if (image == null) return
        else {
            tempFileList.add(image)
            bigAdapter.updateWaterMarkBean(buildWaterMarkBean())
            bigAdapter.notifyDataSetChanged()
            smallAdapter.notifyDataSetChanged()
            if (tempFileList.size > 0) {
                selectNumText?.text = "已拍摄" + tempFileList.size + "张照片"
            }
        }
    }

    /**
     * A non-empty message is toasted; a non-null list replaces the whole contents of tempFileList,
     * while a null list leaves it unchanged.
     */
    override fun updateAlbum(cachedList: List<ImageUri>?, msg: String?) {
        if (!TextUtils.isEmpty(msg)) {
            showToast(msg!!)
        }
        if (cachedList != null) {
            tempFileList.clear()
            tempFileList.addAll(cachedList)
        }
    }

    override fun updateAlbumNew(cachedList: List<CameraConsecutiveImage>?, msg: String?) {
        // do nothing
    }

    override fun showToast(msg: String) {
        Toast.makeText(this, "", Toast.LENGTH_SHORT).apply {
            setText(msg)
            show()
        }
    }


    /**
     * Each call builds and shows a new indeterminate dialog and replaces the stored reference;
     * nothing is shown once the activity is finishing or destroyed.
     */
    override fun showDialog() {
        if (isDestroy(this)) return
        synchronized(this) {
            progressDialog = MaterialDialog.Builder(this).canceledOnTouchOutside(false).progress(true, 0).content("正在处理照片,请稍候").build().apply { show() }
        }
    }

    /**
     * Dismisses only the most recently stored dialog, and only if it is still showing.
     */
    override fun closeDialog() {
        if (isDestroy(this)) return
        synchronized(this) {
            if (progressDialog == null) return
            if (progressDialog!!.isShowing) progressDialog!!.dismiss()
        }
    }

    /**
     * The back key exits through the view-model's delete-and-exit path instead of the default
     * handling in super.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            xvm.deletePicsAndExit()
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * 摄像机方向
     */
    enum class Degree(val degree: Float) {
        UP(0f), DOWN(180f), RIGHT(90f), LEFT(270f)
    }

    /**
     * 动画
     */
    private fun animRotate(from: Float, to: Float, duration: Long = 500): RotateAnimation {

        val ra = RotateAnimation(
                from, to,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        )
        ra.duration = duration
        ra.fillAfter = true
        ra.interpolator = LinearInterpolator()
        ra.repeatMode = Animation.RESTART

        return ra
    }

    /**
     * Maps the new direction to a Surface rotation (UP 0, RIGHT 270, DOWN 180, LEFT 90), applies
     * it to the current capture use case and rotates the four buttons. Signs are flipped to choose
     * the turning direction: UP to RIGHT animates 0 to -90, RIGHT to UP animates -90 to 0, DOWN to
     * LEFT animates 180 to -270, and UP to LEFT animates 0 to 90.
     */
    internal fun rotationAction(from: Degree, to: Degree) {
        var finalFrom = from.degree
        var finalTo = to.degree
        when (to) {
            Degree.UP -> {
                Log.d("XCamera", "phone set to up")
                configRotation = Surface.ROTATION_0
                finalFrom = -from.degree
            }
            Degree.RIGHT -> {
                Log.d("XCamera", "phone set to right")
                configRotation = Surface.ROTATION_270
                if (from == Degree.UP || from == Degree.DOWN) {
                    finalTo = -to.degree
                }
            }
            Degree.DOWN -> {
                Log.d("XCamera", "phone set to down")
                configRotation = Surface.ROTATION_180
                finalFrom = -from.degree
            }
            Degree.LEFT -> {
                Log.d("XCamera", "phone set to left")
                configRotation = Surface.ROTATION_90
                finalTo =
                        if (from == Degree.DOWN) -Degree.LEFT.degree
                        else Degree.RIGHT.degree
            }
        }
        // configRotation also survives rebinding, since setCaptureConfig reads it when startCamera
        // builds a new ImageCapture.
        imgCapture?.setTargetRotation(configRotation)
        findViewById<ImageButton>(R.id.confirm_btn).startAnimation(animRotate(finalFrom, finalTo))
        findViewById<ImageButton>(R.id.cancel_btn).startAnimation(animRotate(finalFrom, finalTo))
        findViewById<ImageButton>(R.id.flash_btn).startAnimation(animRotate(finalFrom, finalTo))
        findViewById<ImageButton>(R.id.switch_btn).startAnimation(animRotate(finalFrom, finalTo))
        // A visible overlay rotates now and any saved rotation is dropped; a hidden one gets a 100
        // ms rotation stored in backupAnim for when it is shown again.
        waterMarkLayout?.let {
            if (it.visibility == View.VISIBLE) {
                backupAnim = null
                Log.d("XCamera", "finalFrom $finalFrom to finalTo $finalTo")
                val anim = animRotate(finalFrom, finalTo)
                waterMarkLayout?.startAnimation(anim)
            } else {
                backupAnim = animRotate(finalFrom, finalTo, 100)
            }
        }
    }

    /**
     * Upright rotations (0, 180 and any unknown value) crop to 9:16; sideways rotations (90 and
     * 270) crop to 16:9.
     */
    private fun surface2Rational(): Rational {
        when (configRotation) {
            Surface.ROTATION_0 -> {
                return Rational(9, 16)
            }
            Surface.ROTATION_180 -> {
                return Rational(9, 16)
            }
            Surface.ROTATION_90 -> {
                return Rational(16, 9)
            }
            Surface.ROTATION_270 -> {
                return Rational(16, 9)
            }
            else -> {
                return Rational(9, 16)
            }
        }
    }

    /**
     * A null activity counts as destroyed, so callers simply skip their UI work.
     */
    private fun isDestroy(activity: Activity?): Boolean {
        return if (activity == null) {
            true
        } else activity.isFinishing || activity.isDestroyed
    }

    companion object {
        private const val TAG = "CameraActivity"
        private const val DefaultFailed: String = "地址获取中，请稍后......"
    }

    /**
     * Unknown indices fall back to auto flash, matching index 0.
     */
    private fun getMode(mode: Int): Int {
        return when (mode) {
            0 -> ImageCapture.FLASH_MODE_AUTO
            1 -> ImageCapture.FLASH_MODE_ON
            2 -> ImageCapture.FLASH_MODE_OFF
            else -> ImageCapture.FLASH_MODE_AUTO
        }
    }

    /**
     * Requests a location and updates the address text and capture button from the callbacks. A
     * non-blank address always enables capture; a blank one shows the failure text and allows
     * capture only when forceLbs is off.
     */
    private fun startLocation() {
        QuaroraLBSService.doLocation(this, LbsOption(lbsType).setScene("CameraActivity"), object : OnLocationResultListener {
            override fun onLocationScan(isScaning: Boolean) {
                // Shown on every scan notification, regardless of the isScaning value.
                Toast.makeText(this@CameraActivity, "正在校准地址，请稍候...".translate(), Toast.LENGTH_SHORT).show()
            }

            override fun onLocationStart() {
                if (waterMarkOption.needLbsInfo) {
                    addressText?.text = "水印获取中，请稍后......"
                }
            }

            override fun onLocationResult(locationValue: LocationValue?) {
                this@CameraActivity.locationValue = locationValue
                addressText?.text = if (locationValue?.address.isNullOrBlank()) "定位失败".translate() else locationValue?.address
                if (locationValue?.address.isNullOrBlank()) {
                    findViewById<ImageButton>(R.id.capture_btn).isClickable = !waterMarkOption.forceLbs
                } else {
                    findViewById<ImageButton>(R.id.capture_btn).isClickable = true
                }

            }

            // The extra map is kept only when forced location is on.
            override fun extraResult(extra: Map<String, Any>?) {
                if (waterMarkOption.forceLbs) {
                    bdLocationValue = extra
                }
            }

            override fun onLbsFailedWithDetail(error: LocErrorDesc?, reason: String?) {
                val cache = QuaroraLBSService.getLocationCache(this@CameraActivity, LbsOption())
                // The last cached location is used only when the failure is not a permission
                // denial, the cache's exception text is blank, and at least one coordinate is
                // non-zero (0,0 counts as no fix).
                if (error != LocErrorDesc.PERMISSSION_DENIED && cache != null && cache.exception.isNullOrBlank() && (cache.longitude != 0.0 || cache.latitude != 0.0)) {
                    this@CameraActivity.locationValue = cache //获取上次成功地址
                    addressText?.text = if (cache.address.isNullOrBlank()) "定位失败".translate() else cache.address
                    if (cache.address.isNullOrBlank()) {
                        findViewById<ImageButton>(R.id.capture_btn).isClickable = !waterMarkOption.forceLbs
                    } else {
                        findViewById<ImageButton>(R.id.capture_btn).isClickable = true
                    }
                } else {
                    //有旧地址时不视为出错
                    if (this@CameraActivity.locationValue?.address.isNullOrBlank()) { //没有旧地址，并且定位错误
                        Log.d(TAG, "定位失败，错误码：$reason")
                        if (this@CameraActivity.locationValue != null) {
                            addressText?.text = "定位失败".translate()
                        } else {
                            addressText?.text = reason
                        }
                        findViewById<ImageButton>(R.id.capture_btn).isClickable = !waterMarkOption.forceLbs
                    }
                }
            }
        })
    }

    /**
     * Registers itself as an observer when the context is a LifecycleOwner and dismisses itself on
     * ON_DESTROY, so a dialog left open by a capture is closed together with its activity.
     */
    class LifecycleProgressDialog(context: Context?) : ProgressDialog(context), LifecycleObserver {
        init {
            if (context is LifecycleOwner) {
                (context as LifecycleOwner).lifecycle.addObserver(this)
            }
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        fun onDestroy() {
            dismiss()
        }
    }

    /**
     * Returns early when either weak reference is cleared or the activity is finishing or
     * destroyed, and acts only when the context is an Activity; exceptions from show or dismiss
     * are printed and swallowed.
     */
    private fun showDialog(weakDialog: WeakReference<LifecycleProgressDialog>, contextReference: WeakReference<Context>, show: Boolean) {
        if (weakDialog.get() == null || contextReference.get() == null) return
        val dialog = weakDialog.get()!!
        val context = contextReference.get()
        if (context is Activity) {
            val activity = context as Activity
            if (activity.isFinishing || activity.isDestroyed) return
            try {
                if (show) dialog.show() else dialog.dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

}
