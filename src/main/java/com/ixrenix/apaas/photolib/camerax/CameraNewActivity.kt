/*
 * Runs a full-screen camera screen that takes photos for several pages, each shown as a tab with
 * its own image list and limits, and lets the user capture, review, retake, delete and export
 * them. Page data is parsed from intent JSON into viewDataList. The selected tab's images are
 * copied into tempFileList, which feeds the thumbnail strip and the pager. A capture sets a flag
 * that the ImageAnalysis analyzer consumes on its own thread: it rotates the frame, writes it to
 * disk and hands it to xvm, which reports back through updateImgPreview and updateAlbumNew.
 * changePageStatus moves between CAPTURE, PREVIEW and REPLAY, binding or unbinding the camera. The
 * orientation listener drives configRotation, which places and rotates the watermark overlay,
 * while a location lookup fills its address and can block capture.
 */
package com.ixrenix.apaas.photolib.camerax

import android.animation.ObjectAnimator
import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.util.Log
import android.util.Rational
import android.util.Size
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.OrientationEventListener
import android.view.Surface
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.AspectRatio
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.Preview
import androidx.camera.core.resolutionselector.AspectRatioStrategy
import androidx.camera.core.resolutionselector.ResolutionSelector
import androidx.camera.core.resolutionselector.ResolutionStrategy
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.afollestad.materialdialogs.MaterialDialog
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.ixrenix.apaas.lbs.LbsOption
import com.ixrenix.apaas.lbs.QuaroraLBSService
import com.ixrenix.apaas.lbs.QuaroraLBSType
import com.ixrenix.apaas.lbs.listener.OnLocationResultListener
import com.ixrenix.apaas.lbs.location.LocErrorDesc
import com.ixrenix.apaas.lbs.location.LocationValue
import com.ixrenix.apaas.photolib.QuaroraPhotoService
import com.ixrenix.apaas.photolib.core.ImageLoader
import com.ixrenix.apaas.photolib.core.ImageUri
import com.ixrenix.apaas.photolib.display.ImageViewPager
import com.ixrenix.apaas.photolib.display.ImageViewPagerCallback
import com.ixrenix.apaas.photolib.util.PhotoUtils
import com.ixrenix.apaas.photolib.util.setOnSafeClickListener
import com.ixrenix.apaas.photolib.util.WaterMarkDateFormatUtil
import com.ixrenix.apaas.photolib.util.WaterMarkStoreUtil
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.utils.FileUtil
import com.ixrenix.apaas.utils.PathConstant
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.utils.serviceTime
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.TipDialog
import com.ixrenix.apaas.widget.bean.PhotoViewModelData
import com.ixrenix.apaas.widget.manager.IconDataManager
import com.ixrenix.apaas.widget.service.HandlePhotoService
import com.ixrenix.apaas.widget.util.ConfirmDialog
import com.ixrenix.apaas.widget.util.TipsDialog
import com.ixrenix.apaas.widget.view.photo.PhotoQuality
import com.ixrenix.apaas.widget.view.photo.PhotoValue

import java.io.File
import java.lang.ref.WeakReference
import java.util.UUID
import java.util.concurrent.Executor
import java.util.concurrent.Executors

import org.json.JSONArray
import org.json.JSONObject

/**
 * Implements Executor with an inline execute. Also implements CameraXViewInterface, whose
 * callbacks (initCamera, modeSwitch, updateImgPreview, updateAlbumNew, showDialog, closeDialog,
 * exitCamera) are invoked by xvm.
 */
class CameraNewActivity : AppCompatActivity(), LifecycleOwner,CameraXViewInterface, Executor {

    /**
     * Assigned in initController from CameraXVmFactory. Handlers registered in initView only read
     * it when a user acts, which happens after onCreate has finished, so it is set by then.
     */
    private lateinit var xvm: CameraXVMInterface

    // current page status
    private var currentPageStatus:PageStatus = PageStatus.CAPTURE
    private var isWaterMarkClickAble = true

    // camera flash config
    private val flashIconArray = arrayOf(R.drawable.ic_flash_auto, R.drawable.ic_flash_on, R.drawable.ic_flash_off)
    /**
     * Holds the images of the selected tab only. refreshTabSelectData refills it from that page's
     * imageUriList with the same ImageUri objects, so edits made through it, such as filling
     * watermark descriptions, also change the entries in viewDataList.
     */
    private val tempFileList = ArrayList<ImageUri>()
    private var camerafacing:String? = "0";
    /**
     * Last orientation bucket accepted by the orientation listener; it starts at UP and is the
     * "from" side passed to rotationAction.
     */
    var direction: Degree = Degree.UP
    /**
     * Chosen again for each tab in refreshTabSelectData ("1" gives the front lens, anything else
     * the back lens) and flipped by the switch button before startCamera rebinds.
     */
    private var lensFacing = CameraSelector.LENS_FACING_BACK
    /**
     * Replaced with a fresh WaterMarkStoreUtil.buildCameraWaterMarkOption() on each tab refresh
     * and in modeSwitch. Its preview, needLbsInfo, forceLbs, hasTimer and position fields decide
     * what setWaterMark draws and whether capture waits for location.
     */
    private var waterMarkOption = CameraXWaterMarkOption()

    /**
     * Camera objects are rebuilt on every startCamera; camera is also cleared by pauseCamera,
     * which turns torch calls into no-ops until the next bind.
     */
    private var cameraProvider: ProcessCameraProvider? = null
    private var camera: Camera? = null
    private var imgCapture: ImageCapture? = null
    /**
     * Index of the page shown in the pager, set by onPageSelected. Save, delete and the REPLAY
     * replacement all use it as an index into tempFileList.
     */
    private var selectPosition = 0
    private var preview: Preview? = null
    private lateinit var rootLayout: ConstraintLayout
    private lateinit var bottomLayout: LinearLayout
    private lateinit var layoutBottomPreview: LinearLayout
    private lateinit var layoutBottomCapture: LinearLayout
    private var selectLayout: LinearLayout? = null
    private var selectNumText: TextView? = null
    private var selectTitleText: TextView? = null
    /**
     * Extra location data from the lookup. It is stored only when forceLbs is on and is passed to
     * xvm.handlePicture with every capture.
     */
    private var bdLocationValue: Map<String, Any>? = null
    /**
     * 相机预览组件
     */
    private var viewFinder : PreviewView?= null
    /**
     * 取消
     */
    private lateinit var cancelBtn : ImageButton
    /**
     * 确定
     */
    private lateinit var confirmBtn : LinearLayout
    /**
     * 预览模式确认按钮
     */
    private lateinit var confirmPreviewBtn : LinearLayout;
    /**
     * 切换摄像头
     */
    private lateinit var switchBtn : ImageButton
    /**
     * 闪光灯
     */
    private lateinit var flashBtn : ImageButton
    /**
     * 拍照
     */
    private lateinit var captureBen : ImageButton
    private lateinit var captureContinue : LinearLayout;//继续拍摄
    private lateinit var captureReplay : TextView//重新拍摄

    private lateinit var smallRv: RecyclerView
    private lateinit var smallAdapter: PhotoSmallAdapter
    private lateinit var viewPager: ImageViewPager
    private lateinit var cancelRecapture: TextView
    private lateinit var saveBtn: TextView
    private lateinit var delBtn: TextView
    private lateinit var tvTitle:TextView
    private lateinit var tvTipTop:TextView
    private lateinit var tvConfirm:TextView
    private lateinit var tvPreviewConfirm:TextView
    private lateinit var ivConfirm:ImageView

    /**
     * 预览模式确认图标
     */
    private lateinit var ivPreviewConfirm:ImageView

    //横竖屏重新修改后的水印底板
    private var waterMarkLayout:View? = null
    //水印页面名称
    private var pageUserText : TextView? = null
    //水印日期
    private var timeText: TextView? = null
    private var dateText: TextView? = null
    //水印地址图标
    private var addressMark: ImageView?	= null
    //水印地址
    private var addressText: TextView? = null

    //是否同步定位状态，false未开始或者完成定位 true：定位中
    private  var isLocationDoing = false
    /**
     * Stays null until a lookup result or a usable cached location arrives. The capture gate and
     * the watermark treat a null value and a blank address alike.
     */
    private var locationValue: LocationValue? = null //位置信息

    /**
     * Enabled at the end of onCreate and disabled in onDestroy.
     */
    private var listner: OrientationEventListener? = null
    private var lbsType: QuaroraLBSType = QuaroraLBSType.AMAP_BD_MIX
    /**
     * Set from the "title" key of the setting JSON. PREVIEW shows it in the title bar, while
     * REPLAY shows the current page title instead.
     */
    private var pageTitle: String? = ""

    /**
     * 多page数据信息
     */
    private val viewDataList = mutableListOf<CameraConsecutiveImage>()

    /**
     * 相机job页面创建的时候会传入加载出viewcode对应的page
     */
    private var currentIdentifier: String = ""//当前的page的controlIdentifier

    /**
     * currentTabPosition changes only in onTabSelected; setCount, checkMaxNum, saveAlbum and the
     * capture path all index viewDataList with it.
     */
    private lateinit var tabLayout: TabLayout;
    private var currentTabPosition = 0;//当前的PAGE索引
    /**
     * One random name per activity instance, passed to xvm.handlePicture with each capture.
     */
    private val previewName = "initPreview${UUID.randomUUID()}.jpg"
    /**
     * Filled in by rotationAction. setWaterMark uses finalTo as the overlay's rotation angle and
     * only logs finalFrom.
     */
    var finalFrom = 0f
    var finalTo = 0f
    // 获取ViewConfiguration中默认的滑动阈值
    private val touchSlop by lazy {
        // Lazy, so the context lookup happens on the first touch event rather than during
        // construction. Movement beyond this many pixels counts as a swipe in the pager's touch
        // handler.
        ViewConfiguration.get(this).scaledTouchSlop
    }

    /**
     * 连拍页面数据和配置
     */
    private var consecutiveValue:String? = "";
    /**
     * consecutiveSetting must be a JSON object string and consecutiveValue a JSON array string.
     * initController passes them straight to JSONObject and JSONArray, whose constructors throw
     * JSONException on anything else.
     */
    private var consecutiveSetting:String? = "";

    /**
     * When the intent supplies filename, every capture writes that same name in filedir; otherwise
     * each capture gets a random UUID name.
     */
    private var filename: String? = null
    private var filedir: String? = null
    /**
     * True opens in PREVIEW with the capture-side confirm button hidden, and makes modeSwitch
     * return without changes.
     */
    private var isPreview: Boolean? = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // Order matters: views must exist before initController, which fills tabs, creates xvm and
        // picks the start state. The orientation listener is enabled last, so rotationAction never
        // runs before the views it touches exist.
        super.onCreate(savedInstanceState)
        @Suppress("DEPRECATION")
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //set content view
        setContentView(R.layout.activity_camera_new)

        // ACTION_TIME_TICK is delivered only to receivers registered at runtime. This one
        // refreshes the watermark time each minute and is unregistered in onDestroy.
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_TIME_TICK) //每分钟广播一次
        registerReceiver(timeReceiver, filter)

        initView()

        this.initController(this.intent)

        // Each raw angle is turned into a Degree through Razor. The change is ignored when the
        // bucket is unchanged, and also when the device goes straight from UP to a reading
        // matching DOWN, or from DOWN to one matching UP. Otherwise direction moves and
        // rotationAction(old, new) runs, for example UP to RIGHT.
        listner = object : OrientationEventListener(this) {
            override fun onOrientationChanged(angle: Int) {
                if (Razor(angle).degree() == direction) return
                if (direction ==  Degree.DOWN && Razor(angle).match(Degree.UP)) return
                if (direction ==  Degree.UP && Razor(angle).match(Degree.DOWN)) return
                val fromDirection = direction
                direction = Razor(angle).degree()
                if(fromDirection != direction){
                    rotationAction(fromDirection, direction)
                }

            }
        }
        listner?.enable()
    }

    /**
     * 初始化页面
     */
    private fun initView() {
        //系统返回键的处理
        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            // When xvm reports no changes the screen simply finishes. Otherwise a confirm dialog
            // appears, and only its positive button discards the pictures through
            // xvm.deletePicsAndExit and refreshes the limit banner.
            override fun handleOnBackPressed() {
                if (!xvm.checkIsModify()) {
                    finish()
                    return
                }
                ConfirmDialog.openTips(this@CameraNewActivity, "确认退出", "已有数据修改，直接返回将丢弃已作出的修改", "确认","取消",true,false, "#000000", "#E51C23") { buttonType ->
                    if (buttonType== TipDialog.ButtonType.POSITIVE){
                        xvm.deletePicsAndExit()
                        checkMaxNum()
                    }
                }
            }
        })
        // Inflated against camera_root but not attached, so the view exists for findViewById while
        // setWaterMark decides later where, and whether, to add it with ConstraintLayout
        // parameters.
        waterMarkLayout = LayoutInflater.from(this).inflate(R.layout.layout_watermark_camera_continue,findViewById(R.id.camera_root),false)
        tvTitle = findViewById(R.id.tv_title)
        tvTipTop = findViewById(R.id.tv_tip_top)
        viewFinder = findViewById(R.id.view_finder)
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
        // Both confirm icons use the same glyph name, color and size from IconDataManager.
        ivConfirm.setImageBitmap(IconDataManager.getIcon(this, "checkmark-f", Color.parseColor("#4AD968"), 24))
        ivPreviewConfirm.setImageBitmap(IconDataManager.getIcon(this, "checkmark-f", Color.parseColor("#4AD968"), 24))

        // Both buttons, one on the capture bar and one on the preview bar, end in xvm.confirmPics.
        confirmBtn.setOnSafeClickListener {
            xvm.confirmPics()
        }
        confirmPreviewBtn.setOnSafeClickListener {
            xvm.confirmPics()
        }
        // Mirrors the back-press handler: it exits at once when nothing changed, and otherwise
        // asks before discarding.
        cancelBtn.setOnSafeClickListener {
            if (!this.xvm.checkIsModify()){
                this.finish()
                return@setOnSafeClickListener
            }
            ConfirmDialog.openTips(this, "确认退出",
                "已有数据修改，直接返回将丢弃已作出的修改",
                "确认",
                "取消",true,false, "#000000",
                "#E51C23") { buttonType ->

                if (buttonType== TipDialog.ButtonType.POSITIVE){
                    this.xvm.deletePicsAndExit()
                    this.checkMaxNum()
                }

            }
        }
        // Continue goes back to CAPTURE. Retake enters REPLAY, where the next capture replaces the
        // image at selectPosition. Cancel-retake returns to PREVIEW, which also brings back the
        // tabs and cancel button that REPLAY hides.
        captureContinue.setOnSafeClickListener {
            changePageStatus(PageStatus.CAPTURE)
        }
        captureReplay.setOnSafeClickListener {
            changePageStatus(PageStatus.REPLAY)
        }
        cancelRecapture.setOnSafeClickListener {
            changePageStatus(PageStatus.PREVIEW)
        }
        saveBtn.setOnSafeClickListener {
            saveAlbum(selectPosition)
        }
        delBtn.setOnSafeClickListener {
            showMaterialDialog()
        }

        viewPager = findViewById(R.id.image_prewview_viewpager)
        // Only onPageSelected matters for behavior: it keeps selectPosition in step with the
        // visible image.
        viewPager.addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int,
                                        positionOffset:Float, positionOffsetPixels:Int) {

            }
            override fun onPageSelected(position: Int) {
                selectPosition = position
            }

            override fun onPageScrollStateChanged(state: Int) {
                viewPagerScrollState = state
            }

        })
        // Detects a horizontal swipe past the first or last image so the user can cross into the
        // neighbouring tab. The handler returns false, so the pager still receives every event and
        // scrolls as usual.
        viewPager.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    startX = event.x
                    isSwiping = false
                }
                MotionEvent.ACTION_MOVE -> {
                    // diffX is positive when the finger moves left. If ACTION_DOWN was not seen,
                    // startX is still 0 after the last reset, so the first move seeds it.
                    val diffX = startX - event.x
                    if (startX == 0F) startX = event.x
                    if (Math.abs(diffX) > touchSlop) {
                        isSwiping = true
                    }
                }
                // Example: on the last image, a press at x=500 and a lift at x=300 give diffX=200.
                // If a move had passed touchSlop, onSwipeRightAtEnd runs; a rightward swipe on the
                // first image calls onSwipeLeftAtStart.
                MotionEvent.ACTION_UP -> {
                    if (isSwiping) {
                        val diffX = startX - event.x
                        val targetPosition:Int = selectPosition
                        if (targetPosition == 0 && diffX < 0) {
                            onSwipeLeftAtStart()
                        } else if (targetPosition == tempFileList.size - 1 && diffX > 0) {
                            onSwipeRightAtEnd()
                        }

                    }
                    // Reset after each gesture so the next one starts fresh.
                    startX = 0F
                    isSwiping = false
                }
            }
            false
        }
    }


    private var startX = 0F
    private var isSwiping = false
    private var viewPagerScrollState = 0
    // 在页面开始位置向左滑，切换到前一个tab
    private fun onSwipeLeftAtStart() {
        // 根据需求实现Tab切换逻辑
        if (currentTabPosition == 0) return
        for (i in currentTabPosition-1 downTo 0) {
            if (viewDataList[i].imageUriList.size > 0) {
                viewPager.postDelayed({
                    tabLayout.getTabAt(i)?.select()
                    viewPager.setCurrentItem(tempFileList.size - 1, false)
                }, 200)
                return
            }
        }

    }

    /**
     * Forward version of the swipe handler. It selects the next tab with images after 200 ms, and
     * onTabSelected then shows that tab from its first image. It does nothing when already on the
     * last tab or when every later tab is empty.
     */
    private fun onSwipeRightAtEnd() {
        // 根据需求实现Tab切换逻辑
        if (currentTabPosition + 1 == viewDataList.size) {
            return
        }

        for (i in currentTabPosition + 1 until viewDataList.size) {
            if (viewDataList[i].imageUriList.size > 0) {
                viewPager.postDelayed({
                    tabLayout.getTabAt(i)?.select()
                }, 200)
                return
            }
        }
    }

    /**
     * 初始化传递信息
     */
    private fun initController(intent:Intent?){
        // All launch parameters come from intent extras. The safe-call operators keep a null
        // intent from throwing here, but the JSON parsing below still needs real strings.
        consecutiveValue = intent?.getStringExtra("consecutiveValue")
        consecutiveSetting = intent?.getStringExtra("consecutiveSetting")
        isPreview = intent?.getBooleanExtra("preview",false)
        filename = intent?.getStringExtra("filename")
        filedir = intent?.getStringExtra("filedir")
        camerafacing = intent?.getStringExtra("cameraFacing")
        val viewCode = intent?.getStringExtra("viewCode")
        // Index of the image to show first in the starting tab; it defaults to 0.
        val previewPosition = intent?.getIntExtra("previewPosition", 0)?:0

        val settingJsonObject = JSONObject(consecutiveSetting)
        if (settingJsonObject.has("title")){
            pageTitle = settingJsonObject.get("title").toString()
        }
        tvTitle.setText(pageTitle)

        // Each array element must be an object with "value", "identifier" and "controlBean" keys,
        // because JSONObject.get throws on a missing key. "value" holds the page's photos as a
        // JSON array string, and "controlBean" holds the page settings parsed by Gson.
        val consJsonArray = JSONArray(consecutiveValue)
        val size = consJsonArray.length()
        for (i in 0 until size) {
            val item = consJsonArray.get(i) as JSONObject
            val value = item.get("value").toString()
            val identifier = item.get("identifier").toString()
            val controlBeanString = item.get("controlBean").toString()
            val controlBean= Gson().fromJson(controlBeanString,CameraConsecutiveControlData::class.java)
            var cameraConsecutiveValue: CameraConsecutiveValue? = null
            // The typed page value is parsed only when the string is non-empty; otherwise
            // CameraConsecutiveData gets an empty list.
            if (!TextUtils.isEmpty(value)) {
                cameraConsecutiveValue = Gson().fromJson(value.toString(), CameraConsecutiveValue::class.java)
            }
            val photos: List<PhotoViewModelData> = parseJsonPhotos(value)
            val imageUriList = mutableListOf<ImageUri>()
            // Each stored photo is copied into a new ImageUri. An empty localPath is rebuilt from
            // PathConstant.IMAGEPATH and the file name: fileName "a.jpg" gives IMAGEPATH +
            // "/a.jpg". Only the watermark description comes from the stored photo. Position,
            // style and composite come from the page's controlBean, so the current page settings
            // apply to old photos too.
            photos.forEach {
                if (it == null) {
                    return@forEach
                }
                val photoValue: PhotoValue = it.toPhotoValue()
                val imageUri = photoValue.getImageUri()
                val newImageUri = ImageUri()
                newImageUri.createtime = imageUri.createtime
                val localPath = if (TextUtils.isEmpty(imageUri.localPath)) {
                    PathConstant.IMAGEPATH + "/" + imageUri.fileName
                } else {
                    imageUri.localPath
                }
                newImageUri.localPath = localPath
                newImageUri.fileName = imageUri.fileName
                newImageUri.httpUrl = imageUri.httpUrl
                newImageUri.thumbnailSize = imageUri.thumbnailSize
                newImageUri.isDamage = imageUri.isDamage
                newImageUri.waterMark.waterMarkDes = imageUri.waterMark.waterMarkDes
                newImageUri.waterMark.waterMarkPosition = controlBean.waterMarkPosition
                newImageUri.waterMark.waterMarkStyle = controlBean.waterMarkStyle
                newImageUri.waterMark.waterMarkComposite = controlBean.waterMarkComposite
                imageUriList.add(newImageUri)
            }
            val code = controlBean.code
            val title = controlBean.title
            val maxNum = controlBean.maxNumber
            val resultFacing = controlBean.camerafacing
            // A missing suggestNumber becomes "0". updateImgPreview later compares it with the
            // image count to decide when to move to the next tab.
            val suggestNum = controlBean.suggestNumber ?: "0"
            val compress = controlBean.compression
            val cameraConsecutiveImage = CameraConsecutiveImage(identifier, code, title, maxNum,resultFacing,suggestNum, compress,imageUriList = imageUriList)
            viewDataList.add(cameraConsecutiveImage)
            val cameraConsecutiveData = CameraConsecutiveData(controlBean, cameraConsecutiveValue ?: ArrayList())

            // Each page gets a custom tab view with its title and an "(images/max)" count, for
            // example "(2/5)". Colors: #FFFFFF marks the selected tab, #A3FFFFFF other tabs, and
            // #52FFFFFF empty tabs in PREVIEW.
            val tab = tabLayout.newTab()
            val customView = LayoutInflater.from(this).inflate(R.layout.item_camera_tab, tabLayout,false)
            val tabText= customView.findViewById<TextView>(R.id.tabText)
            val tabTextCount=customView.findViewById<TextView>(R.id.tabTextCount)
            tabText.text = cameraConsecutiveData.controlBean.title.toString()
            tabTextCount.text="("+(imageUriList.size)+"/"+cameraConsecutiveData.controlBean.maxNumber+")"
            tabText.setTextColor(Color.parseColor("#A3FFFFFF"))
            tabTextCount.setTextColor(Color.parseColor("#A3FFFFFF"))
            if(imageUriList.isEmpty()){
                tabText.setTextColor(Color.parseColor("#A3FFFFFF"))
                tabTextCount.setTextColor(Color.parseColor("#A3FFFFFF"))
            }

            tab.customView = customView
            tabLayout.addTab(tab)
        }

        // xvm receives the page list here and later sends changed lists back through
        // updateAlbumNew. The start state is chosen right after, and passes init=true so setCount
        // hides both confirm buttons at first.
        xvm = CameraXVmFactory.getCameraXVM(3,this)
        xvm.initVM(this.viewDataList)
        // Starting in PREVIEW unbinds the camera, and starting in CAPTURE posts startCamera. Both
        // index the current tab, so at least one page must have been parsed above.
        if(isPreview == true){
            confirmBtn.visibility = View.GONE;
            changePageStatus(PageStatus.PREVIEW,true)
        }else{
            changePageStatus(PageStatus.CAPTURE,true)
        }

        // The listener is added after the tabs, so TabLayout's automatic selection of the first
        // added tab did not reach it. Selecting a tab makes it white and reloads its images and
        // camera through refreshTabSelectData. Deselecting dims it, more strongly when it is empty
        // in PREVIEW.
        this.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                currentTabPosition = tab.position
                val customView = tab.customView
                val tabText = customView?.findViewById<TextView>(R.id.tabText)!!
                tabText.setTextColor(Color.parseColor("#FFFFFF"))
                val tabTextCount = customView?.findViewById<TextView>(R.id.tabTextCount)!!
                tabTextCount.setTextColor(Color.parseColor("#FFFFFF"))
                refreshTabSelectData(currentTabPosition)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                val color = if(currentPageStatus==PageStatus.PREVIEW&&viewDataList[tab.position].imageUriList.size==0){
                    "#52FFFFFF"
                }else{
                    "#A3FFFFFF"
                }
                val customView = tab.customView
                val tabText = customView?.findViewById<TextView>(R.id.tabText)!!
                tabText.setTextColor(Color.parseColor(color))
                val tabTextCount = customView?.findViewById<TextView>(R.id.tabTextCount)!!
                tabTextCount.setTextColor(Color.parseColor(color))
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
                val customView = tab.customView
                val tabText = customView?.findViewById<TextView>(R.id.tabText)!!
                tabText.setTextColor(Color.parseColor("#FFFFFF"))
                val tabTextCount = customView?.findViewById<TextView>(R.id.tabTextCount)!!
                tabTextCount.setTextColor(Color.parseColor("#FFFFFF"))
            }
        })

        // Starts on the page whose identifier equals the viewCode extra, or on page 0 when none
        // matches.
        var viewCodePosition = viewDataList.indexOfFirst {
            it.identifier==viewCode
        }
        if(viewCodePosition<0){
            viewCodePosition = 0
        }
        //滚动到指定的TAB页面
        selectTabAndCenter(this.tabLayout,viewCodePosition)
        // The callback must be set before setCurrentItem, because the pager gets its page count
        // and images from it.
        viewPager.setCallback(callback)
        viewPager.setCurrentItem(previewPosition)
        tabLayout.getTabAt(viewCodePosition)?.select()
        refreshTabSelectData(viewCodePosition,previewPosition)
    }
    /**
     * Selects the tab, then posts the scroll so the tab views have been laid out and have real
     * widths. Example: a tab at left=600 and width=200 in a 1000-pixel-wide TabLayout gives
     * scrollX = 600 - (1000-200)/2 = 200. TabLayout is a HorizontalScrollView, so scrollTo clamps
     * negative or too-large values to the scrollable range.
     */
    fun selectTabAndCenter(tabLayout: TabLayout, position: Int) {
        val tab = tabLayout.getTabAt(position)
        tab?.select() // 选中Tab

        tabLayout.post {
            // 仅使用第一个子视图（需确认TabLayout内部结构为LinearLayout）
            val tabStrip = tabLayout.getChildAt(0) as? ViewGroup ?: return@post
            val tabView = tabStrip.getChildAt(position) ?: return@post

            // 计算需要滚动的位置 = Tab左边距 - (TabLayout可视宽度 - Tab宽度) / 2
            val scrollX = tabView.left - (tabLayout.width - tabView.width) / 2
            tabLayout.scrollTo(scrollX, 0)
        }
    }
    private fun changePageStatus(status:PageStatus,init:Boolean=false){
        // Only this method changes currentPageStatus. Every branch sets the visibility of all the
        // controls it needs, because earlier states may have hidden any of them.
        currentPageStatus = status
        //切换到预览模式和拍照模式
        if(currentPageStatus == PageStatus.PREVIEW){
            //结束预览
            //关闭闪光灯
            if(flashMode==1){
                // Turns the torch off before the camera is unbound in PREVIEW, so the button icon
                // and flashMode match the hardware again when capture resumes.
                setCameraTorch(0)
            }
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
            tvTitle.setText(pageTitle)
            // Order matters here: setCount(false) shows the confirm buttons, and the check below
            // then hides them again when xvm reports nothing changed.
            setCount(init)
            if (xvm.checkIsModify()) {
                confirmPreviewBtn.visibility = View.VISIBLE
            } else {
                confirmPreviewBtn.visibility = View.GONE
            }
            pauseCamera()

        }else if(currentPageStatus == PageStatus.CAPTURE){
            waterMarkLayout?.visibility = View.VISIBLE
            viewPager.visibility = View.GONE
            layoutBottomPreview.visibility = View.GONE
            layoutBottomCapture.visibility = View.VISIBLE
            flashBtn.visibility = View.VISIBLE
            smallRv.visibility = View.VISIBLE
            setCount(init)
            if(xvm.checkIsModify()){
                confirmBtn.visibility = View.VISIBLE
            }else{
                confirmBtn.visibility = View.GONE
            }
            // startCamera is posted to the preview view so binding runs after the view is back on
            // screen and attached.
            viewFinder?.post {
                startCamera()
            }

        }else if(currentPageStatus == PageStatus.REPLAY){
            waterMarkLayout?.visibility = View.VISIBLE
            viewPager.visibility = View.GONE
            layoutBottomPreview.visibility = View.GONE
            layoutBottomCapture.visibility = View.VISIBLE
            smallRv.visibility = View.GONE
            flashBtn.visibility = View.VISIBLE
            tabLayout.visibility = View.GONE
            cancelBtn.visibility= View.GONE
            confirmBtn.visibility= View.GONE
            cancelRecapture.visibility = View.VISIBLE
            tvTitle.setText(viewDataList[currentTabPosition].title)
            setWaterMark()
            viewFinder?.post {
                startCamera()
            }
        }

        // Recolors every tab for the new state. In PREVIEW, empty tabs are dimmed and made
        // unclickable. In the other states, empty tabs are white when current and half-bright
        // otherwise, and any tab that has images stays clickable.
        viewDataList.forEachIndexed { index, cameraConsecutiveImage ->
            val tab:TabLayout.Tab? =  tabLayout.getTabAt(index)
            val customView: View? = tab?.customView
            if (cameraConsecutiveImage.imageUriList.isEmpty()) {

                if (currentPageStatus == PageStatus.PREVIEW) {
                    customView?.findViewById<TextView>(R.id.tabText)!!.setTextColor(Color.parseColor("#52FFFFFF"))
                    customView?.findViewById<TextView>(R.id.tabTextCount)!!.setTextColor(Color.parseColor("#52FFFFFF"))
                    tabLayout.getTabAt(index)?.view?.setClickable(false)
                } else {
                    if (this@CameraNewActivity.currentTabPosition == index) {
                        customView?.findViewById<TextView>(R.id.tabText)!!.setTextColor(Color.parseColor("#FFFFFF"))
                        customView?.findViewById<TextView>(R.id.tabTextCount)!!.setTextColor(Color.parseColor("#FFFFFF"))
                    } else {
                        customView?.findViewById<TextView>(R.id.tabText)!!.setTextColor(Color.parseColor("#A3FFFFFF"))
                        customView?.findViewById<TextView>(R.id.tabTextCount)!!.setTextColor(Color.parseColor("#A3FFFFFF"))
                    }
                    tabLayout.getTabAt(index)?.view?.setClickable(true)
                }
            }else{
                tabLayout.getTabAt(index)?.view?.setClickable(true)
            }
        }
        checkMaxNum()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * The static listeners on QuaroraPhotoService are cleared here so they do not keep this finished
     * activity alive.
     */
    override fun onDestroy() {
        // Undoes what onCreate and startCamera set up: the time receiver registered in onCreate
        // and the orientation listener. It also stops the analyzer's thread and drops the camera
        // and view references.
        super.onDestroy()
        unregisterReceiver(timeReceiver)
        listner?.disable()
        analysisExecutor.shutdown()
        camera = null
        imgCapture = null
        preview = null
        viewFinder = null
        QuaroraPhotoService.onCameraListener =null
        QuaroraPhotoService.onCameraConsecutiveListener = null
    }

    //更新TAB选择的图片数据
    private fun refreshTabSelectData(position: Int,previewPosition:Int=0) {
        // Loads the page at position into the shared views. It copies its images, gives any image
        // without a watermark description the page description from xvm, rebuilds the watermark
        // option and overlay, and reloads the pager at previewPosition. It also applies the page's
        // lens choice and rebinds the camera unless the screen is in PREVIEW. smallAdapter must
        // already exist, so initCamera has to have run before this.
        currentIdentifier = viewDataList[position].identifier
        tempFileList.clear();
        tempFileList.addAll(viewDataList[position].imageUriList)
        smallAdapter.notifyDataSetChanged()
        tvTipTop.visibility = View.GONE
        val des = xvm.getWaterMark(this.currentIdentifier)
        this.tempFileList.forEach {
            if(TextUtils.isEmpty(it.waterMark.waterMarkDes)){
                it.waterMark.waterMarkDes = des
            }
        }
        waterMarkOption = WaterMarkStoreUtil.buildCameraWaterMarkOption()
        setWaterMark()
        viewPager.reload()
        viewPager.setCurrentItem(previewPosition)
        checkMaxNum()
        tvTipTop.text = ""
        lensFacing = if(viewDataList[position].camerafacing=="1") CameraSelector.LENS_FACING_FRONT else CameraSelector.LENS_FACING_BACK
        if(currentPageStatus != PageStatus.PREVIEW){
            startCamera()
        }
    }

    /**
     * Returns an empty list for empty or malformed JSON and keeps only object elements. Example:
     * [{...}, 3, null] yields one PhotoViewModelData. Gson returns null for an empty string, so
     * the elvis operator returns the empty list.
     */
    private  fun parseJsonPhotos(json:String):List<PhotoViewModelData>{
        val datas = ArrayList<PhotoViewModelData>()
        try {
            // 解析数组
            val array = Gson().fromJson(json, JsonArray::class.java) ?: return datas
            for (item in array) {
                if(item is JsonObject){
                    datas.add(PhotoViewModelData(item))
                }
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
        return datas
    }

    /**
     * Callback from xvm. It restores the cancel button and thumbnail strip and reloads the
     * watermark settings, and is ignored when the screen was opened in preview mode.
     */
    override fun modeSwitch(mode: Int) {
        if(isPreview == true){
            return;
        }
        this.cancelBtn.visibility = View.VISIBLE
        this.smallRv.visibility = View.VISIBLE

        waterMarkOption = WaterMarkStoreUtil.buildCameraWaterMarkOption()
        setWaterMark()
    }

    /**
     * Binding is asynchronous: the listener runs on the main executor once the provider is ready.
     * unbindAll comes first, so a lens or tab change replaces the previous use cases rather than
     * adding more. The preview and analysis both target 2000x1500 at 4:3, falling back to the
     * closest higher and then lower size.
     */
    private fun startCamera() {
        viewFinder?.visibility = View.VISIBLE
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        cameraProviderFuture.addListener({
            // Used to bind the lifecycle of cameras to the lifecycle owner
            cameraProvider = cameraProviderFuture.get()
            val resolutionStrategy = ResolutionStrategy(
                Size(2000, 1500),
                ResolutionStrategy.FALLBACK_RULE_CLOSEST_HIGHER_THEN_LOWER
            )

            val resolutionSelector = ResolutionSelector.Builder()
                .setAspectRatioStrategy(AspectRatioStrategy.RATIO_4_3_FALLBACK_AUTO_STRATEGY)
                .setResolutionStrategy(resolutionStrategy)
                .build()

            // Preview
            preview = Preview.Builder()
                .setResolutionSelector(resolutionSelector)
                .build()
            // A new ImageCapture is built with the current configRotation before each bind.
            this.setCaptureConfig(this.configRotation)
            // Select camera according to lensFacing
            val cameraSelector = CameraSelector.Builder()
                .requireLensFacing(lensFacing)
                .build()
            // Binding exceptions are logged and not rethrown, so a failed bind leaves the screen
            // open.
            try {
                // Unbind use cases before rebinding
                cameraProvider?.unbindAll()
                // Bind use cases to camera
                camera = cameraProvider?.bindToLifecycle(this, cameraSelector,preview, imgCapture)
                camera = cameraProvider?.bindToLifecycle(this, cameraSelector,preview, imgCapture,buildImageAnalysis())
                // The surface provider is attached after binding, which connects the bound Preview
                // to the PreviewView.
                preview?.setSurfaceProvider(viewFinder?.surfaceProvider)
                Log.d(TAG, "enablePreview when start")
            } catch (exc: Exception) {
                exc.printStackTraceAndLog()
                Log.e(TAG, "Use case binding failed", exc)
            }

        }, ContextCompat.getMainExecutor(this))
    }
    /**
     * Unbinding stops all use cases, including the analyzer, so no capture can happen while in
     * PREVIEW.
     */
    private fun pauseCamera() {
        cameraProvider?.unbindAll()
        viewFinder?.visibility = View.GONE
        camera = null
    }

    private var flashMode = 0 //0：关闭，1：打开

    /**
     * Switches the torch through CameraControl and updates the icon. The icon and flashMode change
     * even when no camera is bound.
     */
    private fun setCameraTorch(flash: Int) {
        if (flash == 1) {
            flashBtn.setImageResource(R.drawable.flash_open)
            camera?.cameraControl?.enableTorch(true)
            flashMode = 1
        } else {
            flashBtn.setImageResource(R.drawable.flash_close)
            camera?.cameraControl?.enableTorch(false)

            flashMode = 0
        }
    }

    /**
     * Target rotation follows configRotation so the capture use case matches the device
     * orientation that rotationAction last recorded.
     */
    private fun setCaptureConfig(configRotation: Int) {
        val builder = ImageCapture.Builder()
        builder.setTargetAspectRatio(AspectRatio.RATIO_16_9)
        // 优化照片质量
        builder.setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
        //设置闪光灯模式
        builder.setFlashMode(ImageCapture.FLASH_MODE_AUTO)
        //设置拍照时的屏幕方向
        builder.setTargetRotation(configRotation)
        imgCapture = builder.build()
    }

    /**
     * One thread runs every analyzer call, so frames are handled one at a time. onDestroy shuts it
     * down.
     */
    private val analysisExecutor = Executors.newSingleThreadExecutor()

    /**
     * Photos are saved here, not through ImageCapture. Every frame checks isCaptures, and the
     * first frame after it is set is written to disk. KEEP_ONLY_LATEST drops stale frames, so the
     * saved frame is a recent one. All calls share one single-thread executor.
     */
    private fun buildImageAnalysis():ImageAnalysis{
        //开启图片分析能力，可以额外进行帧采样分析
        val resolutionStrategy = ResolutionStrategy(
            Size(2000, 1500),
            ResolutionStrategy.FALLBACK_RULE_CLOSEST_HIGHER_THEN_LOWER
        )
        val resolutionSelector = ResolutionSelector.Builder()
            .setAspectRatioStrategy(AspectRatioStrategy.RATIO_4_3_FALLBACK_AUTO_STRATEGY)
            .setResolutionStrategy(resolutionStrategy)
            .build()
        val analysis = ImageAnalysis.Builder().setResolutionSelector(resolutionSelector)
            .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
            .build()
        // Runs on analysisExecutor, not the UI thread. The flag is cleared before the frame is
        // written, so one request saves one frame.
        analysis.setAnalyzer(analysisExecutor){ image ->
            if (isCaptures) {
                isCaptures = false
                // With a filename extra, each capture overwrites the same file in filedir.
                val fileName:String = filename ?: "${UUID.randomUUID()}.jpg"
                val file = FileUtil.createFile(filedir, fileName)
                val watermarkBean = buildWaterMarkBean()
                var bitmap = image.toBitmap()
                // Passes false for the front-camera flag, so frames are never mirrored, whichever
                // lens is active.
                bitmap = rotateBitmap(bitmap,image.imageInfo.rotationDegrees,false)
                PhotoUtils.saveBitmap2file(bitmap, file.path)
                // In REPLAY the index of the image being retaken is passed so it can be replaced;
                // -1 is passed for a normal capture.
                val position:Int = if(currentPageStatus == PageStatus.REPLAY) selectPosition else -1;
                xvm.handlePicture(this, this.currentIdentifier, this.filedir,fileName,previewName, watermarkBean, this.locationValue, bdLocationValue, position)
                // The buttons were disabled on click; they are re-enabled on the UI thread only
                // after the frame is saved and handed to xvm.
                runOnUiThread {
                    captureBen.isClickable = true
                    cancelBtn.isClickable = true
                    confirmBtn.isClickable = true
                }


            }
            // Every frame is closed, whether saved or not; ImageAnalysis sends no further frames
            // while the current one stays open.
            image.close()

        }
        return analysis
    }

    /**
     * Flips the flag the analyzer watches. The capture button is disabled before this call and
     * re-enabled only after the analyzer clears the flag, so a tap normally turns it from false to
     * true.
     */
    private fun takePhoto(view: View) {
        try{
            isCaptures = !isCaptures

        }catch (e:Exception){
            Toast.makeText(this,"",Toast.LENGTH_SHORT).apply {
                setText("请退出相机再重试")
            }.show()
        }
    }

    /**
     * Snapshots the overlay text at capture time. The address prefers locationValue.address, then
     * the address view's text, then an empty string. When a view has not been found yet, the ?.
     * chain yields null and toString() turns it into the text "null".
     */
    private fun buildWaterMarkBean(): WaterMarkBean {
        val pageUserStr = pageUserText?.text.toString()
        val timeStr = timeText?.text.toString()
        val dateStr = dateText?.text.toString()
        val Address = locationValue?.address ?: (addressText?.text ?: "").toString()
        return WaterMarkBean(waterMarkOption.waterMarkAttach, pageUserStr, timeStr, dateStr, Address)
    }

    /**
     * Runs each command at once on the calling thread.
     */
    override fun execute(command: Runnable) {
        command.run()
    }

    override fun exitCamera() {
        finish()
    }

    /**
     * Callback from xvm. It hides the status bar and action bar, then sets up the horizontal
     * thumbnail strip over tempFileList and the button handlers. setClickListener needs
     * smallAdapter, so the adapter is created first.
     */
    override fun initCamera() {
        val decorView = this.window.decorView
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN)
        val actionBar = this.supportActionBar
        if (actionBar != null) {
            actionBar.hide()
        }
        PhotoUtils.getScreenHeight(this@CameraNewActivity)

        smallRv.layoutManager = CameraLinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        this.buildWaterMarkBean()
        smallAdapter = PhotoSmallAdapter(this@CameraNewActivity,tempFileList,true)
        smallRv.adapter = smallAdapter

        setClickListener()
    }
    /**
     * Serves the pager from tempFileList. The count is the list size, and pages are tagged by
     * fileName. indexOfPager returns -1 for an empty list or an unknown tag, and a long press
     * offers to save that image.
     */
    private var callback: ImageViewPagerCallback = object : ImageViewPagerCallback {
        override fun numberOfPager(): Int {
            return if(tempFileList==null||tempFileList.size==0){
                0
            }else{
                tempFileList.size
            }
        }
        override fun loadPagerImage(index: Int, imageView: ImageView) {
            if (tempFileList==null||index >= tempFileList.size) return
            val imageUri = tempFileList[index]
            loadImage(imageUri, imageView)
        }
        override fun pagerTag(index: Int): Any? {
            return if (tempFileList==null||tempFileList.size==0||index >= tempFileList.size) {
                null
            } else tempFileList[index].fileName
        }
        override fun indexOfPager(pagerTag: Any?): Int {
            var size = 0
            if(tempFileList==null||tempFileList.size==0){
                return -1
            }
            size = tempFileList.size
            for (i in 0 until size) {
                val imageUri = tempFileList[i] as ImageUri
                if (imageUri.fileName != null && imageUri.fileName == pagerTag) {
                    return i
                }
            }
            return -1
        }
        override fun itemLongClick(position: Int, parentView: ImageView) {
            if (tempFileList==null||position >= tempFileList.size) return
            saveAlbumDialog(position)
        }
    }

    //手机方向
    enum class Degree(val degree: Float) {
        UP(0f),
        DOWN(180f),
        RIGHT(90f),
        LEFT(270f);

    }


    private fun setClickListener() {
        //切换摄像头
        this.switchBtn.setOnSafeClickListener {
            val faceing = if (lensFacing== CameraSelector.LENS_FACING_BACK) CameraSelector.LENS_FACING_FRONT else CameraSelector.LENS_FACING_BACK
            lensFacing = faceing
            if(lensFacing == CameraSelector.LENS_FACING_BACK){
                viewDataList[currentTabPosition].camerafacing = "0"
            }else{
                viewDataList[currentTabPosition].camerafacing = "1"
            }
            try {
                startCamera()
            }catch (e:Exception){
                e.printStackTraceAndLog()
            }
        }

        this.flashBtn.setOnSafeClickListener {
            if(this.flashMode == 0){
                this.setCameraTorch(1)
            }else{
                this.setCameraTorch(0)
            }
        }
        // All three buttons are disabled first so the user cannot exit or confirm while a capture
        // is pending. Each early return below enables them again.
        this.captureBen.setOnSafeClickListener {
            it.isClickable = false
            this.cancelBtn.isClickable = false
            this.confirmBtn.isClickable = false
            // xvm decides whether the current page may take another photo. REPLAY skips the check
            // because a retake replaces an image instead of adding one. When the limit is reached,
            // a notice stays on screen for 5 seconds.
            if(!this.xvm.checkShotCounterPermission(this.currentIdentifier)&&PageStatus.REPLAY!=this.currentPageStatus){
                tvTipTop.visibility = View.VISIBLE
                tvTipTop.bringToFront()
                tvTipTop.text = "已达到最大拍照数量\r\n请删除部分照片或确认拍照结果"
                tvTipTop.postDelayed({
                    runOnUiThread { tvTipTop.visibility = View.GONE }
                }, 5000);
                it.isClickable = true
                this.cancelBtn.isClickable = true
                this.confirmBtn.isClickable = true
                return@setOnSafeClickListener
            }
            // With no usable address, capture is blocked only when the watermark is shown and
            // needs location, and one of these holds: a lookup is still running, this page has not
            // opted out, or location is forced.
            if(this.locationValue==null||this.locationValue?.address.isNullOrBlank()){
                if(waterMarkOption.needLbsInfo && waterMarkOption.preview
                    && (isLocationDoing || !noForceLbsList.contains(this.currentIdentifier) || waterMarkOption.forceLbs)){
                    this.showLocationDialog()
                    this.captureBen.isClickable = true
                    this.cancelBtn.isClickable = true
                    this.confirmBtn.isClickable = true
                    return@setOnSafeClickListener
                }
            }
            this@CameraNewActivity.takePhoto(it)
            if (waterMarkOption.forceLbs){
                isWaterMarkClickAble=false
            }

        }

        // Tapping a thumbnail opens the pager at that image and switches to PREVIEW.
        this.smallAdapter.setOnItemClickListener(object :
            PhotoSmallAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                viewPager.visibility = View.VISIBLE
                layoutBottomCapture.visibility = View.GONE
                layoutBottomPreview.visibility = View.VISIBLE
                viewPager.setCurrentItem(position)
                changePageStatus(PageStatus.PREVIEW)
            }
        })

    }

    /**
     * After confirmation, removes the selected image from tempFileList when the index is valid and
     * tells xvm to delete it by page identifier and index. The pager then reloads and steps back
     * one image unless at the first. Example: deleting index 2 of 3 shows index 1. xvm's
     * updateAlbumNew later replaces the page data.
     */
    private fun showMaterialDialog() {
        ConfirmDialog.openTips(this, "确认删除这张照片？", "", "删除","取消",true,true, "#666666", "#E51C23") { buttonType ->
            if (buttonType== TipDialog.ButtonType.POSITIVE){
                if(this.tempFileList.size>this.selectPosition){
                    this.tempFileList.removeAt(this.selectPosition)
                }
                this.xvm.deletePic(this.currentIdentifier,this.selectPosition)
                this.viewPager.reload()
                if(this.selectPosition>0){
                    this.viewPager.setCurrentItem(this.selectPosition-1)
                }
                this.smallAdapter.notifyDataSetChanged()
                if(this.tempFileList.size==0){
                    this.smallRv.visibility = View.VISIBLE
                    this.switchBtn.visibility = View.VISIBLE
                    this.captureBen.visibility = View.VISIBLE
                }
                checkMaxNum()
                setCount()
            }
        }
    }

    enum class PageStatus(){
        CAPTURE,PREVIEW,REPLAY
    }
    //标志是否需要拍照
    private var isCaptures= false
    private var mode: Int? = null

    /**
     * The confirm label shows the total across all pages: pages holding 2, 0 and 3 images give
     * "完成(5)". With init=true both confirm buttons are hidden instead. The current tab's count is
     * updated too, and its custom view must exist because of the !! calls.
     */
    private fun setCount(init:Boolean=false) {
        var num = 0
        this.viewDataList.forEach {
            num+=it.imageUriList.size
        }
        if(!init){
            this.tvConfirm.text = "完成(" + num + ")"
            this.tvPreviewConfirm.text = "完成(" + num + ")"
            this.confirmBtn.visibility = View.VISIBLE
            this.confirmPreviewBtn.visibility = View.VISIBLE
        }else{
            this.confirmBtn.visibility = View.GONE
            this.confirmPreviewBtn.visibility = View.GONE
        }

        val tab = this.tabLayout.getTabAt(this.currentTabPosition)
        val customView = tab?.customView
        val tabText =  customView?.findViewById<TextView>(R.id.tabText)!!
        val tabTextCount = customView?.findViewById<TextView>(R.id.tabTextCount)!!
        tabText.text =viewDataList[this.currentTabPosition].title.toString()
        tabTextCount.text = "(" + viewDataList[this.currentTabPosition].imageUriList.size + "/"+viewDataList[this.currentTabPosition].maxNumber+")"
    }



    /**
     * The limit banner shows when the current page has at least SafeParser.safeToInt(maxNumber, 1)
     * images, except in REPLAY. Example: maxNumber "5" with 5 images shows it. suggestNumber and
     * the other locals read here do not affect the result.
     */
    private fun checkMaxNum(){
        val suggestNum = this.viewDataList[this.currentTabPosition].suggestNumber
        val maxNum = this.viewDataList[this.currentTabPosition].maxNumber
        val title = this.viewDataList[this.currentTabPosition].title
        if( this.tempFileList.size >= SafeParser.safeToInt(maxNum,1)&&this.currentPageStatus!=PageStatus.REPLAY){
            this.selectLayout?.visibility = View.VISIBLE
            this.selectTitleText?.text = title.toString()
            this.selectNumText?.text = " 已达最大拍摄张数限制"
        }else{
            this.selectLayout?.visibility = View.GONE
        }
    }
    /**
     * Identifiers of pages where the user chose to continue without location. The capture gate
     * lets those pages through unless a lookup is running or forceLbs is set.
     */
    val noForceLbsList: MutableList<String> = mutableListOf()

    /**
     * 显示重新定位
     */
    private fun showLocationDialog(){
        // There are three variants. While a lookup runs, it is information only. With forceLbs,
        // the only choice is to refresh. Otherwise the user may refresh or continue without
        // location.
        val title:String
        var detail :String
        var positiveText = "刷新定位"
        val negativeText:String
        if (this.isLocationDoing){
            title = "正在获取定位"
            detail = "正在获取定位信息,请稍候..."
            negativeText=  ""
            positiveText= "确定"
        }else {
            if(this.waterMarkOption.forceLbs){
                title="水印定位失败"
                detail = "当前定位失败，请尝试刷新。"
                negativeText=  ""
                positiveText= "刷新定位"
            }else{
                title = "水印定位失败"
                detail = "当前定位失败，请尝试刷新，或忽略异常继续拍照"
                negativeText=  "继续拍照"
                positiveText= "刷新定位"
            }
        }

        // Any text already in the address view replaces the message. If that text says location
        // services are off, the positive button becomes a plain confirm, because refreshing cannot
        // help.
        val addressTextString = this.addressText?.text.toString()
        if(!TextUtils.isEmpty(addressTextString)){
            detail = this.addressText?.text.toString()
            if(detail.contains("定位服务未开启")){
                positiveText = "确定"
            }
        }
        // Positive with the refresh label starts a new lookup. Negative records the page in
        // noForceLbsList, so the next capture on this page passes the location gate.
        TipsDialog.openTips(this, title, detail,positiveText,negativeText,true,false, "#666666") { buttonType ->
            if (buttonType== TipDialog.ButtonType.POSITIVE){
                if (positiveText == "刷新定位"){
                    this.startLocation()
                }else if(positiveText == "确定"){

                }

            }else if(buttonType== TipDialog.ButtonType.NEGATIVE){
                if(!this.noForceLbsList.contains(this.currentIdentifier)){
                    this.noForceLbsList.add(this.currentIdentifier)
                }
            }

        }
    }

    /*****************************主线程回调************************************************** */
    //照片上传更新，预览大图
     override fun updateImgPreview(imageUri: ImageUri?) {
        // Called on the main thread after xvm has processed a capture.
        if(imageUri==null){
            return
        }
        // A retake replaces the image at selectPosition and clicks cancelRecapture to return to
        // PREVIEW. When auto backup is on, the new image is also saved to the album.
        if(this.currentPageStatus == PageStatus.REPLAY){
            this.tempFileList[selectPosition] = imageUri
            this.smallAdapter.notifyDataSetChanged()
            (this.cancelRecapture as View).performClick()
            setCount()
            viewPager.reload()
            if(QuaroraPhotoService.autoBackupPic()){
                saveAlbum(selectPosition,true)
            }
        }else{
            // A new image is appended and optionally backed up using its last index.
            this.tempFileList.add(imageUri)
            if(QuaroraPhotoService.autoBackupPic()){
                saveAlbum(this.tempFileList.size-1,true)
            }
            checkMaxNum()
            setCount()
            smallAdapter.notifyDataSetChanged()
            viewPager.reload()
            val suggestNum = this.viewDataList[this.currentTabPosition].suggestNumber
            val maxNum = this.viewDataList[this.currentTabPosition].maxNumber
            // When the page hits its suggested count or reaches its maximum, the view moves to the
            // first later tab that is still below its own maximum. Example: suggest "3", max "5":
            // the third image jumps to the next unfilled page. If no later page has room, the tab
            // stays.
            if(this.tempFileList.size == SafeParser.safeToInt(suggestNum,-1)||(this.tempFileList.size >= SafeParser.safeToInt(maxNum,1))){
                if(currentTabPosition<this.viewDataList.size){
                    //轮询还有没有没有拍满的page
                    for (i in currentTabPosition+1 until this.viewDataList.size){
                        if(this.viewDataList[i].imageUriList.size<SafeParser.safeToInt(this.viewDataList[i].maxNumber,1)){
                            this.tabLayout.getTabAt(i)?.select()
                            viewPager.setCurrentItem(0)
                            break;
                        }
                    }
                }

            }
        }
    }

    //多page连拍数据更新
    override fun updateAlbum(cachedPics: List<ImageUri>?, msg: String?) {
    }

    //多page连拍数据更新
    override fun updateAlbumNew(cachedPics: List<CameraConsecutiveImage>?, msg: String?) {
        if(!TextUtils.isEmpty(msg)){
            showToast(msg!!)
        }
        if(cachedPics!=null){
            this.viewDataList.clear()
            this.viewDataList.addAll(cachedPics)
            val current:CameraConsecutiveImage? = this.viewDataList.find { it.identifier == currentIdentifier }
            if(current!=null){
                this.tempFileList.clear()
                this.tempFileList.addAll(current.imageUriList)
            }
            setCount()
        }

        // In PREVIEW, a page can become empty after a delete. If every page is empty, the screen
        // returns to CAPTURE. If only the current page is empty, its tab is dimmed and disabled.
        // The view then selects the nearest earlier page with images at its last image, or else
        // the nearest later one at its first image. select() refreshes tempFileList synchronously,
        // so the size used for setCurrentItem already belongs to the new page.
        if(this.currentPageStatus == PageStatus.PREVIEW){
            //判定当前是否需要切换TAB
            val allEmpty = this.viewDataList.find { it.imageUriList.size>0 }
            if(allEmpty==null){
                changePageStatus(PageStatus.CAPTURE)
                return
            }
            if(this.tempFileList.size==0){
                val currentTab = this.tabLayout.getTabAt(this.currentTabPosition)
                val customView= currentTab?.customView
                if(customView!=null){
                    customView.findViewById<TextView>(R.id.tabText)!!.setTextColor(Color.parseColor("#52FFFFFF"))
                    customView.findViewById<TextView>(R.id.tabTextCount)!!.setTextColor(Color.parseColor("#52FFFFFF"))
                    tabLayout.getTabAt(this.currentTabPosition)?.view?.setClickable(false)
                }

                for (j in this.currentTabPosition downTo 0){
                    val cameraConsecutiveImage = viewDataList[j]
                    if(cameraConsecutiveImage.imageUriList.size>0){
                        this.tabLayout.getTabAt(j)?.select()
                        viewPager.setCurrentItem(tempFileList.size - 1)
                        return
                    }
                }


                for (j in this.currentTabPosition until viewDataList.size){
                    val cameraConsecutiveImage = viewDataList[j]
                    if(cameraConsecutiveImage.imageUriList.size>0){
                        this.tabLayout.getTabAt(j)?.select()
                        viewPager.setCurrentItem(0)
                        return
                    }
                }

            }
        }
    }

    /**
     * 展示信息
     */
    override fun showToast(msg: String) {
        Toast.makeText(this,"",Toast.LENGTH_SHORT).apply {
            setText(msg)
        }.show()
    }
    private var progressDialog: MaterialDialog? = null

    /**
     * Does nothing once the activity is finishing or destroyed. Each call builds a new progress
     * dialog and overwrites the reference, so closeDialog dismisses only the latest one. Both
     * methods lock on the activity.
     */
    override fun showDialog() {
        if (isDestroy(this)) {
            return
        }

        synchronized(this) {
            progressDialog = MaterialDialog.Builder(this)
                .canceledOnTouchOutside(false)
                .progress(true, 0)
                .content("正在处理照片,请稍候")
                .build()
            progressDialog?.show()
        }
    }

    override fun closeDialog() {
        if (isDestroy(this)) {
            return
        }
        synchronized(this) {
            val dialog = progressDialog
            if (dialog != null) {
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
            }
        }
    }

    /**
     * Rotates about the view's bottom-left corner (0 of its width, 1.0 of its height). fillAfter
     * keeps the final angle when the animation ends.
     */
    private fun animRotate(
        from: Float,
        to: Float,
        duration: Long = 1000,
    ): RotateAnimation {
        val rotate = RotateAnimation(
            from,
            to,
            Animation.RELATIVE_TO_SELF,
            0.0f,
            Animation.RELATIVE_TO_SELF,
            1.0f
        )

        rotate.apply {
            this.duration = duration
            fillAfter = true
            interpolator = LinearInterpolator()
            repeatMode = Animation.RESTART
        }
        return rotate
    }

    /**
     * 旋转动作
     *
     */
    private var configRotation = 0 //ROTATION_0 角度
    /**
     * Maps the new direction to a capture rotation: UP gives ROTATION_0, RIGHT gives ROTATION_270,
     * DOWN gives ROTATION_180 and LEFT gives ROTATION_90. It also sets finalTo for the overlay.
     * Example: UP to RIGHT sets finalTo to -90 and configRotation to ROTATION_270. For LEFT,
     * finalTo comes from CameraActivity.Degree values. The new rotation goes to the current
     * ImageCapture, and the overlay is redrawn only while visible.
     */
    internal fun rotationAction(from: Degree, to: Degree) {
        finalFrom = from.degree
        finalTo = to.degree
        when(to){
            Degree.UP->{
                Log.d("XCamera", "phone set to up")

                configRotation = Surface.ROTATION_0
                finalFrom = -from.degree

            }
            Degree.RIGHT->{
                Log.d("XCamera", "phone set to right")

                configRotation = Surface.ROTATION_270
                if(from == Degree.UP ||  from== Degree.DOWN){
                    finalTo = -to.degree
                }

            }
            Degree.DOWN->{
                Log.d("XCamera", "phone set to down")

                configRotation = Surface.ROTATION_180
                finalFrom = -from.degree
            }
            Degree.LEFT->{
                Log.d("XCamera", "phone set to left")

                configRotation = Surface.ROTATION_90
                finalTo = if (from == Degree.DOWN){
                    -CameraActivity.Degree.LEFT.degree
                }else{
                    CameraActivity.Degree.RIGHT.degree
                }
            }
        }

        this.imgCapture?.targetRotation = this.configRotation
        if(waterMarkLayout!=null&&waterMarkLayout?.visibility==View.VISIBLE){
            setWaterMark()
        }

    }
    private fun setWaterMark() {
        // The overlay is built only when the watermark option asks for a preview; otherwise it is
        // removed from the root layout.
        if (waterMarkOption.preview) {
            pageUserText = waterMarkLayout?.findViewById(R.id.capture_page_name)
            timeText = waterMarkLayout?.findViewById(R.id.capture_time)
            dateText =  waterMarkLayout?.findViewById(R.id.capture_date)
            addressMark =  waterMarkLayout?.findViewById(R.id.capture_address_mark)
            addressText = waterMarkLayout?.findViewById(R.id.capture_address_text)

            val typeface = Typeface.createFromAsset(ApplicationContext.context.getAssets(),"fonts/OpenSans-Regular.ttf")

            pageUserText?.setTypeface(typeface)
            timeText?.setTypeface(typeface)
            dateText?.setTypeface(typeface)
            addressText?.setTypeface(typeface)
            // The overlay is 340 dp wide. The ConstraintLayout anchors below depend on the
            // position setting ("top", "center", or anything else for bottom) and on
            // configRotation.
            val layoutParams = ConstraintLayout.LayoutParams(DisplayUtil.dp2px(340f), ViewGroup.LayoutParams.WRAP_CONTENT)
            Log.e("TAG_L", "setWater -> position:" + waterMarkOption.position + " , configRotation:" + configRotation)

            when (waterMarkOption.position) {
                "top" -> {

                    if (configRotation == 0) {
                        layoutParams.leftToLeft = R.id.camera_root
                        layoutParams.topToTop = R.id.layout_center
                    }
                    if (configRotation == 1) {
                        layoutParams.leftToLeft = R.id.layout_center
                        layoutParams.bottomToBottom = R.id.view_line
                        // Integer division happens first: a 1080-pixel-wide screen gives 1080/3*2
                        // = 720.
                        layoutParams.setMarginStart(resources.displayMetrics.widthPixels/3*2)


                    }
                    if (configRotation == 2) {
                        layoutParams.rightToRight = R.id.layout_center
                        layoutParams.topToTop = R.id.layout_center
                    }
                    if (configRotation == 3) {
                        layoutParams.leftToRight = R.id.horizontalLine
                        layoutParams.bottomToTop = R.id.layout_bottom
                    }
                }

                "center" -> {
                    if (configRotation == 0) {
                        layoutParams.leftToLeft = R.id.camera_root
                        layoutParams.topToTop = R.id.layout_center
                        layoutParams.bottomToBottom = R.id.layout_center
                    }
                    if (configRotation == 1) {
                        layoutParams.startToEnd = R.id.horizontalLine
                        layoutParams.bottomToBottom = R.id.view_line
                    }
                    if (configRotation == 2) {
                        layoutParams.rightToRight = R.id.layout_center
                        layoutParams.topToTop = R.id.layout_center
                    }
                    if (configRotation == 3) {
                        layoutParams.leftToLeft = R.id.layout_center
                        layoutParams.bottomToTop = R.id.layout_bottom
                        // For example, 1080 / 4 = 270 pixels on a 1080-pixel-wide screen.
                        layoutParams.leftMargin = resources.displayMetrics.widthPixels / 4
                    }
                }

                else -> {

                    if (configRotation == 0) {
                        layoutParams.leftToLeft = R.id.camera_root
                        layoutParams.bottomToTop = R.id.layout_bottom
                        if(this.currentPageStatus==PageStatus.REPLAY){
                            // In REPLAY the bottom-anchored overlay is lifted 40 dp; it sits flush
                            // in the other states.
                            layoutParams.bottomMargin = DisplayUtil.dp2px(40f)

                        }else{
                            layoutParams.bottomMargin = DisplayUtil.dp2px(0f)

                        }
                    }
                    if (configRotation == 1) {
                        layoutParams.leftToLeft = R.id.camera_root
                        layoutParams.topToTop = R.id.camera_root
                    }

                    if (configRotation == 2) {
                        layoutParams.rightToRight = R.id.layout_center
                        layoutParams.topToTop = R.id.layout_center
                    }
                    if (configRotation == 3) {
                        layoutParams.leftToRight = R.id.layout_center
                        layoutParams.bottomToTop = R.id.layout_bottom
                    }
                }
            }

            // The overlay is removed before being added again with the new parameters. Adding a
            // view that still has a parent throws IllegalStateException.
            rootLayout.removeView(waterMarkLayout)
            rootLayout.addView(waterMarkLayout, layoutParams)
            pageUserText?.setText(waterMarkOption.basicText)
            if (waterMarkOption.hasTimer) {
                formatDate()
            } else {
                dateText?.visibility = View.GONE
                timeText?.visibility = View.GONE
            }
            // When location is wanted, a known address is shown directly; otherwise a lookup
            // starts, and startLocation ignores the request if one is already running.
            if (waterMarkOption.needLbsInfo) {
                val force = waterMarkOption.forceLbs
                if (waterMarkOption.waterMarkAttach) {
                    addressMark?.visibility = View.GONE
                } else {
                    addressMark?.visibility = View.VISIBLE
                }
                addressText?.visibility = View.VISIBLE
                if(this.locationValue!=null&&!this.locationValue?.address.isNullOrBlank()){
                    addressText?.text  = this.locationValue?.address
                }else{
                    this.startLocation()
                }

            }
        } else {
            if(waterMarkLayout!=null){
                rootLayout.removeView(waterMarkLayout)
            }
        }

        // Rotation applies only to a visible overlay.
        if(waterMarkLayout==null||waterMarkLayout?.visibility!=View.VISIBLE){
            return
        }
        Log.d("TAG_L", "finalFrom " + finalFrom+" to finalTo "+finalTo)
        // The pivot is the overlay's bottom-left corner. A zero-duration ObjectAnimator sets the
        // rotation straight to finalTo, counted from 0 rather than from the current angle, so
        // repeated calls do not add up.
        waterMarkLayout?.apply {
            pivotX = 0f
            pivotY = waterMarkLayout?.height?.toFloat()!!
            ObjectAnimator
                .ofFloat(waterMarkLayout, "rotation", 0f,finalTo)
                .setDuration(0)
                .start()

        }

    }


    /**
     * Runs once a minute while registered. With the timer enabled, it formats the service time as
     * date, space, time and keeps everything from the first space on. The time view therefore gets
     * " HH:mm" with a leading space.
     */
    private val timeReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        //每分钟接收一次广播
        override fun onReceive(context: Context, intent: Intent?) {
            //更新时间
            intent?.action?.run {
                if (this == Intent.ACTION_TIME_TICK) {
                    if (waterMarkOption.hasTimer) {
                        val currentTime = serviceTime().time
                        val stamp = WaterMarkDateFormatUtil.parseStamp2Date(
                                currentTime,
                                "yyyy-MM-dd HH:mm"
                        )
                        val s = stamp.substring(stamp.indexOf(" "))
                        timeText?.text = s
                    }

                }
            }
        }
    }

    /**
     * Splits one formatted stamp at its first space: the time part, leading space included, goes
     * to timeText. The date part, followed by its weekday from WaterMarkDateFormatUtil, goes to
     * dateText. When the watermark is attached the time uses 13 sp instead of 24 sp, and both
     * views are made visible.
     */
    private fun formatDate() {
        val currentTime = serviceTime().time
        val stamp = WaterMarkDateFormatUtil.parseStamp2Date(currentTime, "yyyy-MM-dd HH:mm")
        val s = stamp.substring(stamp.indexOf(" "))
        val date = stamp.substring(0, stamp.indexOf(" "))
        val week = WaterMarkDateFormatUtil.getDayOfWeek(date)
        timeText?.text = s
        if (waterMarkOption.waterMarkAttach) {
            timeText?.setTextSize(13f)
        } else {
            timeText?.setTextSize(24f)
        }
        dateText?.text = date + " " + week
        dateText?.visibility = View.VISIBLE
        timeText?.visibility = View.VISIBLE
    }

    /**
     * Portrait rotations (0 and 180) give 9:16, landscape rotations give 16:9, and any other value
     * falls back to 9:16.
     */
    private fun surface2Rational(): Rational {
        when (configRotation) {
            Surface.ROTATION_0 -> return Rational(9, 16)
            Surface.ROTATION_180 -> return Rational(9, 16)
            Surface.ROTATION_90 -> return Rational(16, 9)
            Surface.ROTATION_270 -> return Rational(16, 9)
            else -> return Rational(9, 16)
        }
    }

    private fun isDestroy(activity: Activity?): Boolean {
        return activity == null || activity.isFinishing || activity.isDestroyed
    }

    /**
     * Only one lookup runs at a time, and a new request is ignored while one is in flight. The
     * flag is cleared in both the result and the failure callback.
     */
    private fun startLocation() {
        if (isLocationDoing) {
            return
        }
        isLocationDoing = true
        QuaroraLBSService.doLocation(this,LbsOption(lbsType).setScene("CameraNewActivity"),object : OnLocationResultListener{
            // A result with an address shows it and re-enables the capture button. A blank address
            // shows the translated failure text but still replaces locationValue.
            override fun onLocationResult(value: LocationValue?) {
                isLocationDoing=false
                locationValue = value
                addressText?.apply {
                    text =  if(value?.address.isNullOrBlank()) translate("定位失败") else value?.address
                }
                if (!value?.address.isNullOrBlank()) {
                    captureBen.isClickable = true
                }
            }

            override fun extraResult(value: MutableMap<String, Any>?) {
                if(waterMarkOption.forceLbs){
                    bdLocationValue = value
                }
            }

            override fun onLocationStart() {
                if(waterMarkOption.needLbsInfo){
                    addressText?.text = "正在获取定位信息，请稍候..."
                }
            }
            override fun onLocationScan(isScanning:Boolean) {
                Toast.makeText(this@CameraNewActivity,translate("正在校准地址，请稍候..."),Toast.LENGTH_SHORT).show()
            }
            // On failure, the cached location is tried in place of the live one.
            override fun onLbsFailedWithDetail(
                code: LocErrorDesc,
                detail: String?
            ) {
                isLocationDoing = false
                //尝试使用缓存位置
                var valueStr = QuaroraLBSService.getLocationCache(this@CameraNewActivity,LbsOption())
                // The cache is used only when the error is not a permission denial, the cached
                // value has a blank exception text, and it is not at 0,0. Otherwise the
                // failure text is shown, provided no address is already known.
                if (code == LocErrorDesc.PERMISSSION_DENIED || valueStr == null || !valueStr.exception.isNullOrBlank()||(valueStr.longitude==0.0&&valueStr.latitude==0.0)) {
                    // When an address is already known, the failure leaves the overlay text alone.
                    // A stored value with a blank address shows the generic failure text. With
                    // nothing stored, the service's detail text is shown, with "!" replaced by
                    // "。".
                    if(this@CameraNewActivity.locationValue==null|| this@CameraNewActivity.locationValue?.address.isNullOrBlank()){
                        Log.d(TAG, "定位失败，错误码：${detail}")
                        if(this@CameraNewActivity.locationValue!=null){
                            this@CameraNewActivity.addressText?.text = translate("定位失败")
                            return
                        }
                        this@CameraNewActivity.addressText?.apply {
                            text = detail?.replace("!", "。")
                        }
                    }
                } else {
                    // The cached value is used as if the lookup had succeeded and re-enables
                    // capture when it has an address.
                    locationValue = valueStr
                    addressText?.apply {
                        text =  if(valueStr?.address.isNullOrBlank()) translate("定位失败") else valueStr?.address
                    }
                    if (!valueStr?.address.isNullOrBlank()) {
                        this@CameraNewActivity.captureBen.isClickable = true
                    }
                    return
                }
            }
        })
    }

    /**
     * Shows or dismisses the dialog only when both weak references are still alive and the context
     * is an Activity that is not finishing or destroyed. Exceptions from show or dismiss are
     * printed and not rethrown.
     */
    private fun showDialog(dialogWeakReference: WeakReference<LifecycleProgressDialog?>, contextWeakReference: WeakReference<Context?>, show: Boolean) {
        if (dialogWeakReference.get() != null && contextWeakReference.get() != null) {
            val progressDialog = dialogWeakReference.get()
            val context = contextWeakReference.get()
            if (context is Activity) {
                val activity = context as Activity?
                if (activity != null && !activity.isFinishing && !activity.isDestroyed) {
                    try {
                        if (show) {
                            progressDialog!!.show()
                        } else {
                            progressDialog!!.dismiss()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }
    /**
     * In landscape it ignores the sensor value: ROTATION_90 uses 0° and ROTATION_270 uses 180°.
     * Other rotations use the frame's rotationDegrees, for example 90 in portrait.
     * Bitmap.createBitmap can return the source itself when nothing changes, so the source is
     * recycled only when a new bitmap was made.
     */
    private fun rotateBitmap(bitmap: Bitmap, rotationDegrees: Int, isFrontCamera: Boolean): Bitmap {

        val matrix = Matrix()
        Log.e("ConsecutiveCamera", "rotationDegrees "+rotationDegrees +" , configRotation "+this.configRotation)
        val rotation = when(this.configRotation){
            Surface.ROTATION_90 -> 0f
            Surface.ROTATION_270 -> 180f
            else -> rotationDegrees.toFloat()
        }
        matrix.postRotate(rotation)

        if (isFrontCamera) {
            matrix.postScale(-1f, 1f)
        }
        val rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        if (rotatedBitmap != bitmap) {
            bitmap.recycle()
        }

        return rotatedBitmap
    }


    /**
     * Dismisses itself on ON_DESTROY when created with a LifecycleOwner context, so it does not
     * outlive that owner.
     */
    class LifecycleProgressDialog(context: Context) : ProgressDialog(context),
        LifecycleObserver {
        init {
            if (context is LifecycleOwner) {
                val lifecycleOwner = context as LifecycleOwner
                lifecycleOwner.lifecycle.addObserver(this)
            }
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        fun onDestroy() {
            this.dismiss()
        }
    }
    /**
     * Opened by a long press in the pager; shown only while the activity is alive.
     */
    private fun saveAlbumDialog(position: Int) {
        val alertDialog = AlertDialog.Builder(this)
                .setMessage("保存图片到本地相册")
                .setPositiveButton("确定") { dialogInterface: DialogInterface?, i: Int ->
                    saveAlbum(position)
                }.setNegativeButton("取消", null).create()
        if (!this.isFinishing && !this.isDestroyed) {
            alertDialog.show()
        }
    }
    /**
     * 保存到相册
     */
    private fun saveAlbum(position: Int, auto: Boolean = false) {
        val imageUri = tempFileList[position]
        val filePath: String =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).absolutePath + File.separator + "quarora"
        val fileNames: String = UUID.randomUUID().toString() + ".jpg"
        val localFilePath: String = filePath + File.separator + fileNames
        val waterMarkComposite = imageUri.waterMark.waterMarkComposite
        // A "blended" image is copied byte for byte. Any other composite is rendered by
        // HandlePhotoService into a newly created file, at the page's compression level: an empty
        // setting uses Compress_2, and otherwise PhotoQuality.match gets the parsed value with 2
        // as the fallback.
        if ("blended" == waterMarkComposite) {
            FileUtil.copy(imageUri.localPath, localFilePath)
            if (!auto) TipsDialog.openTips(this@CameraNewActivity, "提示", "图片保存成功", "确定", "", true, false, null)

        } else {
            val file = File(localFilePath)
            if (!file.exists()) {
                file.parentFile?.mkdirs()
                file.createNewFile()
            }

            val compress = this.viewDataList[this.currentTabPosition].compress
            val compressLevel = if(TextUtils.isEmpty(compress)) PhotoQuality.Compress_2 else PhotoQuality.match(SafeParser.safeToInt(compress,2))
            HandlePhotoService.handlePhotoAttached(this@CameraNewActivity, imageUri, file,
                    !auto,compressLevel, object : HandlePhotoService.HandlePhotoInterface {
                        override fun onSuccess(uri: ImageUri) {
                            if (!auto) {
                                TipsDialog.openTips(this@CameraNewActivity, "提示", "图片保存成功", "确定",   "", true,false, null)
                            }
                        }
                    })
        }
        // Asks the media scanner to index the new path so it appears in the gallery.
        val intent = Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE")
        this.sendBroadcast(intent.setData(Uri.fromFile(File(localFilePath))))
    }

    companion object {
        private const val TAG = "ConsecutiveCamera"
        private const val DefaultFailed = "地址获取中，请稍后......"
    }
    /**
     * Passes 1 and 2 through and maps any other value to 0; 5 gives 0.
     */
    private  fun getMode(type: Int): Int {
        return when (type) {
            1 -> 1
            2 -> 2
            else -> 0
        }
    }

    /**
     * Clears thumbnailSize on the shared ImageUri before loading. Glide skips both memory and disk
     * caches, so each load reads the file again; this matters when a fixed filename means a retake
     * overwrites a path shown before. Nothing loads when fileName is empty, and stroges is passed
     * to ImageLoader only when non-empty, otherwise an empty string.
     */
    private fun loadImage(imageUri: ImageUri, imageView: ImageView) {
        imageUri.thumbnailSize = null

        val options1 = RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)

        if (imageUri==null||TextUtils.isEmpty(imageUri.fileName)){
            return
        }
        if (!TextUtils.isEmpty(imageUri.stroges)){
            ImageLoader.setImageIntoView(imageUri,imageView,options1,imageUri.stroges)
        }else{
            ImageLoader.setImageIntoView(imageUri, imageView, options1,"")

        }
    }
}
