/*
 * Runs a camera screen that fills a set of photo slots read from the consecutiveValue extra. Each
 * slot is one CameraConsecutiveImage in viewDataList, and slots are gathered into tabs
 * (cameraTabs), either one tab per slot or one tab per group. For the selected tab,
 * rebuildTempList flattens its photos into tempFileList, with two parallel lists that map every
 * page back to its slot and its position inside that slot; the pager, the strip, deletion and
 * reshooting all address photos through these three lists. A capture tap sets a flag that the
 * CameraX analysis callback consumes on the next frame, saving that frame and passing it to
 * xvm.handlePicture. The page moves between CAPTURE, PREVIEW and REPLAY through changePageStatus,
 * and updateImgPreview moves on to the next empty slot or unfilled tab after a new shot, while a
 * rotated watermark overlay shows time, text and an address from requestLocation, which a timeout
 * job guards.
 */
package com.ixrenix.apaas.photolib.camerax

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.OrientationEventListener
import android.view.View
import android.view.ViewConfiguration
import android.view.WindowManager
import android.view.animation.RotateAnimation
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.tabs.TabLayout
import com.ixrenix.apaas.photolib.core.ImageUri
import com.ixrenix.apaas.photolib.display.ImageViewPager
import com.ixrenix.apaas.photolib.display.ImageViewPagerCallback
import com.ixrenix.apaas.photolib.util.WaterMarkDateFormatUtil
import com.ixrenix.apaas.utils.serviceTime
import java.util.UUID
import kotlinx.coroutines.Job
import android.graphics.Color
import android.view.LayoutInflater
import android.view.MotionEvent
import androidx.activity.OnBackPressedCallback
import androidx.viewpager.widget.ViewPager
import com.ixrenix.apaas.photolib.util.setOnSafeClickListener
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.TipDialog
import com.ixrenix.apaas.widget.manager.IconDataManager
import com.ixrenix.apaas.widget.util.ConfirmDialog
import org.json.JSONArray
import android.text.TextUtils
import android.view.ViewGroup
import com.google.gson.Gson
import com.ixrenix.apaas.utils.PathConstant
import com.ixrenix.apaas.widget.view.photo.PhotoValue
import org.json.JSONObject
import com.ixrenix.apaas.photolib.QuaroraPhotoService
import android.util.Size
import androidx.camera.core.AspectRatio
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.Preview
import androidx.camera.core.TorchState
import androidx.camera.core.resolutionselector.AspectRatioStrategy
import androidx.camera.core.resolutionselector.ResolutionSelector
import androidx.camera.core.resolutionselector.ResolutionStrategy
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.ixrenix.apaas.photolib.util.PhotoUtils
import com.ixrenix.apaas.photolib.util.WaterMarkStoreUtil
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.utils.FileUtil
import com.ixrenix.apaas.widget.bean.PhotoViewModelData
import android.graphics.Bitmap
import android.view.Gravity
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ImageUtils
import android.util.DisplayMetrics
import com.google.gson.reflect.TypeToken
import java.io.File
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.widget.util.TipsDialog
import android.animation.ObjectAnimator
import android.app.Activity
import android.graphics.Typeface
import android.util.Log
import android.util.Rational
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.DisplayUtil
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.graphics.Matrix
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.net.Uri
import android.os.Environment
import android.view.Surface
import androidx.camera.core.Camera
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
import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.service.HandlePhotoService
import com.ixrenix.apaas.widget.view.photo.PhotoQuality
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.ixrenix.apaas.photolib.core.ImageLoader

/**
 * Members marked override come from BaseCameraActivity or CameraXViewInterface; names such as
 * camera, preview, imageCapture, lensFacing, locationValue and isLocationDoing are used here
 * without being declared, so they are inherited.
 */
class GroupCameraActivity : BaseCameraActivity(),  CameraXViewInterface {

    companion object {
        private const val TAG = "GroupCameraActivity_L"
        private const val LOCATION_TIMEOUT_MS = 30_000L

        /**
         * LOCATING_TIP and DefaultFailed hold the same texts that startLocationTimeout compares as
         * literal strings, and the first also equals the text set in onLocationStart; changing one
         * copy without the others stops the timeout from replacing a stuck loading text.
         */
        private const val LOCATING_TIP = "正在获取定位信息，请稍候..."

        private const val DefaultFailed = "地址获取中，请稍后......"

        /**
         * Wait in milliseconds between the end of an edge swipe and the tab switch done by
         * onSwipeLeftAtStart and onSwipeRightAtEnd.
         */
        private const val DELAY_TIME = 200L
    }

    /**
     *用于判断手机旋转角度
     */
    enum class Degree(val degree: Float) {
        /**
         * rotationAction(Degree) maps each value to a rotation index (UP 0, LEFT 1, DOWN 2, RIGHT
         * 3) and uses these degree fields to compute the overlay's turn angle.
         */
        UP(0f), DOWN(180f), RIGHT(90f), LEFT(270f)
    }

    /**
     * 页面状态
     */
    enum class PageStatus() {
        /**
         * CAPTURE shows the live preview and capture controls, PREVIEW shows the pager over the
         * current tab's photos with the camera paused, and REPLAY restarts the camera so that the
         * next shot replaces the photo on the selected page instead of adding one.
         */
        CAPTURE, PREVIEW, REPLAY,
    }

    /**
     * Set by both changePageStatus overloads; the analyzer, onUltraWideCaptured and
     * updateImgPreview read it to choose between replacing the selected photo (REPLAY) and adding
     * a new one.
     */
    private var currentPageStatus: PageStatus = PageStatus.CAPTURE
    private var isWaterMarkClickAble: Boolean = true
    private val flashIconArray = arrayOf(
        com.ixrenix.apaas.widget.R.drawable.ic_flash_auto,
        com.ixrenix.apaas.widget.R.drawable.ic_flash_on,
        com.ixrenix.apaas.widget.R.drawable.ic_flash_off
    )
    private lateinit var rootLayout: ConstraintLayout

    private lateinit var bottomLayout: LinearLayout
    private lateinit var tabLayout: TabLayout
    /**
     * Index into cameraTabs and, because one TabLayout tab is created per cameraTabs entry in the
     * same order, also the TabLayout position of the selected tab.
     */
    private var currentTabPosition = 0
    private var viewFinder: PreviewView? = null
    private lateinit var captureBen: ImageButton
    private lateinit var switchBtn: ImageButton
    private lateinit var cancelBtn: ImageButton
    private lateinit var flashBtn: ImageButton
    private lateinit var delBtn: TextView


    private lateinit var viewPager: ImageViewPager
    private lateinit var smallRv: RecyclerView

    private lateinit var tvTipTop: TextView
    private var tvSlotTitle: TextView? = null
    private var groupSlotAdapter: GroupSlotAdapter? = null
    /**
     * Index into viewDataList of the slot that receives the next new shot; refreshTabSelectData,
     * onGroupSlotClick and updateImgPreview move it, and each of them updates currentIdentifier
     * with it.
     */
    private var currentSlotIndex: Int = 0
    /**
     * True only until the first startCamera call, which passes it to the zoom controller as the
     * first-bind flag and then clears it.
     */
    private var initialExpandPending = true

    //重拍、保存
    private lateinit var saveBtn: TextView
    private lateinit var confirmBtn: LinearLayout
    private lateinit var cancelRecapture: TextView

    //预览水印
    private var waterMarkLayout: View? = null
    private lateinit var tvTitle: TextView
    private var pageUserText: TextView? = null
    private var dateText: TextView? = null
    private var timeText: TextView? = null

    private lateinit var ivConfirm: ImageView

    private lateinit var tvConfirm: TextView

    //提交
    private lateinit var captureContinue: LinearLayout
    private lateinit var captureReplay: TextView

    //定位水印
    private var addressMark: ImageView? = null
    private var addressText: TextView? = null

    private lateinit var layoutBottomCapture: LinearLayout
    private lateinit var layoutBottomPreview: LinearLayout

    private var progressDialog: MaterialDialog? = null
    private var zoomGearController: ZoomGearController? = null

    private lateinit var smallAdapter: PhotoSmallAdapter
    private var backupAnim: RotateAnimation? = null
    private var mode: Int? = null
    private var viewCode: String? = null
    private var consecutiveValue: String? = null

    private var consecutiveSetting: String? = null

    private var listner: OrientationEventListener? = null
    /**
     * Set on the main thread by takePhoto, then read and cleared on the analyzer thread; while it
     * is true, the next analysed frame is saved as the photo.
     */
    private var isCaptures: Boolean = false //闭环在采集标示

    private var viewPagerScrollState = 0
    private var xtaiResultsJob: Job? = null
    private var locationTimeoutJob: Job? = null
    private var isPreview: Boolean = false
    /**
     * Holds the photos of the selected tab only, in slot order and then in position order;
     * rebuildTempList clears and refills this same list together with tempFileSlotIndexes and
     * tempFileSlotPositions, so the three stay index-aligned.
     */
    private var tempFileList: MutableList<ImageUri> = arrayListOf()
    private var camerafacing: String = "0"
    /**
     * Angles from the last rotationAction(Degree) call; setWaterMark turns the overlay to finalTo.
     */
    private var finalFrom = 0f
    private var finalTo = 0f
    /**
     * Keyed by a photo's local file path, so results from the XTAI queue can be matched to the
     * photos shown in the slot grid or the thumbnail strip.
     */
    private val xtaiResultMap = mutableMapOf<String, XtaiPhotoResult>()

    var direction = Degree.UP


    private var waterMarkOption = CameraXWaterMarkOption()

    /**
     * Extra location fields from the location callback, stored only when forceLbs is set, and
     * passed to xvm with every photo saved from a frame or from the ultra-wide session.
     */
    private var bdLocationValue: Map<String, Any>? = null
    private lateinit var selectNumText: TextView
    private lateinit var selectTitleText: TextView
    private lateinit var selectLayout: LinearLayout
    private lateinit var confirmPreviewBtn: LinearLayout
    private lateinit var ivPreviewConfirm: ImageView
    private lateinit var tvPreviewConfirm: TextView
    /**
     * Index into tempFileList of the page shown in the pager; it also indexes the two slot-mapping
     * lists, so deletion, reshooting and album saves read all three lists at this index.
     */
    private var selectPosition: Int = 0
    private var pageTitle: String = ""
    /**
     * One entry per element of the consecutiveValue array, in array order; cameraTabs refers to
     * slots by their index here, so any replacement of the contents must keep the same slots in
     * the same order.
     */
    private val viewDataList: MutableList<CameraConsecutiveImage> = mutableListOf<CameraConsecutiveImage>()
    /**
     * Identifier of the slot at currentSlotIndex; it is the key handed to xvm for the shot-limit
     * check, watermark text, deletion and new pictures.
     */
    private var currentIdentifier = ""
    /**
     * Lighting-check setting of the current slot; "0" turns off per-frame light classification in
     * the analyzer.
     */
    private var currentLightCheck: String = "0"
    private var filedir: String? = null
    private var filename: String? = null
    private var isSwiping: Boolean = false
    private lateinit var xvm: CameraXVMInterface
    private var seqNo = 0
    /**
     * Set only when the maxShootNum extra is above zero; it is shown in saveImage's message about
     * the shot limit.
     */
    private var maxShootNum: Int? = null
    private var width_height_ratio = 1f
    private var realTimeUpload: Boolean? = false
    private var upload: MutableList<ImageUri>? = null
    private var alertGroupUpload: AlertGroupUpload? = null
    private var bt_change_page: TextView? = null
    private val outMetrics = DisplayMetrics()
    private var lw = 0
    private var lh = 0
    private var _captureTips: TextView? = null
    /**
     * The first read looks up the capture tip view and caches it; assigning a value replaces the
     * cached view.
     */
    private var captureTips: TextView
        get() = _captureTips ?: findViewById<TextView>(R.id.capture_tip).also { _captureTips = it }
        set(value) { _captureTips = value }
    /**
     * Looked up by id on every access rather than cached.
     */
    private val cView: View get() = findViewById(R.id.view_finder)
    private var cameraPortal: View? = null
    private var arFaceMode = ArFaceMode.NONE
    private lateinit var arCameraViewManager: CameraPictureTaker
    private var visionCameraSession: CameraPictureTaker? = null
    private var supportPortalView: SupportPortalView? = null
    private lateinit var titleView: ICompatTitleView
    private val tempFileCount get() = xvm.getTempFileCount()

    /** 多相机页签数据 */
    private val cameraTabs = mutableListOf<CameraTabData>()
    /** 临时文件所属槽位索引（与 tempFileList 一一对应） */
    private val tempFileSlotIndexes = mutableListOf<Int>()
    /** 临时文件在槽位内的位置（与 tempFileList 一一对应） */
    private val tempFileSlotPositions = mutableListOf<Int>()
    /** 初始槽位索引，-1 表示未指定 */
    private var pendingInitialSlotIndex: Int = -1

    /**
     * Generated once per activity, so every capture in this session passes the same preview name
     * to xvm.handlePicture.
     */
    private val previewName= "initPreview${UUID.randomUUID()}.jpg"

    private var startX = 0f
    private val touchSlop by lazy { ViewConfiguration.get(this).scaledTouchSlop }

    /**
     * Identifiers of slots where the user chose to continue without an address in the location
     * dialog; for those slots the capture button no longer asks, unless forceLbs is set or
     * locating is still running.
     */
    private val noForceLbsList = mutableListOf<String>()

    /**
     * Feeds the image pager from tempFileList: the page count is its size, each page is tagged
     * with its file name, indexOfPager returns -1 for an unknown tag, and a long press offers to
     * save that photo to the album.
     */
    private var callback: ImageViewPagerCallback = object : ImageViewPagerCallback {
        override fun numberOfPager(): Int {
            return if (tempFileList != null && tempFileList!!.isNotEmpty()) tempFileList!!.size else 0
        }

        override fun loadPagerImage(index: Int, imageView: ImageView) {
            if (tempFileList != null && index < tempFileList!!.size) {
                this@GroupCameraActivity.loadImage(tempFileList!![index], imageView)
            }
        }

        override fun pagerTag(index: Int): Any? {
            if (tempFileList != null && tempFileList!!.isNotEmpty() && index < tempFileList!!.size) {
                val imgUri = tempFileList!![index]
                return imgUri.fileName
            }
            return null
        }

        override fun indexOfPager(tag: Any?): Int {
            if (tempFileList != null && tempFileList!!.isNotEmpty()) {
                tempFileList!!.forEachIndexed { index, imgUri ->
                    if (imgUri.fileName != null && imgUri.fileName == tag) {
                        return index
                    }
                }
            }
            return -1
        }

        override fun itemLongClick(pos: Int, img: ImageView) {
            if (tempFileList != null && pos < tempFileList!!.size) {
                saveAlbumDialog(pos)
            }
        }

    }

    /**
     * Each ACTION_TIME_TICK broadcast (sent once a minute) rewrites the time watermark when the
     * timer is on. The text shown is what follows the first space of the "yyyy-MM-dd HH:mm" server
     * time, which is the HH:mm part.
     */
    private val timeReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (Intent.ACTION_TIME_TICK == intent?.getAction()) {
                if (waterMarkOption.hasTimer) {
                    val timestampString = serviceTime().time
                    val date: String =
                        WaterMarkDateFormatUtil.parseStamp2Date(timestampString, "yyyy-MM-dd HH:mm")
                    timeText.run { date.substring(date.indexOf(" "), date.length).trim() }
                        .also { timeText?.text = it }
                }
            }
        }
    }

    /**
     * Order matters: initView must bind the views before initController fills the tabs, titles and
     * pager. The receiver registered here is unregistered in onDestroy.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFlashMode(0)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(com.ixrenix.apaas.widget.R.layout.activity_camera_new)
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_TIME_TICK)
        registerReceiver(timeReceiver, filter)
        initView()
        initController(intent)
    }

    /**
     * Returns null once onDestroy has cleared viewFinder.
     */
    override fun getPreviewView(): PreviewView? {
        return viewFinder
    }



    /**
     * Binds the views of activity_camera_new and wires their handlers. The watermark layout is
     * inflated with camera_root only for its layout parameters and stays unattached until
     * setWaterMark adds it.
     */
    private fun initView() {
        // Back presses go through the cancel button, so they get the same discard confirmation as
        // a tap on it.
        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                cancelBtn.performClick()
            }
        })
        
        // \u6c34\u5370\u5e03\u5c40
        waterMarkLayout = LayoutInflater
            .from(this)
            .inflate(
                R.layout.layout_watermark_camera_continue,
                findViewById(R.id.camera_root),
                false
            )
        
        tvTitle = findViewById(R.id.tv_title)
        tvTipTop = findViewById(R.id.tv_tip_top)
        tvSlotTitle = findViewById(R.id.tv_slot_title)
        viewFinder = findViewById(R.id.view_finder)
        attachUltraWideSurfaces(findViewById(R.id.view_finder), findViewById(R.id.ultra_wide_preview))
        tabLayout = findViewById(R.id.camera_page_tab)
        rootLayout = findViewById(R.id.camera_root)
        bottomLayout = findViewById(R.id.layout_bottom)
        layoutBottomCapture = findViewById(R.id.layout_capture_bottom)
        layoutBottomPreview = findViewById(R.id.layout_preview_bottom)
        smallRv = findViewById(R.id.small_recycle_view)
        selectNumText = findViewById(R.id.capture_select_num)
        selectTitleText = findViewById(R.id.capture_select_title)
        selectLayout = findViewById(R.id.layout_select_num)
        confirmBtn = findViewById(R.id.confirm_btn)
        confirmPreviewBtn = findViewById(R.id.confirm_preview_btn)
        cancelBtn = findViewById(R.id.cancel_btn)
        captureBen = findViewById(R.id.capture_btn)
        captureContinue = findViewById(R.id.capture_continue)
        captureReplay = findViewById(R.id.capture_replay)
        saveBtn = findViewById(R.id.save)
        delBtn = findViewById(R.id.del)
        switchBtn = findViewById(R.id.switch_btn)
        flashBtn = findViewById(R.id.flash_btn)
        cancelRecapture = findViewById(R.id.tv_cancel_recapture)
        
        tvConfirm = findViewById(R.id.tv_confirm)
        ivConfirm = findViewById(R.id.iv_confirm)
        ivPreviewConfirm = findViewById(R.id.iv_preview_confirm)
        tvPreviewConfirm = findViewById(R.id.tv_preview_confirm)

        ivConfirm.setImageBitmap(
                IconDataManager.getIcon(
                    this,
                    "checkmark-f",
                    Color.parseColor("#4AD968"),
                    24
                )
            )

        ivPreviewConfirm.setImageBitmap(
                IconDataManager.getIcon(
                    this,
                    "checkmark-f",
                    Color.parseColor("#4AD968"),
                    24
                )
            )

        // \u70b9\u51fb\u4e8b\u4ef6
        confirmBtn.setOnSafeClickListener {
            this.xvm.confirmPics()
        }
        confirmPreviewBtn.setOnSafeClickListener {
            this.xvm.confirmPics()
        }
        cancelBtn.setOnSafeClickListener {
            // With no changes the screen closes at once; otherwise only the positive button of the
            // confirm dialog deletes the session's pictures through xvm and exits.
            if (!this.xvm.checkIsModify()) {
                this.finish()
                return@setOnSafeClickListener
            }
            ConfirmDialog.openTips(this, "确认退出",
                "已有数据修改，直接返回将丢弃已作出的修改",
                "确认",
                "取消", true , false, "#000000", "#E51C23") {
                if(it == TipDialog.ButtonType.POSITIVE) {
                    this.xvm.deletePicsAndExit()
                    checkMaxNum()
                }
            }
        }
        // Continue returns to CAPTURE, replay opens REPLAY for the page in the pager, and
        // cancelling a reshoot goes back to PREVIEW; first=false lets setCount show the confirm
        // buttons in the states that call it.
        captureContinue.setOnSafeClickListener {
            changePageStatus(PageStatus.CAPTURE, false)
        }
        captureReplay.setOnSafeClickListener {
            changePageStatus(PageStatus.REPLAY, false)
        }
        cancelRecapture.setOnSafeClickListener {
            changePageStatus(PageStatus.PREVIEW, false)
        }

        saveBtn.setOnSafeClickListener {
            saveAlbum(selectPosition)
        }
        
        // \u5220\u9664
        delBtn.setOnSafeClickListener {
            showMaterialDialog()
        }
        
        viewPager = findViewById(R.id.image_prewview_viewpager)
        viewPager.addOnPageChangeListener(
            object : ViewPager.OnPageChangeListener {
                override fun onPageSelected(position: Int) {
                    selectPosition = position
                    // In a group tab, pages next to each other can belong to different slots, so
                    // the slot title is recomputed for the newly selected page.
                    updateSlotTitle()
                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) = Unit

                override fun onPageScrollStateChanged(state: Int) {
                    viewPagerScrollState = state
                }
            }
        )
        // Swiping past the first or last photo moves to the nearest tab that has photos
        viewPager.setOnTouchListener { _, event ->
            when (event.action) {
                // The listener returns false, so the pager still handles the gesture itself; this
                // code only records where the finger went down and whether it moved further than
                // touchSlop.
                MotionEvent.ACTION_DOWN -> {
                    startX = event.x
                    isSwiping = false
                }
                MotionEvent.ACTION_MOVE -> {
                    val deltaX = startX - event.x
                    // A zero startX means no ACTION_DOWN was recorded for this gesture (ACTION_UP
                    // resets it to 0), so measuring starts from the first move instead.
                    if (startX == 0f) {
                        startX = event.x
                    }
                    if (Math.abs(deltaX) > touchSlop) {
                        isSwiping = true
                    }
                }
                MotionEvent.ACTION_UP -> {
                    if (isSwiping) {
                        // deltaX is the start position minus the end position. A finger dragged
                        // from x=300 to x=500 gives -200, which on page 0 moves back to the
                        // previous tab with photos; a positive value on the last page moves
                        // forward.
                        val deltaX = startX - event.x
                        when {
                            selectPosition == 0 && deltaX < 0 -> onSwipeLeftAtStart()
                            selectPosition == tempFileList.size - 1 && deltaX > 0 -> onSwipeRightAtEnd()
                        }
                    }
                    startX = 0f
                    isSwiping = false
                }
            }
            false
        }
        initZoomControls()
    }

    /**
     * The focal-adjust flag is read once here from the first slot; startCamera later enables the
     * zoom ruler per slot. Wide-camera requests from the controller go to requestWideCamera.
     */
    private fun initZoomControls() {
        zoomGearController = ZoomGearController(
            activity = this,
            root = findViewById(R.id.zoom_gear_host),
            previewView = viewFinder,
            wideAngleAnchor = tvSlotTitle,
            focalAdjustEnabled = readAllowFocalAdjust()
        ).also { controller ->
            controller.onWideCameraRequest = { front ->
                requestWideCamera(front)
            }
        }
    }

    /**
     * Parses the consecutiveValue extra again and reads allowfocaladjust, with "0" as the default,
     * from the first entry's controlBean only. A missing, empty or unparseable extra yields false.
     */
    private fun readAllowFocalAdjust(): Boolean {
        return try {
            val consecutiveValue = intent?.getStringExtra("consecutiveValue")
            if (consecutiveValue.isNullOrEmpty()) {
                return false
            }
            val bean = JSONArray(consecutiveValue)
            if (bean.length() == 0) {
                return false
            }
            val imageDataControl = bean.getJSONObject(0)
            val controlBean = imageDataControl.optJSONObject("controlBean")
            ZoomGearController.isFocalAdjustAllowed(controlBean?.optString("allowfocaladjust", "0"))
        } catch (_: Exception) {
            false
        }
    }

    /**
     * Reads allowfocaladjust of the current slot; an out-of-range currentSlotIndex passes null to
     * the check.
     */
    private fun isFocalAdjustAllowedForSlot(): Boolean {
        return ZoomGearController.isFocalAdjustAllowed(
            viewDataList.getOrNull(currentSlotIndex)?.allowfocaladjust
        )
    }

    /**
     * True when any slot of the tab holds at least one photo; an index outside cameraTabs gives
     * false.
     */
    private fun hasTabPhoto(tabIndex: Int): Boolean {
        val tab = cameraTabs.getOrNull(tabIndex) ?: return false
        return tab.slotIndexes?.any { viewDataList[it].imageUriList.isNotEmpty() } == true
    }

    /**
     * A group tab outside free mode is shown as a grid of slots (groupSlotAdapter, one cell per
     * slot); every other tab shows a strip of photo thumbnails (smallAdapter).
     */
    private fun tabUsesSlotGrid(tab: CameraTabData): Boolean {
        return tab.isGroup && !tab.freeMode
    }

    private fun currentTabUsesSlotGrid(): Boolean {
        return cameraTabs.getOrNull(currentTabPosition)?.let(::tabUsesSlotGrid) == true
    }

    /**
     * Searches backwards from the previous tab for the nearest tab with photos. It does nothing
     * when already on the first tab or when no earlier tab has photos.
     */
    private fun onSwipeLeftAtStart() {
        if (currentTabPosition == 0) {
            return
        }
        for (nextIndex in currentTabPosition - 1 downTo 0) {
            if (!hasTabPhoto(nextIndex)) {
                continue
            }
            // The runnable reads tempFileList.size after select(), and the tab listener has
            // already rebuilt the list for the new tab by then, so the pager lands on that tab's
            // last photo.
            viewPager.postDelayed({
                tabLayout.getTabAt(nextIndex)?.select()
                viewPager.setCurrentItem(tempFileList.size - 1, false)
            }, DELAY_TIME)
            break
        }
    }

    /**
     * Searches forward for the next tab with photos; the pager then starts wherever
     * refreshTabSelectData places it, not on a fixed page.
     */
    private fun onSwipeRightAtEnd() {
        val tabCount = cameraTabs.size
        if (currentTabPosition + 1 == tabCount) {
            return
        }
        for (nextIndex in currentTabPosition + 1 until tabCount) {
            if (!hasTabPhoto(nextIndex)) {
                continue
            }
            viewPager.postDelayed({
                tabLayout.getTabAt(nextIndex)?.select()
            }, DELAY_TIME)
            break
        }
    }

    /**
     * 订阅 XTAI 队列结果（在 [initController] 中读取 `viewCode` 后调用）。
     * 收到结果后写入 [xtaiResultMap] 并刷新对应列表。
     */
    private fun observeXtaiQueueResult() {
        // Any earlier subscription is cancelled first, so repeated calls keep a single job. With
        // no viewCode, or no queue registered under it, nothing is observed. The strip refreshes
        // only when the result's path belongs to a photo of the current tab, and the isInitialized
        // check covers results that arrive before initCamera creates smallAdapter.
        xtaiResultsJob?.cancel()
        val code = viewCode
        if (code.isNullOrEmpty()) return
        val queue = XtaiQueue.Registry.find(code) ?: return
        xtaiResultsJob = queue.observe { result ->
            runOnUiThread {
                xtaiResultMap[result.localPath] = result
                if (currentTabUsesSlotGrid()) {
                    groupSlotAdapter?.notifyDataSetChanged()
                } else if (::smallAdapter.isInitialized && tempFileList.any { imageUri ->
                        imageUri.localPath == result.localPath
                    }
                ) {
                    smallAdapter.notifyDataSetChanged()
                }
            }
        }
    }


    /**
     * Builds all slot and tab state from the intent. Both consecutiveSetting and consecutiveValue
     * must be present and valid JSON, and each array entry needs value, identifier and controlBean
     * keys, since nothing here catches a parse failure. When the first selected tab is not a slot
     * grid, this code uses the lateinit smallAdapter, so initCamera must already have created it.
     */
    private fun initController(intent: Intent?) {
        consecutiveValue = intent?.getStringExtra("consecutiveValue")
        consecutiveSetting = intent?.getStringExtra("consecutiveSetting")
        isPreview = intent?.getBooleanExtra("preview", false) ?: false

        filename = intent?.getStringExtra("filename")
        filedir = intent?.getStringExtra("filedir")
        camerafacing = intent?.getStringExtra("cameraFacing") ?: "0"

        // 读取 viewCode 并订阅 XTAI 结果队列
        viewCode = intent?.getStringExtra("viewCode")
        observeXtaiQueueResult()

        val previewPosition = intent?.getIntExtra("previewPosition", 0) ?: 0

        val settingJson = JSONObject(consecutiveSetting)
        if (settingJson.has("title")) {
            pageTitle = settingJson.get("title").toString()
        }
        tvTitle.text = pageTitle

        // 解析 JSON 数据
        val jsonArray = JSONArray(consecutiveValue)
        val size = jsonArray.length()
        for (i in 0 until size) {
            val jsonObject = jsonArray[i] as JSONObject
            val value = jsonObject["value"].toString()      // 图片 JSON
            val identifier = jsonObject["identifier"].toString()
            val json = jsonObject["controlBean"].toString() // controlBean JSON
            val controlBean = Gson().fromJson(json, CameraConsecutiveControlData::class.java)

            // 解析图片列表
            val photoList = parseJsonPhotos(value)
            val photoValues = mutableListOf<ImageUri>()
            for (photo in photoList) {
                if (photo == null) continue
                val photoValue: PhotoValue = photo.toPhotoValue()
                val imageUri = photoValue.imageUri
                val imageUri1 = ImageUri()
                imageUri1.createtime = imageUri.createtime
                val localPath = imageUri.localPath
                // A photo without a local path is looked for under the shared image directory by
                // its file name.
                imageUri1.localPath = if (TextUtils.isEmpty(localPath)) PathConstant.IMAGEPATH + "/" + imageUri.fileName else localPath
                imageUri1.fileName = imageUri.fileName
                imageUri1.httpUrl = imageUri.httpUrl
                imageUri1.thumbnailSize = imageUri.thumbnailSize
                imageUri1.isDamage = imageUri.isDamage
                imageUri1.waterMark.waterMarkDes = imageUri.waterMark.waterMarkDes
                // The watermark's position, style and composite mode come from the slot's
                // controlBean and override the values stored with the photo, while the description
                // and the albumFree flag are kept from the photo.
                imageUri1.waterMark.waterMarkPosition = controlBean.waterMarkPosition
                imageUri1.waterMark.waterMarkStyle = controlBean.waterMarkStyle
                imageUri1.waterMark.waterMarkComposite = controlBean.waterMarkComposite
                imageUri1.waterMark.albumFree = imageUri.waterMark.albumFree
                photoValues.add(imageUri1)
            }

            // 初始化 viewDataList
            viewDataList.add(
                CameraConsecutiveImage(
                    identifier,
                    controlBean.code,
                    controlBean.title,
                    controlBean.maxNumber,
                    controlBean.camerafacing,
                    controlBean.suggestNumber ?: "0",
                    controlBean.compression ?: "",
                    controlBean.lightcheck,
                    photoValues,
                    controlBean.allowfocaladjust,
                )
            )
            // Index of the slot just appended; tabs store these indexes, not the slot objects.
            val globalIndex = viewDataList.size - 1

            // group: 解析分组元信息
            if (jsonObject.has("groupIndex")) {
                val gIdx = jsonObject.optInt("groupIndex", 0)
                val gName = jsonObject.optString("groupName", "第${gIdx + 1}组")
                val gVmId = jsonObject.optString("groupVMId", "")
                // 解析自由模式标记
                val gFreeMode = jsonObject.optBoolean("freeMode", false)
                val existTab = cameraTabs.firstOrNull {
                    it.isGroup && it.groupVMId == gVmId && it.groupIndex == gIdx
                }
                if (existTab != null) {
                    existTab.slotIndexes.add(globalIndex)
                } else {
                    cameraTabs.add(
                        CameraTabData(
                            name = gName,
                            slotIndexes = mutableListOf(globalIndex),
                            isGroup = true,
                            groupIndex = gIdx,
                            groupVMId = gVmId,
                            freeMode = gFreeMode,
                        )
                    )
                }
            } else {
                cameraTabs.add(
                    CameraTabData(
                        name = controlBean.title,
                        slotIndexes = mutableListOf(globalIndex),
                        isGroup = false
                    )
                )
            }
        }

        // 根据 cameraTabs 创建自定义 Tab
        for (tabData in cameraTabs) {
            val tab = tabLayout.newTab()
            val customView =
                LayoutInflater.from(this).inflate(R.layout.item_camera_tab, tabLayout, false)

            val tabText = customView.findViewById<TextView>(R.id.tabText)
            val tabTextCount = customView.findViewById<TextView>(R.id.tabTextCount)

            if (tabUsesSlotGrid(tabData)) {
                // 槽位网格 tab：已拍槽位数 / 槽位总数
                val total = tabData.slotIndexes.size
                // For a grid tab of three slots where only the first slot holds photos, the label
                // reads "(1/3)".
                val done = tabData.slotIndexes.count { idx -> viewDataList[idx].imageUriList.isNotEmpty() }
                tabText.text = tabData.name
                tabTextCount.text = "($done/$total)"
            } else {
                // 其余 tab：读首 slot 的图片数与容量
                val anchor = viewDataList[tabData.slotIndexes.firstOrNull() ?: 0]
                tabText.text = tabData.name
                // A single-slot tab with two photos and maxNumber "3" reads "(2/3)".
                tabTextCount.text = "(${anchor.imageUriList.size}/${anchor.maxNumber})"
            }

            tabText.setTextColor(Color.parseColor("#A3FFFFFF"))
            tabTextCount.setTextColor(Color.parseColor("#A3FFFFFF"))

            tab.customView = customView
            tabLayout.addTab(tab)
        }

        // 初始化 ViewModel
        xvm = CameraXVmFactory.getCameraXVM(3, this)
        xvm.initVM(viewDataList)

        // 设置初始页面
        if (isPreview) {
            confirmBtn.visibility = View.GONE
            changePageStatus(PageStatus.PREVIEW, true)
        } else {
            changePageStatus(PageStatus.CAPTURE, true)
        }

        // Tab 切换监听
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // The listener is registered before the initial selection below, so selecting the
            // target tab runs refreshTabSelectData through this method.
            override fun onTabSelected(tab: TabLayout.Tab) {
                currentTabPosition = tab.position
                tab.customView?.findViewById<TextView>(R.id.tabText)!!
                    .setTextColor(Color.parseColor("#FFFFFF"))
                tab.customView?.findViewById<TextView>(R.id.tabTextCount)!!
                    .setTextColor(Color.parseColor("#FFFFFF"))
                refreshTabSelectData(currentTabPosition)
            }

            // In PREVIEW, tabs without photos are drawn dimmer than other unselected tabs,
            // matching the dimming that changePageStatus applies.
            override fun onTabUnselected(tab: TabLayout.Tab) {
                val tData = cameraTabs.getOrNull(tab.position)
                val hasData = tData?.slotIndexes?.any { idx ->
                    viewDataList[idx].imageUriList.isNotEmpty()
                } == true
                val color = if (currentPageStatus == PageStatus.PREVIEW && !hasData) {
                    "#52FFFFFF"
                } else {
                    "#A3FFFFFF"
                }
                tab.customView?.findViewById<TextView>(R.id.tabText)!!
                    .setTextColor(Color.parseColor(color))
                tab.customView?.findViewById<TextView>(R.id.tabTextCount)!!
                    .setTextColor(Color.parseColor(color))
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
                tab.customView?.findViewById<TextView>(R.id.tabText)!!
                    .setTextColor(Color.parseColor("#FFFFFF"))
                tab.customView?.findViewById<TextView>(R.id.tabTextCount)!!
                    .setTextColor(Color.parseColor("#FFFFFF"))
            }
        })

        // 初始选中 tab
        val initialIndex = viewDataList.indexOfFirst { it.identifier == viewCode }
        // initialIndex is the slot whose identifier equals viewCode, or -1; no tab contains -1, so
        // in that case the first tab is used.
        pendingInitialSlotIndex = initialIndex
        val targetTabIndex = cameraTabs.indexOfFirst { it.slotIndexes.contains(initialIndex) }
        val safeTabIndex = if (targetTabIndex >= 0) targetTabIndex else 0

        selectTabAndCenter(tabLayout, safeTabIndex)
        viewPager.setCallback(callback)
        viewPager.currentItem = previewPosition

        // 立即刷新 Tab 选中态和数据
        tabLayout.getTabAt(safeTabIndex)?.select()
        // TabLayout selects the first added tab by itself, so selecting index 0 above only reaches
        // onTabReselected. This direct call makes sure the data is loaded in that case, with
        // previewPosition as the start page for non-grid tabs.
        refreshTabSelectData(safeTabIndex, previewPosition)

        // Cleared so that later tab switches pick their slot by the normal rules.
        pendingInitialSlotIndex = -1
    }

    /**
     * Selects the tab and, after the next layout pass when widths are known, scrolls the tab strip
     * so that the tab is centered.
     */
    fun selectTabAndCenter(tabLayout: TabLayout, position: Int) {
        // 选中 tab
        val tab = tabLayout.getTabAt(position)
        tab?.select()

        // post 之后再计算滚动
        tabLayout.post {
            // The tab views live in the TabLayout's first child; if that child is not a ViewGroup,
            // or has no child at the position, the scroll is skipped.
            val tabStrip = tabLayout.getChildAt(0) as? ViewGroup ?: return@post
            val tabView = tabStrip.getChildAt(position) ?: return@post

            val tabWidth = tabView.width
            val tabLayoutWidth = tabLayout.width

            // 计算目标滚动位置，让 item 居中
            val scrollTo = tabView.left - (tabLayoutWidth - tabWidth) / 2

            // With a tab at left 600 that is 200 wide, in a TabLayout 1000 wide, scrollTo is 600 -
            // (1000 - 200) / 2 = 200, which puts the tab at 400..600 on screen, centered on 500.
            tabLayout.scrollTo(scrollTo, 0)
        }
    }


    /** 切换页面状态 */
    private fun changePageStatus(pageStatus: PageStatus, first: Boolean) {
        // Full state switch used by the on-screen buttons and by initController; the one-argument
        // overload further down only toggles a smaller set of views and never starts or stops the
        // camera. Each branch tests currentPageStatus, which has just been set to pageStatus.
        currentPageStatus = pageStatus
        if (pageStatus == PageStatus.PREVIEW) {
            // When flash mode is 1 the torch is switched off before the camera is paused for the
            // pager.
            if (getFlashMode() == 1)
                setTorchMode(0)
            waterMarkLayout?.visibility = View.GONE
            viewPager.visibility = View.VISIBLE
            layoutBottomPreview.visibility = View.VISIBLE
            layoutBottomCapture.visibility = View.GONE
            smallRv.visibility = View.VISIBLE
            tabLayout.visibility = View.VISIBLE
            tabLayout.isEnabled = true
            cancelBtn.visibility = View.VISIBLE
            cancelRecapture.visibility = View.GONE
            flashBtn.visibility = View.GONE
            tvTitle.text = pageTitle
            // setCount runs before the modification check, so the final visibility of the confirm
            // button comes from xvm.checkIsModify, not from first.
            setCount(first)
            if (xvm.checkIsModify()) {
                confirmPreviewBtn.visibility = View.VISIBLE
            } else {
                confirmPreviewBtn.visibility = View.GONE
            }
            // 停止镜头
            pauseCamera()
            // The preview is hidden and setCamera(null) drops the bound camera reference, so the
            // next CAPTURE or REPLAY binds again through startCamera.
            viewFinder?.visibility = View.GONE
            setCamera(null)
        } else if (currentPageStatus == PageStatus.CAPTURE) {
            waterMarkLayout?.visibility = View.VISIBLE
            viewPager.visibility = View.GONE
            layoutBottomPreview.visibility = View.GONE
            layoutBottomCapture.visibility = View.VISIBLE
            flashBtn.visibility = View.VISIBLE
            smallRv.visibility = View.VISIBLE
            setCount(first)
            if (xvm.checkIsModify()) {
                confirmBtn.visibility = View.VISIBLE
            } else {
                confirmBtn.visibility = View.GONE
            }
            // startCamera is posted to the preview view, so it runs after the view has been made
            // visible again.
            viewFinder?.post {
                startCamera()
            }
        } else if (currentPageStatus == PageStatus.REPLAY) {
            waterMarkLayout?.visibility = View.VISIBLE
            viewPager.visibility = View.GONE
            layoutBottomPreview.visibility = View.GONE
            layoutBottomCapture.visibility = View.VISIBLE
            smallRv.visibility = View.GONE
            flashBtn.visibility = View.VISIBLE
            // During a reshoot, the tabs, cancel and confirm are hidden, which leaves
            // cancelRecapture as the only way back other than taking the shot; the title shows the
            // current tab's name.
            tabLayout.visibility = View.GONE
            cancelBtn.visibility = View.GONE
            confirmBtn.visibility = View.GONE
            cancelRecapture.visibility = View.VISIBLE
            tvTitle.text = cameraTabs.getOrNull(currentTabPosition)?.name ?: ""
            // The overlay is placed again because its bottom-aligned position uses a larger margin
            // in REPLAY.
            setWaterMark()
            viewFinder?.post {
                startCamera()
            }
        }
        // In PREVIEW, tabs without photos are dimmed and made unclickable; in the other states
        // every tab is clickable and only its colour depends on whether it is selected.
        cameraTabs.indices.forEach {
            val customView = tabLayout.getTabAt(it)?.customView
            val tabData = cameraTabs.getOrNull(it)
            val hasData = tabData?.slotIndexes?.any { slotIdx ->
                viewDataList[slotIdx].imageUriList.isNotEmpty()
            } == true
            if (hasData) {
                tabLayout.getTabAt(it)?.view?.isClickable = true
            } else {
                if (currentPageStatus == PageStatus.PREVIEW) {
                    (customView?.findViewById<TextView>(R.id.tabText) as TextView).setTextColor(Color.parseColor("#52FFFFFF"))
                    (customView?.findViewById<TextView>(R.id.tabTextCount) as TextView)
                        .setTextColor(Color.parseColor("#52FFFFFF"))
                    tabLayout.getTabAt(it)?.view?.isClickable = false
                } else {
                    if (currentTabPosition == it) {
                        (customView?.findViewById<TextView>(R.id.tabText) as TextView)
                            .setTextColor(Color.parseColor("#FFFFFF"))
                        (customView?.findViewById<TextView>(R.id.tabTextCount) as TextView)
                            .setTextColor(Color.parseColor("#FFFFFF"))
                    } else {
                        (customView?.findViewById<TextView>(R.id.tabText) as TextView)
                            .setTextColor(Color.parseColor("#A3FFFFFF"))
                        (customView?.findViewById<TextView>(R.id.tabTextCount) as TextView)
                            .setTextColor(Color.parseColor("#A3FFFFFF"))
                    }
                    tabLayout.getTabAt(it)?.view?.isClickable = true
                }
            }
        }
        checkMaxNum()
        updateSlotTitle()
        // 预览模式下不显示倍率选择器
        zoomGearController?.setVisible(currentPageStatus != PageStatus.PREVIEW)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Releases what onCreate and initController set up: the XTAI subscription, the time receiver
     * (registered exactly once, since unregistering a receiver that is not registered throws), the
     * camera use cases and the photo service's static camera listeners. The location timeout runs
     * in lifecycleScope, which is cancelled on destroy.
     */
    override fun onDestroy() {
        super.onDestroy()
        xtaiResultsJob?.cancel()
        xtaiResultsJob = null
        unregisterReceiver(timeReceiver)

        // 释放 CameraX 资源
        setCamera(null)
        setImageCapture(null)
        setPreview(null)

        // 清空 ViewFinder 引用
        viewFinder = null

        QuaroraPhotoService.onCameraListener = null
        QuaroraPhotoService.onCameraConsecutiveListener = null
    }

    /** 重建临时列表 */
    private fun rebuildTempList() {
        // Example: for a tab with slots [2, 5], where slot 2 has two photos and slot 5 has one,
        // tempFileList gets the three photos, tempFileSlotIndexes gets [2, 2, 5] and
        // tempFileSlotPositions gets [0, 1, 0]. An invalid tab position leaves all three lists
        // empty.
        tempFileList.clear()
        tempFileSlotIndexes.clear()
        tempFileSlotPositions.clear()
        val tabData = cameraTabs.getOrNull(currentTabPosition) ?: return
        tabData.slotIndexes.forEach { slotIdx ->
            viewDataList[slotIdx].imageUriList.forEachIndexed { position, imageUri ->
                tempFileList.add(imageUri)
                tempFileSlotIndexes.add(slotIdx)
                tempFileSlotPositions.add(position)
            }
        }
    }

    /**
     * Makes tabPosition current and reloads everything that depends on it. slotTab is the pager
     * page to start on for non-grid tabs, and the fallback for grid tabs whose current slot has no
     * photo.
     */
    private fun refreshTabSelectData(tabPosition: Int, slotTab: Int = 0) {
        currentTabPosition = tabPosition
        val tab = cameraTabs.getOrNull(tabPosition) ?: return

        // A grid tab starts on its first empty slot, or on its first slot when all are filled, and
        // other tabs use their first slot; the pending slot from initController wins when it lies
        // in this tab.
        currentSlotIndex = when {
            pendingInitialSlotIndex >= 0 && tab.slotIndexes.contains(pendingInitialSlotIndex) ->
                pendingInitialSlotIndex
            tabUsesSlotGrid(tab) ->
                tab.slotIndexes.firstOrNull { viewDataList[it].imageUriList.isEmpty() }
                    ?: tab.slotIndexes.firstOrNull()
                    ?: 0
            else -> tab.slotIndexes.firstOrNull() ?: 0
        }
        currentIdentifier = viewDataList[currentSlotIndex].identifier
        currentLightCheck = viewDataList[currentSlotIndex].lightcheck
        // With the check off, lighting state left over from an earlier slot is reset.
        if (currentLightCheck == "0") resetLightingState()

        rebuildTempList()

        if (tabUsesSlotGrid(tab)) {
            if (smallRv.adapter != groupSlotAdapter) smallRv.adapter = groupSlotAdapter
            groupSlotAdapter?.updateData(tab.slotIndexes.map { viewDataList[it] })
            val firstEmpty = tab.slotIndexes.indexOfFirst { viewDataList[it].imageUriList.isEmpty() }
            // The grid highlights the current slot when it came from viewCode or when the tab
            // still has an empty slot; with every slot filled, no cell is highlighted.
            if (pendingInitialSlotIndex >= 0 || firstEmpty >= 0) {
                groupSlotAdapter?.setSelectedIndex(tab.slotIndexes.indexOf(currentSlotIndex))
            } else {
                groupSlotAdapter?.setSelectedIndex(-1)
            }
            smallRv.scrollToPosition(tab.slotIndexes.indexOf(currentSlotIndex))
        } else {
            if (smallRv.adapter != smallAdapter) smallRv.adapter = smallAdapter
            smallAdapter.notifyDataSetChanged()
        }

        tvTipTop.visibility = View.GONE
        // Photos of this tab without a description receive the current slot's watermark text from
        // xvm, unless their albumFree flag is true.
        val waterMarkTitle = xvm.getWaterMark(currentIdentifier)
        for (image in tempFileList) {
            if (image.waterMark.albumFree != true && TextUtils.isEmpty(image.waterMark.waterMarkDes))
                image.waterMark.waterMarkDes = waterMarkTitle
        }
        // The watermark option is rebuilt from the stored settings on every tab change, replacing
        // any option read from the intent in initArgs.
        waterMarkOption = WaterMarkStoreUtil.buildCameraWaterMarkOption()
        setWaterMark()

        viewPager.reload()
        // Grid tabs start on the first photo of the current slot: with tempFileSlotIndexes [2, 2,
        // 5] and current slot 5, the start page is 2. An empty current slot gives -1, so slotTab
        // is used instead.
        val startPosition = if (tabUsesSlotGrid(tab))
            tempFileSlotIndexes.indexOf(currentSlotIndex).takeIf { it >= 0 } ?: slotTab
        else
            slotTab
        viewPager.setCurrentItem(startPosition)
        tvTipTop.text = ""

        // Each slot keeps its own lens: "1" selects the front camera and any other value the back
        // one. switchBtn writes this value for the current slot.
        if (viewDataList[currentSlotIndex].camerafacing == "1") setLensFacing(CameraSelector.LENS_FACING_FRONT)
        else setLensFacing(CameraSelector.LENS_FACING_BACK)

        // The camera restarts only outside PREVIEW, because changePageStatus pauses it there.
        if (currentPageStatus != PageStatus.PREVIEW) startCamera()
        updateSlotTitle()
    }

    /**
     * Shows the slot title only for group tabs outside free mode. In PREVIEW and REPLAY it names
     * the slot of the page in the pager, in CAPTURE it names the slot that will receive the next
     * shot, and it is hidden when that title is empty.
     */
    private fun updateSlotTitle() {
        val titleView = tvSlotTitle ?: return
        val tab = cameraTabs.getOrNull(currentTabPosition)

        if (tab == null || !tab.isGroup || tab.freeMode) {
            titleView.visibility = View.GONE
            return
        }

        val slotIndex = when (currentPageStatus) {
            PageStatus.PREVIEW, PageStatus.REPLAY ->
                tempFileSlotIndexes.getOrNull(selectPosition) ?: currentSlotIndex
            else -> currentSlotIndex
        }

        val title = viewDataList.getOrNull(slotIndex)?.title
        titleView.text = title
        if (title.isNullOrEmpty()) {
            titleView.visibility = View.GONE
        } else {
            titleView.visibility = View.VISIBLE
        }
    }

    /**
     * Elements that are not objects are skipped. A parse error is printed and leaves the list with
     * what was read so far, and a null result (as from empty input) gives an empty list.
     */
    private fun parseJsonPhotos(json: String): List<PhotoViewModelData> {
        val list = ArrayList<PhotoViewModelData>()
        try {
            val array: JsonArray? = Gson().fromJson(json, JsonArray::class.java)
            if (array == null) return list
            for (element in array) {
                if (element is JsonObject) {
                    list.add(PhotoViewModelData(element))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return list
    }

    /**
     * Ignored in preview mode; otherwise it rebuilds the watermark option from the stored settings
     * and redraws the overlay.
     */
    override fun modeSwitch(mode: Int) {
        if (isPreview) return
        cancelBtn.visibility = View.VISIBLE
        smallRv.visibility = View.VISIBLE
        waterMarkOption = WaterMarkStoreUtil.buildCameraWaterMarkOption()
        setWaterMark()
    }

    /**
     * Binds preview, image capture and image analysis to this activity for the current lens. With
     * the front lens while ultra-wide mode is active, it only calls exitWideAndRebindMain. The
     * zoom ruler is enabled only for the back lens on slots that allow focal adjustment.
     */
    override fun startCamera() {
        val isFront = getLensFacing() == CameraSelector.LENS_FACING_FRONT
        if (isFront && isUltraWideModeActive()) {
            exitWideAndRebindMain()
            return
        }

        val isFirstBind = initialExpandPending
        initialExpandPending = false
        val enableZoomRuler = isFocalAdjustAllowedForSlot() && !isFront
        zoomGearController?.updateConfig(enableZoomRuler, isFirstBind)

        val ultraId = refreshUltraWideCameraId()
        // A null result leaves the controller's earlier ultra-wide camera id in place.
        if (ultraId != null) zoomGearController?.ultraWideCameraId = ultraId
        viewFinder?.visibility = View.VISIBLE

        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        // The listener runs on the main executor once the provider is ready. Calling unbindAll
        // before binding lets repeated calls (tab, lens or state changes) replace the previous use
        // cases, and a failed bind is only logged.
        cameraProviderFuture.addListener({
            processCameraProvider = cameraProviderFuture.get()
            // Preview and analysis both ask for 2000x1500 at 4:3, falling back to the closest
            // higher size and then the closest lower one. The photo saved after takePhoto comes
            // from an analysis frame, not from imageCapture.
            preview = Preview.Builder().setResolutionSelector(
                ResolutionSelector.Builder()
                    .setAspectRatioStrategy(AspectRatioStrategy.RATIO_4_3_FALLBACK_AUTO_STRATEGY)
                    .setResolutionStrategy(
                        ResolutionStrategy(Size(2000, 1500), ResolutionStrategy.FALLBACK_RULE_CLOSEST_HIGHER_THEN_LOWER)
                    )
                    .build()
            ).build().also {
                it.setSurfaceProvider(viewFinder?.surfaceProvider)
            }
            imageCapture = buildImageCapture()

            // The wide camera is bound only when the zoom controller has the wide gear selected
            // and the lens is not front-facing.
            val needWide = zoomGearController?.isWideGearSelected() == true && !isFront
            cameraSelector = buildSelectorWithWideSupport(needWide)
            try {
                processCameraProvider?.unbindAll()
                camera = processCameraProvider?.bindToLifecycle(
                    this, cameraSelector, preview, imageCapture, buildImageAnalysis()
                )
                onCameraBound(camera)
            } catch (e: Exception) {
                e.printStackTraceAndLog()
            }
        }, ContextCompat.getMainExecutor(this))
    }

    /**
     * The target rotation is the current rotation at build time; rotationAction updates it when
     * the device turns.
     */
    override fun buildImageCapture(): ImageCapture {
        return ImageCapture.Builder()
            .setTargetAspectRatio(AspectRatio.RATIO_16_9)
            .setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
            .setFlashMode(ImageCapture.FLASH_MODE_AUTO)
            .setTargetRotation(getCurrentRotation())
            .build()
    }

    /**
     * The flash button passes 1 or 0, and 1 (TorchState.ON) lights the torch. The same number is
     * written to imageCapture.flashMode, where CameraX reads 1 as FLASH_MODE_ON and 0 as
     * FLASH_MODE_AUTO.
     */
    private fun setTorchMode(torchState: Int) {
        if (torchState == TorchState.ON) {
            flashBtn.setImageResource(com.ixrenix.apaas.widget.R.drawable.flash_open)
            enableTorch(true)
        } else {
            flashBtn.setImageResource(com.ixrenix.apaas.widget.R.drawable.flash_close)
            enableTorch(false)
        }
        setFlashMode(torchState)
        imageCapture?.flashMode = torchState
    }

    /**
     * The analyzer runs on cameraExecutor and, with STRATEGY_KEEP_ONLY_LATEST, sees only the
     * newest frame. It classifies lighting when the slot asks for it and, when isCaptures is set,
     * turns that single frame into the photo.
     */
    override fun buildImageAnalysis(): ImageAnalysis {
        val analyzer = ImageAnalysis.Analyzer { imageProxy ->
            if (currentLightCheck != "0") {
                val level = classifyLighting(imageProxy)
                handleLightingDebounce(level)
            }
            if (isCaptures) {
                // Cleared before the slow save, so later frames are not saved as extra photos.
                isCaptures = false
                // When the intent supplied a filename, every capture uses that same name in
                // filedir; otherwise each capture gets a random name.
                val captureName = filename ?: (UUID.randomUUID().toString() + ".jpg")
                val file = FileUtil.createFile(filedir, captureName)
                val waterMarkBean = buildWaterMarkBean()

                val bitmap = rotateAndCorrectBitmap(imageProxy.toBitmap(), imageProxy.imageInfo.rotationDegrees, false)
                PhotoUtils.saveBitmap2file(bitmap, file.path)
                // In REPLAY the photo goes to the slot of the page being reshot: for pages [slot 2
                // pos 0, slot 2 pos 1, slot 5 pos 0] and selectPosition 1, that is slot 2's
                // identifier with position 1. Without a mapping it falls back to currentIdentifier
                // and selectPosition, and a new shot passes -1 as the position.
                val slotIdentifier = if (currentPageStatus == PageStatus.REPLAY) {
                    tempFileSlotIndexes.getOrNull(selectPosition)?.let { viewDataList[it].identifier } ?: currentIdentifier
                } else {
                    currentIdentifier
                }
                val slotPosition = if (currentPageStatus == PageStatus.REPLAY) {
                    if (tempFileSlotIndexes.getOrNull(selectPosition) != null) {
                        tempFileSlotPositions.getOrNull(selectPosition) ?: 0
                    } else {
                        selectPosition
                    }
                } else {
                    -1
                }
                xvm.handlePicture(
                    this, slotIdentifier, filedir, captureName,
                    previewName, waterMarkBean, getLocationValue(), bdLocationValue, slotPosition
                )
                // Re-enables the buttons that the capture tap disabled, on the UI thread because
                // this code runs on the analyzer executor.
                runOnUiThread {
                    captureBen.isClickable = true
                    cancelBtn.isClickable = true
                    confirmBtn.isClickable = true
                }
            }
            // Every frame is closed, saved or not, so that the analysis stream can deliver the
            // next one.
            imageProxy.close()
        }
        return ImageAnalysis.Builder().setResolutionSelector(
            ResolutionSelector.Builder()
                .setAspectRatioStrategy(AspectRatioStrategy.RATIO_4_3_FALLBACK_AUTO_STRATEGY)
                .setResolutionStrategy(
                    ResolutionStrategy(Size(2000, 1500), ResolutionStrategy.FALLBACK_RULE_CLOSEST_HIGHER_THEN_LOWER)
                )
                .build()
        ).setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST).build().also {
            it.setAnalyzer(cameraExecutor, analyzer)
        }
    }

    /**
     * Creates the directory named by location if it is missing (one level only) and returns
     * location plus img_<millis>.png. The name is appended without a separator, so location must
     * end with one.
     */
    public override fun getTempFile(): String {
        //获取录制目录
        val fileDirs = File(location)
        if (!fileDirs.exists()) {
            fileDirs.mkdir()
        }
        //获取当前时间
        val time = System.currentTimeMillis()
        //创建拍照文件
        val name = "img_$time.png"
        return location + name
    }

    /**
     * Reads the temp directory, shot limit, aspect ratio, watermark option and an optional slot
     * list from the intent. The aspect ratio is read only when maxShootNum is above zero: extras 4
     * and 3 give 1.333. A non-blank viewDataList extra replaces the current slots, and the current
     * slot becomes seqNo when any slot exists.
     */
    override fun initArgs() {
        location = intent.getStringExtra("tempFileDir")
        val intentMaxShootNum = intent.getIntExtra("maxShootNum",0)
        if (intentMaxShootNum > 0) {
            width_height_ratio = intent.getIntExtra("aspectRationW", 1) / intent.getIntExtra(
                    "aspectRationH",
                    1
            ).toFloat()
            maxShootNum = intent.getIntExtra("maxShootNum", 1)
        }
        val intentWatermarkOption:CameraXWaterMarkOption? = intent.getSerializableExtra("waterMarkOption") as? CameraXWaterMarkOption
        intentWatermarkOption?.let {
            waterMarkOption = it
        }
        val intentViewDataList = intent.getStringExtra("viewDataList")
        if (!intentViewDataList.isNullOrBlank()){
            val parsedList: MutableList<CameraConsecutiveImage> = GsonUtils.fromJson(intentViewDataList,  object : TypeToken<MutableList<CameraConsecutiveImage>?>() {}.type)
            viewDataList.clear()
            viewDataList.addAll(parsedList)
        }
        currentSlotIndex = if (viewDataList.size > 0) seqNo else 0
        seqNo = currentSlotIndex
        currentIdentifier = viewDataList.getOrNull(currentSlotIndex)?.identifier ?: currentIdentifier
    }

    /**
     * Rebinds cancel, capture, confirm, the capture tip and the watermark texts to a second set of
     * view ids, replacing the views bound in initView. It also installs the long-press watermark
     * toggle and a capture tap that goes through the capture sessions.
     */
    override fun settingView(){
        bt_change_page!!.text = "水印编辑"
        //切换到图片界面
        windowManager.defaultDisplay.getRealMetrics(outMetrics)
        lw = outMetrics.widthPixels
        lh = outMetrics.heightPixels
        cancelBtn = findViewById(R.id.ib_cancel)
        captureBen = findViewById(R.id.ib_capture)
        confirmBtn = findViewById(R.id.bt_confirm)
        captureTips = findViewById(R.id.capture_tip)
        addressText = findViewById(com.ixrenix.apaas.widget.R.id.tv_address_watermark)
        dateText = findViewById(com.ixrenix.apaas.widget.R.id.tv_date_watermark)
        pageUserText = findViewById(com.ixrenix.apaas.widget.R.id.page_user_watermark)
        timeText = findViewById(com.ixrenix.apaas.widget.R.id.tv_time_watermark)
        tvTipTop = findViewById(com.ixrenix.apaas.widget.R.id.tip_photo)
        // A long press flips waterMarkAttach and switches the watermark texts between VISIBLE and
        // INVISIBLE, which keeps their space in the layout; the date only changes when an address
        // is known.
        captureBen.setOnLongClickListener {
            try {
                if (waterMarkOption != null && !waterMarkOption.waterMarkAttach){
                    waterMarkOption.waterMarkAttach = true
                    if(addressText != null){
                        addressText?.visibility = View.VISIBLE
                    }
                    if(locationValue != null && locationValue?.address != null && dateText != null){
                        dateText?.visibility = View.VISIBLE
                    }
                    if(pageUserText != null){
                        pageUserText?.visibility = View.VISIBLE
                    }
                    if(timeText != null){
                        timeText?.visibility = View.VISIBLE
                    }
                } else if (waterMarkOption != null && waterMarkOption.waterMarkAttach) {
                    waterMarkOption.waterMarkAttach = false
                    if(addressText != null){
                        addressText?.visibility = View.INVISIBLE
                    }
                    if(locationValue != null && locationValue?.address != null && dateText != null){
                        dateText?.visibility = View.INVISIBLE
                    }
                    if(pageUserText != null){
                        pageUserText?.visibility = View.INVISIBLE
                    }
                    if(timeText != null){
                        timeText?.visibility = View.INVISIBLE
                    }
                }
            } catch (e: java.lang.Exception) {
                val las = Toast.makeText(this@GroupCameraActivity, "", Toast.LENGTH_SHORT)
                las.setText("长按异常")
                las.show()
            }
            return@setOnLongClickListener true
        }
        captureBen.setOnSafeClickListener {
            try {
                // AR face modes capture through arCameraViewManager, ultra-wide mode through its
                // session, and any other case through visionCameraSession. The AR and vision paths
                // hand their bitmap to saveImage, together with a watermark built from the texts
                // currently shown.
                if (arFaceMode > ArFaceMode.NONE){
                    arCameraViewManager.takePicture(this, lensFacing, isCaptures,object : WindowInterface<WaterMarkBean> {
                        override fun setData(param1: Bitmap, param2: WaterMarkBean?) {
                            saveImage(param1, param2)
                            supportPortalView?.cameraSaveFinish()
                        }

                        override fun buildData(): WaterMarkBean? {
                            return buildWaterMarkBean()
                        }
                    })
                }else{
                    if (isUltraWideModeActive()) {
                        // 超广角：触发拍照
                        ultraWideSession?.capture()
                    } else {
                        // 普通模式
                        visionCameraSession?.takePicture(this, lensFacing, isCaptures, object:  WindowInterface<WaterMarkBean> {
                            override fun setData(param1: Bitmap, param2: WaterMarkBean?) {
                                saveImage(param1, param2)
                                supportPortalView?.cameraSaveFinish()
                            }

                            override fun buildData(): WaterMarkBean? {
                                return buildWaterMarkBean()
                            }
                        })
                    }
                }
            }catch (e:Exception){
                val las = Toast.makeText(this@GroupCameraActivity, "", Toast.LENGTH_SHORT)
                las.setText("请退出相机再重试")
                las.show()
            }
        }
    }

    override fun showLightingTip(msg: String) {
        findViewById<TextView>(com.ixrenix.apaas.widget.R.id.light_check).visibility = View.VISIBLE
        findViewById<TextView>(com.ixrenix.apaas.widget.R.id.light_check).text = msg
    }

    override fun hideLightingTip() {
        findViewById<TextView>(com.ixrenix.apaas.widget.R.id.light_check).visibility = View.GONE
        findViewById<TextView>(com.ixrenix.apaas.widget.R.id.light_check).text = ""
    }

    /**
     * Snapshots the watermark texts currently shown. A missing view gives the text "null", since
     * calling toString on null yields "null" in Kotlin. The address prefers locationValue.address,
     * because the address view may hold a loading or failure message.
     */
    private fun buildWaterMarkBean(): WaterMarkBean {
        val pageUserNameStr = pageUserText?.text.toString()
        val timeStr = timeText?.text.toString()
        val date = dateText?.text.toString()
        val addressStr = (addressText?.text ?: "").toString()
        return WaterMarkBean(
            waterMarkOption.waterMarkAttach,
            pageUserNameStr,
            timeStr,
            date,
            locationValue?.address ?: addressStr
        )
    }

    override fun exitCamera() {
        finish()
    }

    /**
     * Hides the system UI, lays out the bottom strip horizontally and creates both strip adapters,
     * attaching the grid adapter for a grid tab. Taps on grid cells go to onGroupSlotClick.
     * setClickListener runs last because it installs a listener on smallAdapter.
     */
    override fun initCamera() {
        val decorView = window.decorView
        val option = View.SYSTEM_UI_FLAG_FULLSCREEN
        decorView.systemUiVisibility = option
        val supportActionBar = supportActionBar
        if (supportActionBar != null) {
            supportActionBar.hide()
        }
        val screenHeight = PhotoUtils.getScreenHeight(this)
        //恢复布局策略为水平
        smallRv.layoutManager = CameraLinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false)
        //配置水印对象
        val cameraXWaterMarkBean = buildWaterMarkBean()
        groupSlotAdapter = GroupSlotAdapter(this, emptyList()) { position ->
            onGroupSlotClick(position)
        }
        smallAdapter = PhotoSmallAdapter(this,tempFileList,true)
        val currentTab = cameraTabs.getOrNull(currentTabPosition)
        if (currentTab != null && tabUsesSlotGrid(currentTab)) {
            smallRv.adapter = groupSlotAdapter
        } else {
            smallRv.adapter = smallAdapter
        }
        setClickListener()

    }

    private fun setClickListener() {
        // Switching the lens also records the new facing on the current slot, so
        // refreshTabSelectData restores it whenever that slot's tab is shown again.
        switchBtn.setOnSafeClickListener {
            if (lensFacing == CameraSelector.LENS_FACING_FRONT) {
                lensFacing = CameraSelector.LENS_FACING_BACK
            } else {
                lensFacing = CameraSelector.LENS_FACING_FRONT
            }
            // 记录前后景状态
            val tempCurrentSlotIndex = currentSlotIndex
            if (lensFacing == CameraSelector.LENS_FACING_BACK) {
                viewDataList[tempCurrentSlotIndex].camerafacing = "0"
            } else {
                viewDataList[tempCurrentSlotIndex].camerafacing = "1"
            }
            try {
                //切换相机
                startCamera()
            } catch (e: Exception) {
                e.printStackTraceAndLog()
            }

        }
        // A flashMode of 0 turns the torch on through setTorchMode(1); any other value turns it
        // off.
        flashBtn.setOnSafeClickListener {
            //切换闪光灯：0 为关闭，1 为打开
            if (flashMode == 0) {
                setTorchMode(1)
            } else {
                setTorchMode(0)
            }
        }
        // Disables capture, cancel and confirm until the save path enables them again, which
        // blocks double taps while a frame is being saved. Each early return below re-enables them
        // itself.
        captureBen.setOnSafeClickListener {
            it.isClickable = false
            cancelBtn.isClickable = false
            confirmBtn.isClickable = false
            // The shot limit is not checked in REPLAY, where the new photo replaces one instead of
            // adding one; when the limit is reached, a tip is shown for 5 seconds.
            val hasPermission= xvm.checkShotCounterPermission(currentIdentifier)
            if(!hasPermission
                && PageStatus.REPLAY != currentPageStatus){
                tvTipTop.visibility = View.VISIBLE
                tvTipTop.bringToFront()
                tvTipTop.text = "已达到最大拍照数量\r\n请删除部分照片或确认拍照结果"
                tvTipTop.postDelayed(Runnable {
                    this.runOnUiThread{
                        tvTipTop.visibility = View.GONE
                    }
                },5000)

                it.isClickable = true
                cancelBtn.isClickable = true
                confirmBtn.isClickable = true
                return@setOnSafeClickListener
            }
            //缺少定位地址时判断是否需要提示定位
            if (locationValue == null || locationValue?.address.isNullOrBlank()) {
                // This check applies only when the watermark preview is on and needs location. The
                // dialog's continue choice adds the slot to noForceLbsList, so the next tap goes
                // through unless forceLbs is set or locating is still running.
                if (waterMarkOption.needLbsInfo && waterMarkOption.preview) {
                    // Block the shot and ask for relocation if locating is still running, this
                    // slot is not in the no-force list, or forceLbs is set. Otherwise a missing address does
                    // not block capture.
                    if (isLocationDoing() || !noForceLbsList.contains(currentIdentifier) || waterMarkOption.forceLbs) {
                        //弹窗提示lbs强制扫描状态
                        showLocationDialog()
                        //重新启用
                        captureBen.isClickable = true
                        cancelBtn.isClickable = true
                        confirmBtn.isClickable = true
                        return@setOnSafeClickListener
                    }
                }
            }
            // takePhoto arms the analyzer, or captures straight away in ultra-wide mode; the
            // buttons are re-enabled once the frame has been handed to xvm.
            takePhoto(it)
            if (waterMarkOption.forceLbs) {
                isWaterMarkClickAble = false
            }
        }
        // Tapping a thumbnail opens that photo in the pager through the one-argument
        // changePageStatus, which hides the capture controls but does not pause the camera.
        smallAdapter.setOnItemClickListener(object : PhotoSmallAdapter.OnItemClickListener{
            override fun onItemClick(view: View, position: Int) {
                viewPager.visibility =View.VISIBLE
                layoutBottomCapture.visibility = View.GONE
                layoutBottomPreview.visibility = View.VISIBLE
                viewPager.currentItem = position
                changePageStatus(PageStatus.PREVIEW)
            }
        })
    }

    /**
     * Makes the tapped grid cell's slot the target of the next shot. If the slot already has
     * photos, the pager opens on its first photo in PREVIEW; an empty slot is only selected and
     * the camera stays live. Taps in non-group tabs are ignored.
     */
    private fun onGroupSlotClick(position: Int) {
        val currentTab = cameraTabs.getOrNull(currentTabPosition) ?: return
        if (!currentTab.isGroup) return
        val slotIndex = currentTab.slotIndexes.getOrNull(position) ?: return
        currentSlotIndex = slotIndex
        currentIdentifier = viewDataList[slotIndex].identifier
        groupSlotAdapter?.setSelectedIndex(position)
        updateSlotTitle()
        if (viewDataList[slotIndex].imageUriList.isNotEmpty()) {
            rebuildTempList()
            viewPager.reload()
            val targetIndex = tempFileSlotIndexes.indexOf(slotIndex)
            viewPager.currentItem = if (targetIndex >= 0) targetIndex else 0
            viewPager.visibility = View.VISIBLE
            layoutBottomCapture.visibility = View.GONE
            layoutBottomPreview.visibility = View.VISIBLE
            changePageStatus(PageStatus.PREVIEW)
        }
    }

    override fun settingViewPager() {
        // The pager gets its list through rebuildTempList on every call, so it always reflects the
        // current tab's photos.
        viewPager.setmListener(object : ImageViewPager.mListener {
            override fun getImgList(): MutableList<ImageUri> {
                rebuildTempList()
                return tempFileList
            }
        })
        viewPager.setPagerChangeListener(object : ImageViewPager.PagerChangeListener{
            override fun onPageSelected(position: Int) {
                selectPosition = position
                // The page counter shows the 1-based position inside the slot: page 1 of pages
                // [slot 2 pos 0, slot 2 pos 1] shows "2". Without a mapping, the pager index is
                // used.
                val slotPosition = tempFileSlotPositions.getOrNull(position) ?: position
                pageUserText!!.text = slotPosition.plus(1).toString()
            }

            override fun getCurrentItem(): Int {
                return selectPosition
            }
        })
        //设置删除按钮监听
        //如果点击了就弹窗询问是否删除
        findViewById<LinearLayout>(R.id.ll_delete_pic)?.setOnSafeClickListener{
            showMaterialDialog()
        }
    }

    /**
     * 删除确认弹窗
     */
    private fun showMaterialDialog() {
        // On confirm, the slot and the in-slot position of the selected page are read before that
        // page is removed from the three aligned lists; xvm then deletes the picture by slot
        // identifier and position, or by currentIdentifier and selectPosition when there is no
        // mapping. Afterwards the pager steps back one page unless it was on the first.
        ConfirmDialog.openTips(
            this, "确认删除这张照片？", "",  "删除","取消",
            true, true, "#666666", "#E51C23") { buttonType ->
            if (buttonType == TipDialog.ButtonType.POSITIVE) {
                val targetSlotIndex = tempFileSlotIndexes.getOrNull(selectPosition)
                val targetImageIndex = tempFileSlotPositions.getOrNull(selectPosition)
                if (tempFileList.size > selectPosition) {
                    tempFileList.removeAt(selectPosition)
                    tempFileSlotIndexes.removeAt(selectPosition)
                    tempFileSlotPositions.removeAt(selectPosition)
                }
                if (targetSlotIndex != null) {
                    xvm.deletePic(viewDataList[targetSlotIndex].identifier, targetImageIndex ?: 0)
                } else {
                    xvm.deletePic(currentIdentifier, selectPosition)
                }
                viewPager.reload()
                if (selectPosition > 0) {
                    viewPager.currentItem = selectPosition - 1
                }
                if (currentTabUsesSlotGrid()) {
                    groupSlotAdapter?.notifyDataSetChanged()
                } else {
                    smallAdapter.notifyDataSetChanged()
                }
                if (tempFileList.size == 0) {
                    smallRv.visibility = View.VISIBLE
                    switchBtn.visibility = View.VISIBLE
                    captureBen.visibility = View.VISIBLE
                }
                checkMaxNum()
                setCount(false)
            } else if (buttonType == TipDialog.ButtonType.NEGATIVE) {
                //取消操作
            }
        }
    }

    /**
     * Lighter state switch used by thumbnail and slot taps, saveImage, confirmListener,
     * cancelListener and updateAlbumNew. It only changes visibility and the page counter and hides
     * the upload alert and the lighting tip; it neither starts nor pauses the camera.
     */
    private fun changePageStatus(status: PageStatus) {
        currentPageStatus = status
        when(status){
            PageStatus.CAPTURE -> {
                //撤销button
                cancelBtn.visibility = View.GONE
                //确认button
                confirmBtn.visibility = View.GONE
                captureBen.visibility = View.VISIBLE
                captureTips.visibility = View.VISIBLE
                captureBen.isClickable = true
            }
            PageStatus.PREVIEW -> {
                //点击了ViewPager切换到大图页面,隐藏camera,显示预览页面
                //从查看大图到预览小图
                cView.visibility = View.GONE
                cameraPortal?.visibility = View.GONE
                captureBen.visibility = View.GONE
                captureTips.visibility = View.GONE
                switchBtn.visibility = View.GONE
                flashBtn.visibility = View.GONE
                confirmBtn.visibility = View.GONE
                cancelBtn.visibility = View.GONE
                viewPager.visibility = View.VISIBLE
                pageUserText!!.text = "1"
                pageUserText!!.visibility = View.VISIBLE
                alertGroupUpload?.hideAlertGroup()
                hideLightingTip()
            }
            PageStatus.REPLAY -> {  //REPLAY
                //点击了ViewPager切换到大图页面,隐藏camera,显示预览页面
                //从查看大图到预览小图
                cView.visibility = View.GONE
                cameraPortal?.visibility = View.GONE
                captureBen.visibility = View.GONE
                switchBtn.visibility = View.GONE
                flashBtn.visibility = View.GONE
                confirmBtn.visibility = View.GONE
                captureTips.visibility = View.GONE
                cancelBtn.visibility = View.GONE
                viewPager.visibility = View.VISIBLE
                layoutBottomCapture.visibility = View.GONE
                layoutBottomPreview.visibility = View.VISIBLE
                pageUserText!!.text = "1"
                pageUserText!!.visibility = View.VISIBLE
                alertGroupUpload?.hideAlertGroup()
                hideLightingTip()
            }
        }
    }

    /**
     * In ultra-wide mode the session captures at once. Otherwise isCaptures is toggled, and
     * because the capture button stays disabled until the analyzer has consumed the flag, the
     * toggle goes from false to true and the next frame is saved.
     */
    private fun takePhoto(view: View) {
        try {
            if (isUltraWideModeActive()) {
                ultraWideSession?.capture()
                return
            }
            isCaptures = !isCaptures
        } catch (e: Exception) {
            val las = Toast.makeText(this, "", Toast.LENGTH_SHORT)
            las.setText("请退出相机再重试")
            las.show()
        }
    }

    /**
     * Receives bitmaps from the AR and vision capture paths. The bitmap is stored as
     * img_<millis>.jpg in outpuDirectory and offered to xvm.addPic; when addPic rejects it, the
     * shot-limit message is shown and the uri is removed from the current slot's list.
     */
    override fun saveImage(bitmap: Bitmap?,watermarkDetail: WaterMarkBean?) {
        //存储拍摄结果文件
        val tempImageUri = ImageUri().apply { localPath = outpuDirectory!! + "img_" + System.currentTimeMillis() + ".jpg" }
        ImageUtils.save(bitmap, tempImageUri.localPath, Bitmap.CompressFormat.JPEG)
        // 更新Adapter内部的List数据
        val tagResult = xvm.addPic(tempImageUri)
        if (tagResult) {
            val tag = xvm.getTempFileCount()
            // With real-time upload on, the picture is kept only when the network is available and
            // xvm.uploadByOrder accepts it; otherwise a network message is shown and the picture
            // at selectPosition of the current slot is deleted again.
            if (realTimeUpload!!) {
                //开启了实时上传则遵循viewData下的status
                if (XwClientUtils.isAvailable(this)) {
                    val flag = xvm.uploadByOrder(currentIdentifier, selectPosition,object: uploadFileInterface{
                        override fun onUpload(count: Int) {
                            setCount(false)
                        }
                    })
                    if (flag) {
                        setCount(false)
                        alertGroupUpload!!.setTotal(upload!!.size)
                        alertGroupUpload!!.showAlertGroup()
                        changePageStatus(PageStatus.PREVIEW)
                        if (currentTabUsesSlotGrid()) {
                            rebuildTempList()
                            groupSlotAdapter?.notifyDataSetChanged()
                        } else {
                            smallAdapter.notifyDataSetChanged()
                            smallRv.smoothScrollToPosition(tag)
                        }
                        checkMaxNum()
                        return
                    }
                }
                ToastUtils.make().setGravity(Gravity.CENTER,0,0).show("网络开小差，请重新拍摄")
                xvm.deletePic(currentIdentifier, selectPosition)
                return
            }
            setCount(false)
            changePageStatus(PageStatus.PREVIEW)
            if (currentTabUsesSlotGrid()) {
                rebuildTempList()
                groupSlotAdapter?.notifyDataSetChanged()
            } else {
                smallAdapter.notifyDataSetChanged()
                smallRv.smoothScrollToPosition(tag)
            }
            checkMaxNum()
        } else {
            ToastUtils.make().setGravity(Gravity.CENTER,0,0).show("该业务最多可拍摄" + maxShootNum!! + "张,请重新选择")
            //保存失败后从原集合中移除
            viewDataList[currentSlotIndex].imageUriList.remove(tempImageUri)
        }
    }

    /**
     * The right title button returns waterMarkOption as JSON in the "returnData" extra with
     * RESULT_OK and then closes the screen.
     */
    override fun titleSetting() {
        super.titleSetting()
        titleView.setTitleText("水印编辑")
        titleView.setTitleButtonRight("确定")
        titleView.setRightClickListener(object : ICompatTitleView.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent()
                intent.putExtra("returnData", if(null == waterMarkOption) "" else  cn.hutool.json.JSONUtil.toJsonStr(waterMarkOption))
                setResult(RESULT_OK, intent)
                finish()
            }
        })
    }

    /**
     * 点击x回调
     */
    fun cancelListener(view: View) {
        // Deletes the selected picture of the current slot, refreshes the strip and returns to
        // CAPTURE, restoring the capture controls when no temp files remain.
        val tempFile = xvm.deletePic(currentIdentifier, selectPosition)
        smallAdapter.notifyDataSetChanged()
        val tempFileCount = xvm.getTempFileCount()
        if (tempFileCount == 0) {
            smallRv.visibility = View.VISIBLE
            switchBtn.visibility = View.VISIBLE
            captureBen.visibility = View.VISIBLE
            setCount(false)
        }
        changePageStatus(PageStatus.CAPTURE)
        checkMaxNum()
    }

    /**
     * 点击对号回调
     */
    fun confirmListener(view: View) {
        // Accepts the latest shot. With real-time upload on, it follows the same network and
        // uploadByOrder rules as saveImage; otherwise it opens PREVIEW and refreshes the grid or
        // the strip.
        if (realTimeUpload!!) {
            //开启了实时上传则遵循viewData下的status
            if (XwClientUtils.isAvailable(this)) {
                val flag = xvm.uploadByOrder(currentIdentifier,selectPosition,object: uploadFileInterface{
                    override fun onUpload(count: Int) {
                        setCount(false)
                    }
                })
                if (flag) {
                    setCount(false)
                    alertGroupUpload!!.setTotal(upload!!.size)
                    alertGroupUpload!!.showAlertGroup()
                    changePageStatus(PageStatus.PREVIEW)
                    smallAdapter.notifyDataSetChanged()
                    if (currentTabUsesSlotGrid()) {
                        rebuildTempList()
                        groupSlotAdapter?.notifyDataSetChanged()
                    } else {
                        smallRv.smoothScrollToPosition(tempFileCount)
                    }
                    checkMaxNum()
                    return
                }
            }
            ToastUtils.make().setGravity(Gravity.CENTER,0,0).show("网络开小差，请重新拍摄")
            xvm.deletePic(currentIdentifier,selectPosition)
            return
        }
        changePageStatus(PageStatus.PREVIEW)
        if (currentTabUsesSlotGrid()) {
            rebuildTempList()
            groupSlotAdapter?.notifyDataSetChanged()
        } else {
            smallAdapter.notifyDataSetChanged()
            smallRv.smoothScrollToPosition(tempFileCount)
        }
        checkMaxNum()
    }
    /**
     * Counts the photos of all slots in all tabs, not just the selected tab: for slots holding 2,
     * 0 and 3 photos the buttons read "完成(5)". isFirst hides both confirm buttons instead of
     * updating them, and each tab label is then refreshed by the same rules as in initController.
     */
    private fun setCount(isFirst: Boolean = false) {
        var count = 0
        for (viewData in viewDataList) {
            count += viewData.imageUriList.size
        }

        //新增数据时
        if (!isFirst) {
            tvConfirm.text = "完成(" + count + ")"
            tvPreviewConfirm.text = "完成(" + count + ")"
            confirmBtn.visibility = View.VISIBLE
            confirmPreviewBtn.visibility = View.VISIBLE
        } else {
            confirmBtn.visibility = View.GONE
            confirmPreviewBtn.visibility = View.GONE
        }

        for (i in cameraTabs.indices) {
            val tab = cameraTabs[i]
            val titleTv = tabLayout.getTabAt(i)?.customView?.findViewById<TextView>(R.id.tabText)
            val titleTv2 = tabLayout.getTabAt(i)?.customView?.findViewById<TextView>(R.id.tabTextCount)

            if (tabUsesSlotGrid(tab)) {
                val filledCount = tab.slotIndexes.count {
                    viewDataList[it].imageUriList.isNotEmpty()
                }
                titleTv?.text = tab.name
                titleTv2?.text = "($filledCount/${tab.slotIndexes.size})"
            } else {
                val slotIdx = tab.slotIndexes.firstOrNull() ?: 0
                val viewData = viewDataList[slotIdx]
                titleTv?.text = tab.name
                titleTv2?.text = "(${viewData.imageUriList.size}/${viewData.maxNumber})"
            }
        }
    }

    /**
     * 弹出定位未成功的提示弹框
     */
    private fun showLocationDialog() {
        // The dialog has three forms: while locating, a notice with a single OK; with forceLbs, a
        // failure notice that only offers a refresh; otherwise a failure notice that also offers
        // to continue without location. Any non-empty address text replaces the content, and a
        // message that location service is off turns the refresh button into a plain OK.
        var title = ""
        var content: String
        var cancelBtnText = ""
        var confirmBtnText = "刷新定位"

        if (isLocationDoing()) {
            content = "正在获取定位信息,请稍候..."
            title = "正在获取定位"
            confirmBtnText = "确定"
            cancelBtnText = ""
        } else {
            content = if (waterMarkOption.forceLbs) {//如果设置了需要强制获取位置信息
                "当前定位失败，请尝试刷新。"
            } else {
                cancelBtnText = "继续拍照"
                "当前定位失败，请尝试刷新，或忽略异常继续拍照"
            }

            title = "水印定位失败"
        }

        if (!TextUtils.isEmpty(addressText?.text.toString())) {
            content = addressText?.text.toString()
            if (content.contains("定位服务未开启")) {
                confirmBtnText = "确定"
            }
        }

        TipsDialog.openTips(this, title, content, confirmBtnText, cancelBtnText, true, false, "#666666") { buttonType ->
            if (buttonType == TipDialog.ButtonType.POSITIVE) {
                // A refresh happens only while the confirm label is still the refresh label set
                // above. The negative button has a label only in the non-forced failure form, and
                // pressing it adds the slot to noForceLbsList.
                if (confirmBtnText == "刷新定位") {
                    requestLocation()
                }
            } else if (buttonType == TipDialog.ButtonType.NEGATIVE) {
                if (!noForceLbsList.contains(currentIdentifier)) {
                    noForceLbsList.add(currentIdentifier)
                }
            }
        }
    }

    /**
     * 拍照结束后将结果返回显示列表
     *
     * @param imageUri 图片Uri
     */
    override fun updateImgPreview(imageUri: ImageUri?) {
        if (imageUri == null) {
            return
        }

        // A reshoot replaces the page in tempFileList, refreshes the strip or grid and returns to
        // PREVIEW through cancelRecapture; with auto-backup on, the new photo is also saved to the
        // album without a dialog.
        if (currentPageStatus == PageStatus.REPLAY) {//重拍
            tempFileList[selectPosition] = imageUri
            if (currentTabUsesSlotGrid()) {
                groupSlotAdapter?.notifyDataSetChanged()
            } else {
                smallAdapter.notifyDataSetChanged()
            }
            cancelRecapture.performClick()
            setCount(false)
            viewPager.reload()

            if (QuaroraPhotoService.autoBackupPic()) {
                saveAlbum(selectPosition, true)
            }
        } else {//新增
            val autoScroll = true

            // Grid tabs rebuild tempFileList from viewDataList, while other tabs append the new
            // photo to it directly. In a grid tab, auto-backup saves the last photo of the current
            // slot, falling back to the last page.
            if (currentTabUsesSlotGrid()) {
                // 展开模式
                rebuildTempList()
                groupSlotAdapter?.notifyDataSetChanged()
                if (QuaroraPhotoService.autoBackupPic()) {
                    saveAlbum(tempFileSlotIndexes.lastIndexOf(currentSlotIndex).takeIf { it >= 0 } ?: (tempFileList.size - 1), autoScroll)
                }

                checkMaxNum()
                setCount(false)
                viewPager.reload()

                // 跳转到当前槽位的 viewpager 页面
                val indexInTemp = tempFileSlotIndexes.indexOf(currentSlotIndex)
                if (indexInTemp >= 0) {
                    viewPager.setCurrentItem(indexInTemp)
                }

                // 检查当前 Tab 内是否还有空槽，有则切换到下一空槽
                val tab = cameraTabs.getOrNull(currentTabPosition) ?: return
                val indexes = tab.slotIndexes
                val currentIdxInTab = indexes.indexOf(currentSlotIndex)
                val total = indexes.size
                var nextEmpty = -1
                // Slots are checked in a ring that starts after the current one: for a tab with
                // slots [3, 4, 5] and current slot 4, the order is 5, then 3, then 4 itself, so
                // the first empty slot after the current one wins.
                for (i in 1..total) {
                    val checkI = (currentIdxInTab + i) % indexes.size
                    if (viewDataList[indexes[checkI]].imageUriList.isEmpty()) {
                        nextEmpty = checkI
                        break
                    }
                }
                if (nextEmpty >= 0) {
                    currentSlotIndex = indexes[nextEmpty]
                    currentIdentifier = viewDataList[currentSlotIndex].identifier
                    groupSlotAdapter?.setSelectedIndex(nextEmpty)
                    smallRv.scrollToPosition(nextEmpty)
                    updateSlotTitle()
                } else {
                    // 当前 Tab 全部填满，找下一个不满的 Tab
                    for (i in (currentTabPosition + 1) until cameraTabs.size) {
                        // With the current tab full, only later tabs are searched, and the first
                        // one with room is selected. A grid tab has room while any slot is empty;
                        // any other tab has room while its first slot holds fewer photos than
                        // maxNumber, with 1 passed as the parse fallback.
                        val nextTab = cameraTabs[i]
                        val nextUnfilled = if (tabUsesSlotGrid(nextTab)) {
                            nextTab.slotIndexes.any { viewDataList[it].imageUriList.isEmpty() }
                        } else {
                            val v = viewDataList[nextTab.slotIndexes.firstOrNull() ?: 0]
                            v.imageUriList.size < SafeParser.safeToInt(v.maxNumber, 1)
                        }
                        if (nextUnfilled) {
                            // select() runs refreshTabSelectData for the new tab; for a grid tab,
                            // the code below then points explicitly at that tab's first empty
                            // slot.
                            tabLayout.getTabAt(i)?.select()
                            // 选中该 Tab 后，跳转到第一个空槽
                            if (tabUsesSlotGrid(nextTab)) {
                                val firstEmpty = nextTab.slotIndexes.indexOfFirst { idx ->
                                    viewDataList[idx].imageUriList.isEmpty()
                                }
                                if (firstEmpty >= 0) {
                                    currentSlotIndex = nextTab.slotIndexes[firstEmpty]
                                    currentIdentifier = viewDataList[currentSlotIndex].identifier
                                    groupSlotAdapter?.setSelectedIndex(firstEmpty)
                                    smallRv.scrollToPosition(firstEmpty)
                                    updateSlotTitle()
                                }
                            }
                            return
                        }
                    }
                }
            } else {
                // 单图模式
                tempFileList.add(imageUri)
                if (QuaroraPhotoService.autoBackupPic()) {
                    saveAlbum(tempFileList.size - 1, autoScroll)
                }
                checkMaxNum()
                setCount(false)
                smallAdapter.notifyDataSetChanged()
                smallRv.scrollToPosition(tempFileList.size - 1)
                viewPager.reload()

                // 当前槽位的建议数量与最大数量
                val viewData = viewDataList[currentSlotIndex]
                val suggestNum = SafeParser.safeToInt(viewData.suggestNumber, -1)
                val maxNum = SafeParser.safeToInt(viewData.maxNumber, 1)

                // The tab is left when its photo count equals suggestNumber or reaches maxNumber.
                // With suggestNumber "2" and maxNumber "5", it moves on after the second photo;
                // the default suggestNumber "0" never matches after a photo has been added, so
                // only maxNumber applies.
                if (tempFileList.size == suggestNum || tempFileList.size >= maxNum) {
                    // 达到数量限制，跳转到下一个 TAB
                    for (i in (currentTabPosition + 1) until cameraTabs.size) {
                        val nextTabData = cameraTabs[i]
                        val nextUnfilled = if (tabUsesSlotGrid(nextTabData)) {
                            nextTabData.slotIndexes.any { viewDataList[it].imageUriList.isEmpty() }
                        } else {
                            val nextSlotIdx = nextTabData.slotIndexes.firstOrNull() ?: 0
                            val nextViewData = viewDataList[nextSlotIdx]
                            nextViewData.imageUriList.size < SafeParser.safeToInt(nextViewData.maxNumber, 1)
                        }
                        if (nextUnfilled) {
                            tabLayout.getTabAt(i)?.select()
                            return
                        }
                    }
                }
            }
        }
    }


    /**
     * Shows msg, then replaces all slot data with cachedPics while keeping the same viewDataList
     * instance, so the tabs' slot indexes stay valid only if the new list has the same slots in
     * the same order. In PREVIEW it falls back to CAPTURE when no slot has photos, or selects the
     * first tab with photos when the current tab has become empty.
     */
    override fun updateAlbumNew(cachedPics: List<CameraConsecutiveImage>?, msg: String?) {
        if (!TextUtils.isEmpty(msg)) {
            showToast(msg!!)
        }
        cachedPics?.let {
            viewDataList.clear()
            viewDataList.addAll(it)
            rebuildTempList()
            if (currentTabUsesSlotGrid()) {
                cameraTabs.getOrNull(currentTabPosition)?.let { tab ->
                    groupSlotAdapter?.updateData(tab.slotIndexes.map { viewDataList[it] })
                    groupSlotAdapter?.setSelectedIndex(tab.slotIndexes.indexOf(currentSlotIndex))
                }
            } else {
                smallAdapter.notifyDataSetChanged()
            }
            viewPager.reload()
            if (viewDataList.isNotEmpty()) {
                setCount()
            }
            updateSlotTitle()
        }
        if (currentPageStatus == PageStatus.PREVIEW) {
            if (viewDataList.firstOrNull { item -> item.imageUriList.size > 0 } == null) {
                changePageStatus(PageStatus.CAPTURE)
            } else {
                if (tempFileList.size == 0) {
                    val tabIndex = cameraTabs.indexOfFirst { tab -> tab.slotIndexes.any { viewDataList[it].imageUriList.isNotEmpty() } }
                    if (tabIndex >= 0) {
                        tabLayout.getTabAt(tabIndex)?.select()
                        viewPager.setCurrentItem(0)
                    }
                }
            }
            return
        }
    }

    override fun showToast(msg: String) {
        Toast.makeText(this, "", Toast.LENGTH_SHORT)
                .apply {
                    setText(msg)
                    show()
                }
    }

    /**
     * Each call builds a new dialog and replaces the reference, so closeDialog dismisses only the
     * most recent one; both methods return early once the activity is finishing or destroyed.
     */
    override fun showDialog() {
        if (isDestroy(this)) {
            return
        }
        synchronized(this) {
            progressDialog = MaterialDialog.Builder(this).canceledOnTouchOutside(false)
                    .progress(true, 0).content("正在处理照片,请稍候")
                    .build()
            progressDialog?.show()
        }
    }

    override fun closeDialog() {
        if (isDestroy(this)) {
            return
        }
        synchronized(this) {
            if (progressDialog != null) {
                if (progressDialog!!.isShowing) {
                    progressDialog!!.dismiss()
                }
            }
        }
    }


    // Linear rotation pivoting on the view's bottom-left corner, kept at its end state.
    private fun animRotate(from: Float, to: Float, duration: Long = 1000): RotateAnimation {
        val animRotate = RotateAnimation(from, to, Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, 1.0F)
        animRotate.duration = duration
        animRotate.fillAfter = true
        animRotate.interpolator = LinearInterpolator()
        animRotate.repeatMode = Animation.RESTART
        return animRotate
    }

    /**
     * Keeps the created listener in listner as well as returning it.
     */
    override fun createOrientationEventListener(): OrientationEventListener {
        listner = GroupCameraOrientationListener(this)
        return listner as GroupCameraOrientationListener
    }

    /**
     * Sets both the capture target rotation and the stored current rotation to the given value.
     */
    override fun rotationAction(from: Int, to: Int) {
        var imageCapture = getImageCapture()
        imageCapture?.targetRotation = to
        setCurrentRotation(to)
    }

    /**
     * Maps the device position to a rotation index (UP 0, LEFT 1, DOWN 2, RIGHT 3) and computes
     * finalTo, the angle that setWaterMark turns the overlay to. Turning from UP to RIGHT gives a
     * finalTo of -90, from LEFT to RIGHT gives 90, and UP gives 0.
     */
    fun rotationAction(from: Degree, to: Degree) {
        finalFrom = from.degree
        finalTo = to.degree
        when (to) {
            Degree.UP -> {
                Log.d("XCamera", "phone set to up")
                setCurrentRotation(0)
                finalFrom = -from.degree
            }
            Degree.RIGHT -> {
                Log.d("XCamera", "phone set to right")
                setCurrentRotation(3)
                if (from == Degree.UP || from == Degree.DOWN) {
                    finalTo = -to.degree
                }

            }
            Degree.DOWN -> {
                Log.d("XCamera", "phone set to down")
                setCurrentRotation(2)
                finalFrom = -from.degree
            }
            Degree.LEFT -> {
                Log.d("XCamera", "phone set to left")
                setCurrentRotation(1)
                finalTo = if (from == Degree.DOWN) {
                    -CameraActivity.Degree.LEFT.degree
                } else {
                    CameraActivity.Degree.RIGHT.degree
                }
            }
        }

        // Keeps the capture rotation in step, then redraws the overlay only when it is visible.
        getImageCapture()?.targetRotation = getCurrentRotation()

        waterMarkLayout?.let {
            if (it.visibility == View.VISIBLE) {
                setWaterMark()
            }
        }
    }

    /**
     * With the watermark preview on, rebinds the watermark text fields to the views inside
     * waterMarkLayout and re-attaches the overlay with a 340dp-wide anchor. The anchor depends on
     * waterMarkOption.position ("top", "center", and any other value counting as bottom) and on
     * the rotation index 0 to 3. It then fills the texts; with the preview off, the overlay is
     * detached.
     */
    private fun setWaterMark() {
        var isShow = waterMarkOption.preview
        if (isShow) {
            pageUserText = waterMarkLayout?.findViewById(R.id.capture_page_name)
            timeText = waterMarkLayout?.findViewById(R.id.capture_time)
            dateText = waterMarkLayout?.findViewById(R.id.capture_date)
            addressMark = waterMarkLayout?.findViewById(R.id.capture_address_mark)
            addressText = waterMarkLayout?.findViewById(R.id.capture_address_text)
            var typeface = Typeface.createFromAsset(ApplicationContext.getContext().assets, "fonts/OpenSans-Regular.ttf")
            pageUserText?.typeface = typeface
            timeText?.typeface = typeface
            dateText?.typeface = typeface
            addressText?.typeface = typeface
            var layoutParams = ConstraintLayout.LayoutParams(DisplayUtil.dp2px(340f), ConstraintLayout.LayoutParams.WRAP_CONTENT)
            var alignStyle = waterMarkOption.position
            if (alignStyle == "top") {
                if (getCurrentRotation() == 0) {//top
                    layoutParams.leftToLeft = R.id.camera_root
                    layoutParams.topToTop = R.id.layout_center
                }
                if (getCurrentRotation() == 1) {//left
                    layoutParams.leftToLeft = R.id.layout_center
                    layoutParams.bottomToBottom = R.id.view_line
                    // On a 1080-pixel-wide screen the start margin is 1080 / 3 * 2 = 720 pixels,
                    // because the integer division happens first.
                    layoutParams.marginStart = resources.displayMetrics.widthPixels / 3 * 2
                }
                if (getCurrentRotation() == 2) {//bottom
                    layoutParams.rightToRight = R.id.layout_center
                    layoutParams.topToTop = R.id.layout_center
                }
                if (getCurrentRotation() == 3) {//right
                    layoutParams.leftToRight = R.id.horizontalLine
                    layoutParams.bottomToTop = R.id.layout_bottom
                }
            } else if (alignStyle == "center") {
                if (getCurrentRotation() == 0) {//top
                    layoutParams.leftToLeft = R.id.camera_root
                    layoutParams.topToTop = R.id.layout_center
                    layoutParams.bottomToBottom = R.id.layout_center
                }
                if (getCurrentRotation() == 1) {//left
                    layoutParams.startToEnd = R.id.horizontalLine
                    layoutParams.bottomToBottom = R.id.view_line
                }
                if (getCurrentRotation() == 2) {//bottom
                    layoutParams.rightToRight = R.id.layout_center
                    layoutParams.topToTop = R.id.layout_center
                }
                if (getCurrentRotation() == 3) {//right
                    layoutParams.leftToLeft = R.id.layout_center
                    layoutParams.bottomToTop = R.id.layout_bottom
                    layoutParams.leftMargin = DisplayUtil.dp2px((resources.displayMetrics.widthPixels.toFloat() / 4).toFloat())
                }
            } else {
                if (getCurrentRotation() == 0) {//top
                    layoutParams.leftToLeft = R.id.camera_root
                    layoutParams.bottomToTop = R.id.layout_bottom
                    if (currentPageStatus == PageStatus.REPLAY) {
                        layoutParams.bottomMargin = DisplayUtil.dp2px(40f)
                    } else {
                        layoutParams.bottomMargin = DisplayUtil.dp2px(0f)
                    }
                }
                if (getCurrentRotation() == 1) {//left
                    layoutParams.leftToLeft = R.id.camera_root
                    layoutParams.topToTop = R.id.camera_root
                }
                if (getCurrentRotation() == 2) {//bottom
                    layoutParams.rightToRight = R.id.layout_center
                    layoutParams.topToTop = R.id.layout_center
                }
                if (getCurrentRotation() == 3) {//right
                    layoutParams.leftToRight = R.id.layout_center
                    layoutParams.bottomToTop = R.id.layout_bottom
                }
            }
            // Removing the view first lets it be added again with new layout parameters, since
            // addView throws for a view that already has a parent.
            rootLayout.removeView(waterMarkLayout)
            rootLayout.addView(waterMarkLayout, layoutParams)
            pageUserText?.text = waterMarkOption.basicText
            if (waterMarkOption.hasTimer) {
                formatDate()
            } else {
                dateText?.visibility = View.GONE
                timeText?.visibility = View.GONE
            }
            // When location is needed, the address icon is hidden while the watermark is attached,
            // and a location is requested when none is known or its address is blank.
            if (waterMarkOption.needLbsInfo) {
                var forceLbs = waterMarkOption.forceLbs
                if (waterMarkOption.waterMarkAttach) {
                    addressMark?.visibility = View.GONE
                } else {
                    addressMark?.visibility = View.VISIBLE
                }
                addressText?.visibility = View.VISIBLE
                if (getLocationValue() != null) {
                    if (getLocationValue()!!.address.isNullOrBlank()) {
                        requestLocation()
                    } else {
                        addressText?.text = getLocationValue()?.address
                    }
                } else {
                    requestLocation()
                }
            }
        } else if (waterMarkLayout != null) {
            rootLayout.removeView(waterMarkLayout)
        }

        // The overlay turns about its bottom-left corner straight to finalTo with a zero-length
        // animation, so the angle is absolute rather than added to the previous one.
        waterMarkLayout?.let {
            if (it.visibility == View.VISIBLE) {
                var angle = getCurrentRotation()
                Log.d("TAG_L", "finalFrom " + finalFrom + " to finalTo " + finalTo)
                it.pivotX = 0F
                it.pivotY = it.height.toFloat()
                ObjectAnimator.ofFloat(it, "rotation", 0f, finalTo).setDuration(0).start()
            }
        }
    }

    /**
     * Splits the "yyyy-MM-dd HH:mm" server time at the first space into date and time, adds the
     * weekday computed from the date part, and uses 13sp time text while the watermark is attached
     * and 24sp otherwise.
     */
    private fun formatDate() {
        val date = serviceTime()
        var data = WaterMarkDateFormatUtil.parseStamp2Date(date.time, "yyyy-MM-dd HH:mm")
        var time = data.substring(data.indexOf(" "), data.length, )
        var dateTxt = data.substring(0, data.indexOf(" "), )
        var dayOfWeekTxt = WaterMarkDateFormatUtil.getDayOfWeek(dateTxt)
        timeText?.text = time.trim()
        if (waterMarkOption.waterMarkAttach) {
            timeText?.textSize = 13f
        } else {
            timeText?.textSize = 24f
        }
        dateText?.text = "$dateTxt $dayOfWeekTxt"
        dateText?.visibility = View.VISIBLE
        timeText?.visibility = View.VISIBLE
    }


    private fun surface2Rational(): Rational {
        var ratio = Rational(9, 16)
        when (getCurrentRotation()) {
            0, 2 -> {
                ratio = Rational(9, 16)
            }
            1, 3 -> {
                ratio = Rational(16, 9)
            }
        }
        return ratio
    }

    private fun isDestroy(mActivity: Activity?): Boolean {
        return mActivity == null || mActivity.isFinishing || mActivity.isDestroyed
    }

    /** 兜底超时时长：ms */
    private val LOCATION_DEFAULT_TIMEOUT_MS = 30_000L

    /**
     * 关键字：请求定位信息
     */
    private fun requestLocation() {
        // Only one request runs at a time: isLocationDoing blocks new calls until a final callback
        // or the timeout clears it. The timeout starts before the request, so a callback that
        // never arrives cannot leave the flag set.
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
                    isLocationDoing = false
                    // ✅ 正常回调到达，取消兜底超时保护
                    cancelLocationTimeout()

                    // Success stores the location and shows its address or the failure text; the
                    // capture button is re-enabled only for a non-blank address.
                    locationValue = location
                    addressText?.text =
                        if (location?.address.isNullOrBlank()) translate("定位失败") else location?.address
                    if (!location?.address.isNullOrBlank()) captureBen.isClickable = true
                }

                //额外数据
                override fun extraResult(LocationNativeValuePut: Map<String, Any>) {
                    // The extra location fields are kept only when forceLbs is set.
                    if (waterMarkOption.forceLbs) {
                        bdLocationValue = LocationNativeValuePut
                    }
                }

                //定位开始
                override fun onLocationStart() {
                    if (waterMarkOption.needLbsInfo) {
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
                    // The cache is used unless permission was denied, the cache is missing or
                    // carries an exception, or it sits at latitude and longitude 0. When it is not
                    // used, an address already known is kept, a known location with a blank
                    // address shows the failure text, and with no location at all the error code
                    // is shown with "!" replaced by "。".
                    if (reason == LocErrorDesc.PERMISSSION_DENIED || cacheLocValue == null || !cacheLocValue.exception.isNullOrBlank() || (cacheLocValue.longitude == 0.0 && cacheLocValue.latitude == 0.0)) {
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
        // Runs in lifecycleScope. After the delay it acts only if the activity is alive and
        // locating is still marked as running, then clears the flag and reports a timeout probe.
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
            // These literals equal LOCATING_TIP and DefaultFailed, and the first also equals the
            // text set in onLocationStart; only those loading texts are replaced, so an address or
            // error already shown stays.
            if (currTip == "正在获取定位信息，请稍候..." || currTip == "地址获取中，请稍后......") {
                addressText?.text = translate("定位失败")
            }
            // 上报兜底超时事件
            FlyEye.sendProbeAsync {
                LocationProbe(
                    AMapLocationLog(
                        "", "", null, "LOCATION_TIMEOUT",
                        errorInfo = "LOCATION_TIMEOUT",
                        function = "GroupCameraActivity"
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
        // The angle is 0 at ROTATION_90 (device LEFT), 180 at ROTATION_270 (device RIGHT), and the
        // frame's own rotationDegrees otherwise, so a frame reported at 90 degrees at ROTATION_0
        // is turned 90 degrees. Both callers here pass isFrontCamera false, so no mirroring is
        // applied.
        val matrix = Matrix()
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
        // createBitmap can return the input itself when nothing changes, which is why the input is
        // recycled only when a new bitmap came back; callers must not use the input bitmap
        // afterwards.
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
        // The dialog is shown only while the activity is alive; confirming saves the page at pos
        // and shows a success dialog.
        val dialog = AlertDialog.Builder(this@GroupCameraActivity).setMessage("保存图片到本地相册")
            .setPositiveButton("确定") { _, _ -> saveAlbum(pos) }
            .setNegativeButton("取消", null).create()
        if (!isFinishing && !isDestroyed) {
            dialog.show()
        }
    }

    /**
     * pos indexes tempFileList. A photo whose watermark is already blended is copied as it is, and
     * any other photo is rendered through HandlePhotoService with its slot's compression setting
     * (Compress_2 when that setting is empty, 2 as the parse fallback). Auto-saves skip the
     * success dialog, and the media scanner is told about the destination path in both cases.
     */
    private fun saveAlbum(pos: Int, isAutoSave: Boolean = false) {
        val result = tempFileList[pos]
        val albumDirPath = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DCIM
        ).absolutePath + File.separator + "quarora"
        // Each save goes to a new random file name in a folder under DCIM, so saving the same
        // photo twice creates two files.
        val dstPath = albumDirPath + File.separator + UUID.randomUUID() + ".jpg"
        if (result.waterMark.waterMarkComposite == "blended") {
            FileUtil.copy(result.localPath, dstPath)
            if (!isAutoSave) TipsDialog.openTips(
                this@GroupCameraActivity, "提示", "图片保存成功", "确定", "", true, (false), null
            )
        } else {
            val dstFile = File(dstPath)
            if (!dstFile.exists()) {
                dstFile.parentFile?.mkdirs()
                dstFile.createNewFile()
            }
            // The compression setting comes from the photo's own slot when the page has a mapping,
            // otherwise from the current slot.
            val slot = tempFileSlotIndexes.getOrNull(pos) ?: currentSlotIndex
            val originalViewData = viewDataList[slot]
            val compressStr = originalViewData.compress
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
                    override fun onSuccess(imageUri: ImageUri) {
                        // Inside the callback, the returned uri is pointed at the album copy.
                        imageUri.localPath = dstFile.absolutePath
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
                    }
                })
        }
        sendBroadcast(
            Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.fromFile(File(dstPath))
            )
        )
    }

    /**
     * Forwards the bound camera, and whether the wide camera was bound last, to the zoom
     * controller.
     */
    override fun onCameraBound(camera: Camera?) {
        zoomGearController?.onCameraBound(camera, isWideCameraBoundLast)
    }

    /**
     * Same rule that startCamera uses to choose the wide selector: the wide gear is selected and
     * the lens is not front-facing.
     */
    override fun isWideGearWantedNow(): Boolean {
        return zoomGearController?.isWideGearSelected() == true && lensFacing != CameraSelector.LENS_FACING_FRONT
    }

    override fun onUltraWideModeChanged(active: Boolean) {
        zoomGearController?.ultraWideDirectActive = active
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
                    if (minRatio < 1.0f) {
                        Log.d(
                            "GroupCameraActivity_L",
                            "广角探测 命中路线二：setZoomRatio($minRatio) 可切超广角"
                        )
                    }
                    camera?.cameraInfo?.zoomState?.removeObserver(this)
                }
            })
        } catch (e: Exception) {
            e.printStackTraceAndLog()
        }
    }

    /**
     * Saves an ultra-wide bitmap in the same way the analyzer saves a frame. With angle 0,
     * rotateAndCorrectBitmap turns it 180 degrees at ROTATION_270 and leaves it unrotated
     * otherwise, and the slot and position choice for REPLAY matches the analyzer's.
     */
    override fun onUltraWideCaptured(bitmap: Bitmap) {
        val fname = filename ?: "${UUID.randomUUID()}.jpg"
        val newfile = FileUtil.createFile(filedir, fname)
        val data = buildWaterMarkBean()
        val angle = 0f

        val rotatedBitmap = rotateAndCorrectBitmap(bitmap, angle.toInt(), false)
        PhotoUtils.saveBitmap2file(rotatedBitmap, newfile.path)

        // Slot to replace when re-shooting in replay mode; -1 when capturing a new picture
        var slotPosition = -1
        val replayIdentifier = if (this.currentPageStatus == PageStatus.REPLAY) {
            val fileIndex = this.tempFileSlotIndexes.getOrNull(selectPosition)
            if (fileIndex != null) {
                val identifier = viewDataList[fileIndex].identifier
                slotPosition = this.tempFileSlotPositions.getOrNull(selectPosition) ?: 0
                identifier
            } else {
                slotPosition = selectPosition
                currentIdentifier
            }
        } else {
            currentIdentifier
        }

        this.xvm.handlePicture(
            this,
            replayIdentifier,
            filedir,
            fname,
            previewName,
            data,
            locationValue,
            bdLocationValue,
            slotPosition
        )

        runOnUiThread {
            captureBen.isClickable = true
            cancelBtn.isClickable = true
            confirmBtn.isClickable = true
        }
    }

    private fun checkMaxNum() {
    }

    private fun getMode(position: Int): Int {
        var mode = if (position == 0) {
            0
        } else if (position == 1) {
            1
        } else if (position == 2) {
            2
        } else {
            0
        }
        return mode
    }

    override fun updateAlbum(cachedPics: List<ImageUri>?, msg: String?) {
    }


    /**
     * Loads the photo with Glide's memory and disk caches skipped, so a file rewritten at the same
     * path is read again. Photos without a file name are not loaded, and the storage argument is
     * empty when stroges is empty.
     */
    private fun loadImage(imageUri: ImageUri, imageView: ImageView) {
        imageUri.thumbnailSize = null
        val options =
            RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
        if (!TextUtils.isEmpty(imageUri.fileName)) {
            if (!TextUtils.isEmpty(imageUri.stroges)) {
                ImageLoader.setImageIntoView(imageUri, imageView, options, imageUri.stroges)

            } else {
                ImageLoader.setImageIntoView(imageUri, imageView, options, "")
            }
        }
    }

    /**
     * One tab. slotIndexes point into viewDataList in order of appearance and are mutable so that
     * later entries of the same group can be appended while parsing; groupIndex and groupVMId
     * together identify the group a tab belongs to.
     */
    private data class CameraTabData(
        val name: String,// Tab 名
        val slotIndexes: MutableList<Int>,// 位置
        val isGroup: Boolean,// 是否是组
        val groupIndex: Int = -1,// 组索引
        val groupVMId: String = "",// 组名（分组 viewModel 专用）
        val freeMode: Boolean = false,// 是否自由拍摄模式，默认否
    )



}
