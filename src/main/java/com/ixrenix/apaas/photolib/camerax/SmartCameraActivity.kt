/*
 * Runs a camera screen that captures photos, hands each saved file with watermark data to
 * SmartCameraVM, and lets the user review, reclassify and delete shots before returning them.
 * onCreate turns the intent extras into SmartCameraParams, builds the views, the optional
 * watermark overlay, the scene tag bar and the review list, then starts the camera and location
 * once camera permission is granted. Control moves between a capture page and a review page:
 * currentPageStatus records which one is shown, and isPageSwitching blocks new switches while a
 * slide animation runs. Callbacks arriving through SmartCameraViewInterface refresh the finish
 * button and, while the review page is showing, the review list. Confirmed photos leave as a Gson
 * JSON array of ScenePhotoResult, put both in the result Intent and passed to QuaroraPhotoService.
 */
package com.ixrenix.apaas.photolib.camerax

import android.animation.ObjectAnimator
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.ixrenix.apaas.lbs.location.LocationValue
import com.ixrenix.apaas.photolib.QuaroraPhotoService
import com.ixrenix.apaas.photolib.util.PhotoUtils
import com.ixrenix.apaas.photolib.util.WaterMarkDateFormatUtil
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.utils.FileUtil
import com.ixrenix.apaas.utils.PathConstant
import com.ixrenix.apaas.utils.serviceTime
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.TipDialog
import com.ixrenix.apaas.widget.manager.IconDataManager
import com.ixrenix.apaas.widget.util.ConfirmDialog
import java.io.File
import java.util.UUID

/**
 * 智能拍照主页面 Activity
 *
 * 继承 BaseCameraActivity 获得相机生命周期管理 + 手势缩放 + 旋转监听
 * 通过 EXTRA_PARAMS_JSON 接收 SmartCameraParams
 * 通过 EXTRA_SCENE_LIST 接收 SmartScene 列表（参数 JSON 缺失或解析失败时使用）
 * 结果通过 EXTRA_SMART_PHOTOS 以 JSON 返回
 */
class SmartCameraActivity : BaseCameraActivity(), SmartCameraViewInterface {

    /**
     * Callers must use these exact keys. EXTRA_SMART_PHOTOS carries the same JSON string that
     * finishWithConfirmedPhotos also passes to QuaroraPhotoService.notifySmartCameraResult.
     */
    companion object {
        // ═══════════ Intent Extra Key ═══════════
        /** 完整 SmartCameraParams JSON */
        const val EXTRA_PARAMS_JSON = "extra_params_json"

        /** SmartScene 列表 JSON */
        const val EXTRA_SCENE_LIST = "extra_scene_list"

        // ═══════════ 结果回传 Extra Key ═══════════
        /** ScenePhotoResult 列表 JSON（拍照完成后回传） */
        const val EXTRA_SMART_PHOTOS = "extra_smart_photos"
    }

    // ═══════════ ViewModel ═══════════

    private lateinit var vm: SmartCameraVM

    // ═══════════ View 引用 ═══════════

    /** 主拍照布局容器 */
    private lateinit var captureLayout: View

    /** 相机预览视图（CameraX PreviewView） */
    private lateinit var previewView: PreviewView

    /** 顶部返回按钮 */
    private lateinit var btnBack: ImageButton

    /** 顶部标题 */
    private lateinit var tvTitle: TextView

    /** 闪光灯按钮 */
    private lateinit var btnFlash: ImageButton

    /** 前后镜头切换按钮 */
    private lateinit var btnSwitchLens: ImageButton

    /** 快门按钮 */
    private lateinit var btnCapture: ImageButton

    /** 底部完成按钮容器 */
    private lateinit var btnFinish: LinearLayout

    /** 完成按钮左侧图标 */
    private lateinit var icFinish: ImageView

    /** 完成按钮右侧文本（完成(n)） */
    private lateinit var tvFinish: TextView

    /** 分类标签横滑栏 RecyclerView */
    private lateinit var sceneTagRecyclerView: RecyclerView

    /** 分类标签横滑栏适配器 */
    private lateinit var sceneTagAdapter: SceneTagAdapter

    /** 回顾页根布局 */
    private lateinit var reviewLayout: View

    /** 回顾页底部文案（共 X 张照片） */
    private lateinit var tvReviewCount: TextView

    /** 回顾页照片列表 */
    private lateinit var photoReviewList: RecyclerView

    /** 回顾页列表适配器 */
    private lateinit var photoReviewAdapter: PhotoReviewAdapter

    /** 回顾页继续拍照按钮 */
    private lateinit var btnContinueCapture: Button

    /** 回顾页完成按钮容器 */
    private lateinit var btnReviewComplete: LinearLayout

    /** 回顾页完成按钮图标 */
    private lateinit var icReview: ImageView

    /** 回顾页完成按钮文本（完成(n)） */
    private lateinit var tvReview: TextView

    // ═══════════ 水印叠加层 ═══════════

    /** 水印布局容器（在预览区域内以代码叠加），可安全判空 */
    private var waterMarkLayout: View? = null

    /** 水印当前旋转角度 */
    private var finalTo = 0f

    // ═══════════ 状态字段 ═══════════

    /** 闪光灯状态：0=AUTO, 1=ON, 2=OFF */
    private var flashState = 2

    /** 当前页面状态（拍照页 / 回顾页） */
    private var currentPageStatus = SmartPageStatus.CAPTURE

    /** 文件存储目录 */
    private var filedir: String = PathConstant.IMAGEPATH

    /** 页面冷启动后的首次相机绑定标记（进入页面只展开一次缩放挡位） */
    private var initialExpandPending = true

    /** 多段式缩放控制器 */
    private var zoomGearController: ZoomGearController? = null

    /** 分类选择弹窗（点击照片缩略图时打开，用于修改分类） */
    private var scenePickerDialog: Dialog? = null

    /** 超时处理器（销毁时清空回调） */
    private var timeoutHandler: Handler? = null

    /** 页面切换进行中标志（动画期间拒绝重复触发） */
    private var isPageSwitching = false

    /** 页面切换动画时长（毫秒） */
    private val ANIMATION_DURATION = 250L

    /** 拍照超限提示弹窗（单实例） */
    private var maxPhotoAlert: Dialog? = null

    /** 拍照超限弹窗锁对象，防止重复弹出 */
    private val maxAlertLock = Any()

    // ═══════════ 生命周期 ═══════════

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The setup calls below must keep their order. initViewModel must come first, because
        // bindViews reads vm.params for the title and the focal-adjust flag. bindViews must run
        // before initWatermark, because setWaterMark adds the overlay into captureLayout.
        // updateFinishButton needs both vm and the finish views to exist.
        setContentView(R.layout.activity_smart_camera)

        // ── 初始化 ViewModel ──
        initViewModel()

        // ── 绑定 View ──
        bindViews()

        // ── 初始化水印预览叠加层 ──
        initWatermark()

        // ── 初始化分类标签横滑栏 ──
        initSceneTagBar()

        // ── 初始化回顾页照片列表 ──
        initPhotoReviewList()

        // ── 设置点击事件 ──
        setClickListeners()

        // ── 初始化底部按钮状态 ──
        updateFinishButton()

        // ── 注册返回键处理回调（根据页面状态分发） ──
        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            // The callback is created enabled (true), so every system back press goes to
            // handleBackPressed. That method returns to the capture page, exits, or asks the user,
            // depending on the page and the photo count.
            override fun handleOnBackPressed() {
                handleBackPressed()
            }
        })

        // ── 检查相机权限并启动相机，同时启动定位 ──
        if (isCameraPermissionGranted()) {
            // The flash mode is set before the camera starts, so the first bind already uses
            // flashState 2 (off).
            setCaptureFlashMode(flashState)
            // Posting defers startCamera to a later message on the UI thread, after onCreate has
            // finished building the view hierarchy.
            previewView.post {
                startCamera()
            }
            // Location runs next to the camera. Its results reach onLocationResult for the
            // overlay, and getLocationValue() reads the latest one when a photo is saved.
            startLocation()
        }
    }

    // ═══════════ SmartCameraViewInterface 方法重写 ═══════════

    /**
     * 显示光线检测提示
     * @param msg 提示文案
     */
    override fun showLightingTip(msg: String) {
        val tv = findViewById<TextView>(R.id.light_check)
        // The tip view is looked up again on each call. It stays visible with this text until
        // hideLightingTip hides it and clears it.
        tv.visibility = View.VISIBLE
        tv.text = msg
    }

    /**
     * 隐藏光线检测提示
     */
    override fun hideLightingTip() {
        val tv = findViewById<TextView>(R.id.light_check)
        tv.visibility = View.GONE
        tv.text = ""
    }

    // ═══════════ BaseCameraActivity 方法重写 ═══════════

    /**
     * lightcheck 为 "0" 时不分析帧（返回 null），否则使用父类的分析用例
     */
    override fun buildImageAnalysis(): ImageAnalysis? =
        if (vm.params.lightcheck == "0") null else super.buildImageAnalysis()

    /**
     * 返回相机绑定的 PreviewView，尚未绑定时返回 null
     */
    override fun getPreviewView(): PreviewView? =
        if (::previewView.isInitialized) previewView else null

    /** 相机绑定完成：首次绑定时展开缩放挡位，并同步相机给缩放控制器 */
    override fun onCameraBound(camera: Camera?) {
        // The flag is read and then cleared before use, so only the first bind after the activity
        // is created passes expand = true. Every later bind, such as the one after switchToCapture
        // calls startCamera, passes false.
        val expand = initialExpandPending
        initialExpandPending = false
        zoomGearController?.updateConfig(
            ZoomGearController.isFocalAdjustAllowed(vm.params.allowfocaladjust), expand
        )
        // The config is updated before the camera is handed over, so the controller already has
        // the focal-adjust setting and the expand choice when it gets the new camera. It also
        // learns whether the wide camera was the one bound last.
        zoomGearController?.onCameraBound(camera, isWideCameraBoundLast())
    }

    /** 构建相机选择器；非前置镜头且选中超广角挡时启用超广角支持 */
    override fun buildCameraSelector(): CameraSelector {
        // The ultra-wide camera id is refreshed each time a selector is built. The controller's id
        // is overwritten only when a non-null id comes back, so an earlier id is kept otherwise.
        refreshUltraWideCameraId()?.let { zoomGearController?.ultraWideCameraId = it }
        val backFacing = getLensFacing() != CameraSelector.LENS_FACING_FRONT
        // Wide support is asked for only when the wide gear is selected and the lens is not
        // front-facing. For example, with the wide gear selected on the front lens,
        // buildSelectorWithWideSupport(false) is called.
        return buildSelectorWithWideSupport(zoomGearController?.isWideGearSelected() == true && backFacing)
    }

    /** 当前是否已选中超广角挡 */
    override fun isWideGearWantedNow(): Boolean = zoomGearController?.isWideGearSelected() == true

    override fun onUltraWideModeChanged(active: Boolean) {
        // The base class's ultra-wide state is copied into the controller's ultraWideDirectActive,
        // so the gear UI and selector logic read the same value.
        zoomGearController?.ultraWideDirectActive = active
    }

    /** 超广角拍照回调：落盘后进入水印合成流程 */
    override fun onUltraWideCaptured(bitmap: Bitmap) {
        // A random UUID name keeps each capture from overwriting another in filedir. capturePhoto
        // names its files the same way.
        val photoName = UUID.randomUUID().toString() + ".jpg"
        // The bitmap is written before switching threads. This way the file already exists when
        // handlePicture receives filedir and photoName.
        PhotoUtils.saveBitmap2file(bitmap, FileUtil.createFile(filedir, photoName).path)
        // The VM handoff and the button update run on the UI thread. runOnUiThread runs them at
        // once if the callback is already on the UI thread, and posts them otherwise.
        runOnUiThread {
            val waterMarkBean = buildWaterMarkBean()
            // The location is whatever is latest at this moment and may be null. The last argument
            // is passed as null, the same as in capturePhoto.
            vm.handlePicture(this@SmartCameraActivity, filedir, photoName, waterMarkBean, getLocationValue(), null)
            updateFinishButton()
        }
    }

    // ═══════════ 生命周期（恢复/暂停/销毁） ═══════════

    override fun onResume() {
        super.onResume()

        // 注册时间变化广播接收器（仅水印层存在时注册）
        if (waterMarkLayout != null) {
            // ACTION_TIME_TICK is delivered only to receivers registered at runtime. It is
            // registered only when the overlay exists, because timeReceiver only updates overlay
            // text. It is paired with the unregister call in onPause.
            registerReceiver(timeReceiver, IntentFilter(Intent.ACTION_TIME_TICK))
        }
    }

    override fun onPause() {
        super.onPause()

        // 解注册时间变化广播接收器
        if (waterMarkLayout != null) {
            try {
                // unregisterReceiver throws if the receiver is not registered. Any such exception
                // is swallowed, so onPause never crashes here.
                unregisterReceiver(timeReceiver)
            } catch (_: Exception) {
                // 已经解注册时忽略异常
            }
        }
    }

    override fun onDestroy() {
        // After the base teardown, the scene picker is closed, pending timeoutHandler callbacks
        // are removed, vm.destroy() runs, and QuaroraPhotoService is told the camera was
        // cancelled.
        super.onDestroy()
        // 关闭场景选择弹窗
        scenePickerDialog?.dismiss()
        // 取消超时处理器
        timeoutHandler?.removeCallbacksAndMessages(null)
        // 清理 ViewModel 资源
        vm.destroy()
        // 通知拍照页关闭
        QuaroraPhotoService.notifySmartCameraCancelled()
    }

    // ═══════════ 初始化逻辑 ═══════════

    /**
     * 初始化 ViewModel：解析 Intent 参数并调用 initVM 完成初始化
     */
    private fun initViewModel() {
        val params = parseParams()

        // The VM receives this activity as its SmartCameraViewInterface. initVM must run before
        // anything reads vm.params, which bindViews and the init methods do right afterwards.
        vm = SmartCameraVM(this)
        vm.initVM(params)
    }

    /**
     * 从 Intent 中解析 SmartCameraParams
     * 尝试从 EXTRA_PARAMS_JSON extra 通过 Gson 反序列化为对象
     *
     * @return 解析后的 SmartCameraParams，解析失败或未传入时返回带场景列表的默认参数
     */
    private fun parseParams(): SmartCameraParams {
        // 尝试从 Intent extra 获取完整参数 JSON
        val paramsJson = intent.getStringExtra(EXTRA_PARAMS_JSON)
        // A non-empty params JSON wins, and EXTRA_SCENE_LIST is then ignored. The scene list is
        // read only when the params extra is missing or empty, or when parsing throws. For
        // example, the JSON text null makes Gson return null, the !! then throws, and the catch
        // falls back to parseSceneList.
        if (!paramsJson.isNullOrEmpty()) {
            return try {
                Gson().fromJson(paramsJson, SmartCameraParams::class.java)!!
            } catch (e: Exception) {
                // JSON 解析失败，返回带场景列表的默认参数
                val sceneList = parseSceneList()
                // Every field except sceneList keeps its SmartCameraParams default here and on the
                // no-extra path below.
                SmartCameraParams(sceneList = sceneList)
            }
        }

        // 未传入参数时，返回默认参数 + 解析场景列表
        val sceneList = parseSceneList()
        return SmartCameraParams(sceneList = sceneList)
    }

    /**
     * 从 Intent 中解析 SmartScene 场景列表
     * 从 EXTRA_SCENE_LIST extra 读取 JSON 数组，过滤掉 code 为空的场景
     *
     * @return 解析后的场景列表，解析失败时返回空列表
     */
    private fun parseSceneList(): List<SmartScene> {
        val sceneListJson = intent.getStringExtra(EXTRA_SCENE_LIST)
        if (!sceneListJson.isNullOrEmpty()) {
            return try {
                // Any failure while parsing drops the whole list, not just one element. For
                // example, [{"code":"a"}, 5] returns emptyList, because asJsonObject throws on 5.
                // A JSON null value for code or name also makes asString throw.
                val arr = Gson().fromJson(sceneListJson, JsonArray::class.java)!!
                arr.map { elem ->
                    val obj = elem.asJsonObject
                    // A missing code or name becomes "". The filter then drops entries whose code
                    // is "", but it keeps entries whose name is "". For example, {"name":"X"} is
                    // dropped, while {"code":"c"} is kept with an empty name.
                    val code = obj.get("code")?.asString ?: ""
                    val name = obj.get("name")?.asString ?: ""
                    SmartScene(code, name)
                }.filter { it.code.isNotEmpty() }
            } catch (e: Exception) {
                emptyList()
            }
        }

        // 未传入场景列表时返回空列表
        return emptyList()
    }

    /**
     * 绑定所有 View 引用
     */
    private fun bindViews() {
        // 主拍照布局容器
        captureLayout = findViewById(R.id.captureLayout)

        // 相机预览视图（CameraX PreviewView）
        previewView = findViewById(R.id.previewView)
        // Both the CameraX PreviewView and the ultra_wide_preview TextureView are handed to the
        // base class. It uses them for the normal preview and for the ultra-wide path.
        attachUltraWideSurfaces(previewView, findViewById<TextureView>(R.id.ultra_wide_preview))

        // 顶部返回按钮
        btnBack = findViewById(R.id.btnBack)

        // 顶部标题
        tvTitle = findViewById(R.id.tvTitle)

        // 底部控制按钮
        btnFlash = findViewById(R.id.btnFlash)
        btnSwitchLens = findViewById(R.id.btnSwitchLens)
        btnCapture = findViewById(R.id.btnCapture)
        btnFinish = findViewById(R.id.btnFinish)
        icFinish = findViewById(R.id.ivFinish)
        tvFinish = findViewById(R.id.tvFinish)

        // 分类标签横滑栏 RecyclerView
        sceneTagRecyclerView = findViewById(R.id.sceneTagRecyclerView)

        // ── 多段式缩放：挡位生成于 zoom_gear_host 容器，超广角请求转交相机切换 ──
        val zoomHost = findViewById<ViewGroup>(R.id.zoom_gear_host)
        val topNavBar = findViewById<View>(R.id.topNavBar)
        // The controller is created here, before startCamera can run. buildCameraSelector and
        // onCameraBound reach it through ?., so a missing controller would make them skip the gear
        // logic silently. Its wide-camera requests are routed to requestWideCamera.
        zoomGearController = ZoomGearController(
            this,
            zoomHost,
            previewView,
            topNavBar,
            true,
            ZoomGearController.isFocalAdjustAllowed(vm.params.allowfocaladjust)
        ).also { ctl -> ctl.onWideCameraRequest = { wide -> requestWideCamera(wide) } }

        // 隐藏前后摄切换按钮
        btnSwitchLens.visibility = View.GONE

        // 顶部标题图标 + 完成绿勾（走平台 IconDataManager.getIcon）
        val iconF = IconDataManager.getIcon(this, "camera-ai-f", getColor(R.color.text_white_translate_87), 17)
        // If the icon lookup returns null, the title simply has no left drawable.
        tvTitle.setCompoundDrawablesWithIntrinsicBounds(
            if (iconF != null) BitmapDrawable(resources, iconF) else null, null, null, null
        )
        // 标题取 params.title；为空时保持布局默认标题
        val pageName = vm.params.title
        // The title is replaced only by a non-empty params title. An empty one keeps the text from
        // the layout.
        if (pageName.isNotEmpty()) tvTitle.text = pageName
        // The same bitmap is used for both finish buttons. updateFinishButton later swaps
        // icFinish's bitmap for one tinted by its state, while icReview keeps this one.
        val iconE = IconDataManager.getIcon(this, "record_done", getColor(R.color.success_camera), 14)
        icFinish.setImageBitmap(iconE)

        // ── 回顾页子视图 ──
        reviewLayout = findViewById(R.id.reviewLayout)
        tvReviewCount = findViewById(R.id.tvReviewCount)
        photoReviewList = findViewById(R.id.photoReviewList)
        btnContinueCapture = findViewById(R.id.btnContinueCapture)
        btnReviewComplete = findViewById(R.id.btnReviewComplete)
        // 回顾页完成按钮图标 + 文本（图标同 record_done）
        icReview = findViewById(R.id.ivReview)
        tvReview = findViewById(R.id.tvReview)
        icReview.setImageBitmap(iconE)
    }

    /** 初始化分类标签横滑栏 RecyclerView + Adapter */
    private fun initSceneTagBar() {
        // Tapping the add button in the tag bar opens the review page. switchToReview ignores the
        // tap if a page switch is already animating.
        sceneTagAdapter = SceneTagAdapter(this, onTagClick = {
            // 点击添加按钮 → 切换到回顾页
            switchToReview()
        })
        // A horizontal LinearLayoutManager lays the tags out as a single sideways-scrolling row.
        sceneTagRecyclerView.layoutManager = LinearLayoutManager(
            this, LinearLayoutManager.HORIZONTAL, false
        )
        sceneTagRecyclerView.adapter = sceneTagAdapter
    }

    /**
     * 初始化回顾页照片列表 RecyclerView + Adapter
     * 场景列表来自 vm.params.sceneList，
     * adjustablescene = "1" 时允许修改分类
     */
    private fun initPhotoReviewList() {
        val sceneList = vm.params.sceneList
        // Only the exact string "1" makes scenes adjustable. Any other value, including "", passes
        // false.
        val isAdjustable = vm.params.adjustablescene == "1"
        // The callbacks are positional and must follow the adapter's constructor order: open the
        // scene picker, confirm a delete, retry all failed photos, retry one photo, and preview
        // photos.
        photoReviewAdapter = PhotoReviewAdapter(
            this, sceneList, isAdjustable,
            { photo -> showScenePicker(photo) },
            { photo -> confirmDeletePhoto(photo) },
            { vm.retryFailed() },
            { photo -> vm.retrySingle(photo.id) },
            { photo ->
                // 按列表顺序预览所有照片，从点击的照片开始
                val ordered = photoReviewAdapter.getOrderedPhotos()
                // The preview opens at the tapped photo's index in adapter order. For example,
                // with ordered ids [a, b, c] and b tapped, all three URIs are shown starting at
                // index 1. If the photo is no longer in the list, nothing opens.
                if (ordered.isNotEmpty()) {
                    val startIdx = ordered.indexOfFirst { it.id == photo.id }
                    if (startIdx >= 0) {
                        val uris = ordered.map { it.imageUri }
                        QuaroraPhotoService.show(this, uris, true, startIdx, null)
                    }
                }
            }
        )
        // The review list scrolls vertically, using the default LinearLayoutManager orientation.
        photoReviewList.layoutManager = LinearLayoutManager(this)
        photoReviewList.adapter = photoReviewAdapter
    }

    /**
     * 初始化水印预览叠加层
     * 在预览区域内以代码动态添加水印视图
     */
    private fun initWatermark() {
        // 水印预览关闭时不创建水印层
        if (!vm.params.showWatermarkPreview) return

        // 加载水印布局
        val inflater = LayoutInflater.from(this)
        // The layout is inflated with a null root, so the layout params from its XML root are not
        // kept. setWaterMark builds its own ConstraintLayout.LayoutParams when it adds the view.
        waterMarkLayout = inflater.inflate(R.layout.layout_watermark_camera_continue, null, false)

        // 获取各个子 View 引用
        pageUserText = waterMarkLayout?.findViewById<TextView>(R.id.capture_page_name)
        // The child views are kept in fields, so timeReceiver, onLocationResult and setWaterMark
        // can update them without new lookups. Each one is null when the overlay is disabled.
        timeText = waterMarkLayout?.findViewById<TextView>(R.id.capture_time)
        dateText = waterMarkLayout?.findViewById<TextView>(R.id.capture_date)
        addressMark = waterMarkLayout?.findViewById<ImageView>(R.id.capture_address_mark)
        addressText = waterMarkLayout?.findViewById<TextView>(R.id.capture_address_text)

        // 设置水印字体（OpenSans-Regular）
        val openSansRegular = Typeface.createFromAsset(assets, "fonts/OpenSans-Regular.ttf")
        // The same Typeface instance is applied to all four text views of the overlay.
        pageUserText?.typeface = openSansRegular
        timeText?.typeface = openSansRegular
        dateText?.typeface = openSansRegular
        addressText?.typeface = openSansRegular

        // setWaterMark runs once here and again from rotationAction whenever the device rotates on
        // the capture page.
        setWaterMark()
    }

    // 水印子 View 引用（供时间广播和定位回调刷新使用）
    private var pageUserText: TextView? = null
    private var timeText: TextView? = null
    private var dateText: TextView? = null
    private var addressMark: ImageView? = null
    private var addressText: TextView? = null

    /**
     * 设置水印预览层：按旋转方向放入预览区域 + 数据填充 + 旋转补偿
     */
    private fun setWaterMark() {
        // The method returns early when the overlay was never created, that is, when
        // showWatermarkPreview is false.
        val waterMark = waterMarkLayout ?: return
        val params = vm.params

        // ── 按当前旋转方向约束水印位置 ──
        val lp = ConstraintLayout.LayoutParams(
            DisplayUtil.dp2px(340f),
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        )
        // Each case sets the view's bottom-left corner, which is the pivot, and the rotation then
        // turns the view into the preview. For example, with rotation 1 the corner sits at the
        // preview's top-left and rotating by 90 makes the view hang down the left edge. Rotation 3
        // puts the corner at the preview's right edge above the bottom bar, and -90 turns it
        // upward. A value outside 0 to 3 leaves the view without constraints.
        when (getCurrentRotation()) {
            0 -> {
                lp.leftToLeft = R.id.previewView
                lp.bottomToTop = R.id.layoutCaptureBottom
            }
            1 -> {
                lp.leftToLeft = R.id.previewView
                lp.bottomToTop = R.id.previewView
            }
            2 -> {
                lp.leftToRight = R.id.previewView
                lp.bottomToTop = R.id.previewView
            }
            3 -> {
                lp.leftToRight = R.id.previewView
                lp.bottomToTop = R.id.layoutCaptureBottom
            }
        }
        // The view is detached from its old parent before addView. Adding a view that still has a
        // parent throws, and this method runs again on every rotation.
        val parent = waterMark.parent
        if (parent is ConstraintLayout) {
            parent.removeView(waterMark)
        }
        (captureLayout as ConstraintLayout).addView(waterMark, lp)

        // ── 水印数据填充 ──
        val watermark = params.watermark
        // A custom watermark string replaces everything else. It becomes the only line shown, and
        // the time, date and address views are hidden.
        if (!watermark.isNullOrEmpty()) {
            // 仅展示 watermark 字段，不展示时间/日期/地址
            pageUserText?.text = watermark
            timeText?.visibility = View.GONE
            dateText?.visibility = View.GONE
            addressMark?.visibility = View.GONE
            addressText?.visibility = View.GONE
        } else {
            // 使用 systemWatermark 配置展示水印内容
            val systemWatermark = params.systemWatermark

            // 拼接 页面名称 + 用户名
            val pageUserInfo = StringBuilder()
            val pageName = systemWatermark?.pageName ?: ""
            val userName = systemWatermark?.userName ?: ""
            // Page name and user name are joined with two spaces only when both are present. For
            // example, P and U give "P  U", only U gives "U", and neither gives "".
            if (pageName.isNotEmpty()) pageUserInfo.append(pageName)
            if (pageName.isNotEmpty() && userName.isNotEmpty()) pageUserInfo.append("  ")
            if (userName.isNotEmpty()) pageUserInfo.append(userName)
            pageUserText?.text = pageUserInfo.toString()

            // 展示时间
            if (systemWatermark?.hasTime == true) {
                // When hasTime is true, formatDate fills in the time and date views. Otherwise
                // both are hidden.
                formatDate()
            } else {
                timeText?.visibility = View.GONE
                dateText?.visibility = View.GONE
            }

            // 展示地址
            if (systemWatermark?.hasAddress == true) {
                // The address marker icon is hidden in both branches, so only the address text can
                // ever show.
                addressMark?.visibility = View.GONE
                addressText?.visibility = View.VISIBLE
                val address = getLocationValue()?.address
                // If no location result exists yet, the text keeps its current value.
                // onLocationResult fills it in later.
                if (!address.isNullOrBlank()) {
                    addressText?.text = address
                }
            } else {
                addressMark?.visibility = View.GONE
                addressText?.visibility = View.GONE
            }
        }

        // 显示水印视图
        waterMark.visibility = View.VISIBLE

        // ── 放置后再做旋转补偿 ──
        applyRotationWithCompensation(waterMark, lp)
    }

    /**
     * 旋转角度补偿：pivotX=0, pivotY=height，旋转到 finalTo
     */
    private fun applyRotationWithCompensation(view: View, lp: ConstraintLayout.LayoutParams) {
        // pivotX=0（锚点左边）, pivotY=height（锚点下边）
        view.pivotX = 0f
        // The pivot is set to the bottom-left corner, the point setWaterMark constrained. Before
        // the first layout the height is 0, so the pivot and rotation are applied in a one-time
        // layout listener instead.
        if (view.height > 0) {
            view.pivotY = view.height.toFloat()
            // 立即旋转到 finalTo，无旋转动画（duration=0）
            val anim = ObjectAnimator.ofFloat(view, "rotation", 0f, this.finalTo)
            anim.duration = 0
            anim.start()
        } else {
            // 布局未完成时等待 onLayout 后设置 pivotY
            view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View, left: Int, top: Int, right: Int, bottom: Int,
                    oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
                ) {
                    // Layout passes with zero height are ignored. The listener removes itself on
                    // the first pass with a real height, so the rotation is applied once per
                    // placement.
                    if (bottom - top > 0) {
                        view.removeOnLayoutChangeListener(this)
                        view.pivotY = view.height.toFloat()
                        val anim = ObjectAnimator.ofFloat(view, "rotation", 0f, this@SmartCameraActivity.finalTo)
                        anim.duration = 0
                        anim.start()
                    }
                }
            })
        }
    }

    /** 格式化并展示水印的时间与日期（日期后附星期） */
    private fun formatDate() {
        // Time comes from serviceTime() rather than the device clock, formatted with the pattern
        // yyyy-MM-dd HH:mm.
        val theTime = serviceTime().getTime()
        var dateString = WaterMarkDateFormatUtil.parseStamp2Date(theTime, "yyyy-MM-dd HH:mm")
        // 时间部分（HH:mm）
        timeText?.text = dateString.substring(dateString.indexOf(" "))
        timeText?.textSize = 13f
        // 日期 + 星期部分
        dateString = dateString.substring(0, dateString.indexOf(" "))
        // getDayOfWeek gets only the date part before the space. Its result is added after one
        // more space.
        dateText?.text = dateString + " " + WaterMarkDateFormatUtil.getDayOfWeek(dateString)
    }

    /**
     * 时间广播接收器：每分钟刷新水印时间（ACTION_TIME_TICK）
     */
    private val timeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == Intent.ACTION_TIME_TICK) {
                // 仅在未配置自定义 watermark 时更新时间
                val watermark = vm.params.watermark
                // With a custom watermark the overlay shows no time, so ticks are ignored.
                if (watermark.isNullOrEmpty()) {
                    val systemWatermark = vm.params.systemWatermark
                    if (systemWatermark?.hasTime == true) {
                        val theTime = serviceTime().getTime()
                        val dateString = WaterMarkDateFormatUtil.parseStamp2Date(theTime, "yyyy-MM-dd HH:mm")
                        // Each tick refreshes only timeText. dateText changes only when formatDate
                        // runs again from setWaterMark.
                        timeText?.text = dateString.substring(dateString.indexOf(" "))
                    }
                }
            }
        }
    }

    /**
     * 旋转角度变化回调
     * 更新水印补偿角度，并在拍照页时重新放置水印
     */
    override fun rotationAction(from: Int, to: Int) {
        super.rotationAction(from, to)
        // The rotation is stored first, because setWaterMark reads it back through
        // getCurrentRotation to choose its constraints.
        setCurrentRotation(to)
        // 根据旋转方向更新 finalTo 补偿角度（3 → -90°）
        finalTo = when (to) {
            0 -> 0f
            1 -> 90f
            2 -> 180f
            3 -> -90f
            else -> 0f
        }
        // 仅当水印预览层存在且当前为拍照页面状态时重新放置并补偿
        if (waterMarkLayout != null && currentPageStatus == SmartPageStatus.CAPTURE) {
            // On the review page a rotation only updates finalTo and the stored rotation. The
            // overlay is not placed again then.
            setWaterMark()
        }
    }

    /**
     * 定位成功回调
     * 将定位地址赋值给水印 addressText
     */
    override fun onLocationResult(locationInfo: LocationValue?) {
        // Results are ignored when there is no overlay or no location.
        if (locationInfo == null || waterMarkLayout == null) return
        val address = locationInfo.address
        if (!address.isNullOrBlank()) {
            // 仅在未配置自定义 watermark 且系统水印展示地址时更新
            val params = vm.params
            val watermark = params.watermark
            if (watermark.isNullOrEmpty()) {
                val systemWatermark = params.systemWatermark
                if (systemWatermark?.hasAddress == true) {
                    // Blank addresses never overwrite the text, so a later empty result keeps the
                    // last good address.
                    addressText?.text = address
                }
            }
        }
    }

    /**
     * 设置所有点击事件
     * 绑定底部控制按钮、回顾页按钮的点击监听
     */
    private fun setClickListeners() {
        // 顶部返回按钮 → 同返回键处理
        btnBack.setOnClickListener { handleBackPressed() }

        // 闪光灯按钮：自动 → 常亮 → 关闭 循环切换
        btnFlash.setOnClickListener {
            // The states cycle 0 → 1 → 2 → 0. The field starts at 2 (off), so the first tap gives
            // 0 (auto), the second 1 (on) and the third 2 (off).
            flashState = when (flashState) {
                0 -> 1
                1 -> 2
                else -> 0
            }
            // The capture flash mode and the torch both follow the state. Only state 1 keeps the
            // torch on for the preview, and the other two states turn it off.
            setCaptureFlashMode(flashState)
            // flashState==1（常亮）时同步开启 Torch，其余关闭
            enableTorch(flashState == 1)
            btnFlash.setImageResource(
                when (flashState) {
                    0 -> R.drawable.ic_flash_auto
                    1 -> R.drawable.ic_flash_on
                    else -> R.drawable.ic_flash_off
                }
            )
        }

        // 前后镜头切换
        btnSwitchLens.setOnClickListener { switchLens() }

        // 底部快门按钮 → 拍照
        btnCapture.setOnClickListener { capturePhoto() }

        // 完成按钮 → 返回结果
        btnFinish.setOnClickListener { returnResults() }

        // ── 回顾页按钮 ──
        // 左侧返回图标 → 切回拍照页
        findViewById<ImageButton>(R.id.btnBackToCamera).setOnClickListener { switchToCapture() }

        // 继续拍照按钮 → 切回拍照页
        btnContinueCapture.setOnClickListener { switchToCapture() }

        // 回顾页完成按钮 → 返回结果
        btnReviewComplete.setOnClickListener { returnResults() }
    }

    // ═══════════ 拍照逻辑 ═══════════

    /**
     * 执行拍照
     * 拍照后创建 WaterMarkBean，调用 vm.handlePicture 处理照片
     */
    private fun capturePhoto() {
        // 检查是否可继续拍照
        if (!vm.canTakeMore()) {
            // 已达到照片上限：提示弹窗只弹一次
            synchronized(maxAlertLock) {
                // The check-then-create step runs under the lock. While the alert is showing, more
                // shutter taps find isShowing true and open no second dialog. The close callback
                // clears the reference, so a later tap can show the alert again.
                if (maxPhotoAlert == null || !maxPhotoAlert!!.isShowing) {
                    maxPhotoAlert = ConfirmDialog.openTips(
                        context = this@SmartCameraActivity,
                        title = "提示",
                        content = "已达到最大拍照数量",
                        confirm = "确定",
                        cancel = "取消",
                        outsideCancel = false
                    ) {
                        // 弹窗关闭后释放引用
                        synchronized(maxAlertLock) { maxPhotoAlert = null }
                    } as Dialog?
                }
            }
            // At the limit nothing is captured, and the button state is left unchanged.
            return
        }

        // In ultra-wide mode the session captures directly, and takePicture is skipped. The bitmap
        // comes back through onUltraWideCaptured, which does the same VM handoff.
        if (isUltraWideModeActive()) { getUltraWideSession()?.capture(); return }

        // 分配文件路径后拍照，保存完成后在主线程交给 VM 处理
        val photoName = UUID.randomUUID().toString() + ".jpg"
        // createFile's result is forced non-null. A null file would throw here, before any capture
        // starts.
        val photoFile = FileUtil.createFile(filedir, photoName)!!

        // The success lambda ignores its argument and passes filedir plus photoName to the VM. The
        // watermark is built inside that callback, so its time and address are taken when the save
        // completes, not when the shutter is pressed.
        takePicture(photoFile, { _ ->
            runOnUiThread {
                // 构建水印数据
                val waterMarkBean = buildWaterMarkBean()
                // The watermark and location are read on the UI thread, right before the photo is
                // handed over.
                vm.handlePicture(this@SmartCameraActivity, filedir, photoName, waterMarkBean, getLocationValue(), null)
                // 更新底部完成按钮状态
                updateFinishButton()
            }
        }, {
            // 拍照失败回调
            runOnUiThread { updateFinishButton() }
        })
    }

    /** 构建水印数据。时间取服务器时间；定位只取当前最新结果，不阻塞快门。 */
    private fun buildWaterMarkBean(): WaterMarkBean {
        // The same rules as the preview apply, so saved data matches what the overlay shows. A
        // custom watermark is used alone. Otherwise the joined page and user names are used, plus
        // time, date and address according to the systemWatermark flags.
        val params = vm.params
        val watermark = params.watermark
        val systemWatermark = params.systemWatermark
        val markData = if (watermark.isNullOrEmpty()) {
            val pageName = systemWatermark?.pageName ?: ""
            val userName = systemWatermark?.userName ?: ""
            StringBuilder().apply {
                if (pageName.isNotEmpty()) append(pageName)
                if (pageName.isNotEmpty() && userName.isNotEmpty()) append("  ")
                if (userName.isNotEmpty()) append(userName)
            }.toString()
        } else { watermark }
        // For a formatted string shaped like D T, time is T without the space, and date is D plus
        // a space and its weekday. Without a custom watermark and with hasTime true, both are
        // filled. In every other case both are "".
        val (timeMark, dateMark) = if (watermark.isNullOrEmpty() && systemWatermark?.hasTime == true) {
            val theTime = serviceTime().getTime()
            val dateString = WaterMarkDateFormatUtil.parseStamp2Date(theTime, "yyyy-MM-dd HH:mm")
            val time = dateString.substring(dateString.indexOf(" ") + 1)
            val date = dateString.substring(0, dateString.indexOf(" "))
            time to (date + " " + WaterMarkDateFormatUtil.getDayOfWeek(date))
        } else { "" to "" }
        // Only the latest known address is used, so the shutter never waits for location. If
        // nothing has arrived yet, the address is "".
        val addressMark = if (watermark.isNullOrEmpty() && systemWatermark?.hasAddress == true) {
            getLocationValue()?.address ?: ""
        } else { "" }
        // The first argument is always true here. Which fields are filled depends on the branches
        // above.
        return WaterMarkBean(true, markData, timeMark, dateMark, addressMark)
    }

    // ═══════════ 页面切换 ═══════════

    /**
     * 切换到回顾页
     * 暂停相机，隐藏拍照页，回顾页从底部滑入
     */
    private fun switchToReview() {
        // 快速连续切换防护：若正在切换中，直接忽略新请求
        if (isPageSwitching) return
        // The flag is set before any work and cleared only in the animation's end action. Taps or
        // back presses during the slide-in are dropped.
        isPageSwitching = true

        // The page status switches at once, so view callbacks and rotations that arrive during the
        // animation already treat the review page as current.
        currentPageStatus = SmartPageStatus.REVIEW
        // 切走前先暂停相机
        pauseCamera()
        // 刷新回顾页数据（照片列表 + 计数）
        refreshReviewData()
        // 回顾页隐藏缩放条
        zoomGearController?.setVisible(false)
        // 隐藏拍照页，回顾页先以不可见状态参与布局
        captureLayout.visibility = View.GONE
        // INVISIBLE, unlike GONE, keeps the view in layout, so its height is measured by the time
        // onPreDraw runs.
        reviewLayout.visibility = View.INVISIBLE
        // 等待布局测量完成后再从底部滑入
        reviewLayout.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                reviewLayout.viewTreeObserver.removeOnPreDrawListener(this)
                // The listener removes itself first, so it runs only once. Setting translationY to
                // the view's own height starts it just below its resting place. For example, a
                // height of 800 px slides from 800 to 0 over ANIMATION_DURATION.
                reviewLayout.translationY = reviewLayout.height.toFloat()
                reviewLayout.visibility = View.VISIBLE
                // 滑入动画
                reviewLayout.animate()
                    .translationY(0f)
                    .setDuration(ANIMATION_DURATION)
                    .withEndAction {
                        // The switch guard is released only when the slide-in has finished.
                        isPageSwitching = false
                    }
                    .start()
                // Returning true lets the current frame draw, now with the view in its start
                // position.
                return true
            }
        })
    }

    /**
     * 切换到拍照页
     * 回顾页向下滑出后显示拍照页并重新启动相机
     */
    private fun switchToCapture() {
        // 快速连续切换防护
        if (isPageSwitching) return
        isPageSwitching = true

        // The status returns to CAPTURE before the slide-out. captureLayout only becomes visible
        // after the animation ends.
        currentPageStatus = SmartPageStatus.CAPTURE
        // 向下滑出隐藏回顾页
        reviewLayout.animate()
            .translationY(reviewLayout.height.toFloat())
            .setDuration(ANIMATION_DURATION)
            .withEndAction {
                reviewLayout.visibility = View.GONE
                // The translation is reset after hiding, so the layout rests at its normal
                // position while GONE.
                reviewLayout.translationY = 0f
                // 显示拍照页 + 重新启动相机
                captureLayout.visibility = View.VISIBLE
                // 回到拍照页恢复缩放条显示
                zoomGearController?.setVisible(true)
                // Restarting the camera binds it again. onCameraBound then passes expand = false,
                // because the first bind already cleared initialExpandPending.
                startCamera()
                // The guard is released only after the camera restart has been asked for.
                isPageSwitching = false
            }
            .start()
    }

    /** 刷新回顾页所有数据（照片列表 + 计数） */
    private fun refreshReviewData() {
        val photos = vm.getPhotoList()
        photoReviewAdapter.updateData(photos, vm.params.sceneList)
        val total = photos.size
        // Only RECOGNIZED photos count as confirmed. For example, one RECOGNIZED, one OTHER and
        // one in another state give "共 3 张照片" and "完成(1)".
        val confirmed = photos.count { it.state == PhotoState.RECOGNIZED }
        tvReviewCount.text = "共 $total 张照片"
        // 完成按钮显示已识别照片数 n，如"完成(0)"
        tvReview.text = "完成($confirmed)"
        // 未达上限时继续拍照按钮可用
        btnContinueCapture.isEnabled = vm.canTakeMore()
        // At the photo limit, the continue button is disabled and dimmed to 0.36.
        btnContinueCapture.alpha = if (vm.canTakeMore()) 1f else 0.36f
    }

    // ═══════════ SmartCameraViewInterface 方法重写 ═══════════

    /** 启动相机预览并开始定位 */
    override fun initCamera() {
        // This repeats the start sequence from onCreate for callers going through the interface.
        // Nothing happens without camera permission.
        if (isCameraPermissionGranted()) {
            setCaptureFlashMode(flashState)
            previewView.post { startCamera() }
            startLocation()
        }
    }

    /** 更新分类标签栏 */
    override fun updateSceneTagBar(tags: List<SceneTag>) {
        // Tag updates go straight to the adapter, whichever page is showing.
        sceneTagAdapter.updateTags(tags)
    }

    /** 照片已添加：更新完成按钮计数，回顾页可见时刷新列表 */
    override fun updatePhotoAdded(photo: SmartPhotoItem) {
        updateFinishButton()
        // The finish button is always refreshed. The review list is rebuilt only while the review
        // page is showing, and switchToReview rebuilds it on entry.
        if (currentPageStatus == SmartPageStatus.REVIEW) {
            refreshReviewData()
        }
    }

    /** 照片状态变化：更新完成按钮计数，回顾页可见时刷新列表 */
    override fun updatePhotoStateChanged(photo: SmartPhotoItem) {
        // This uses the same rule as updatePhotoAdded, so a state change seen on the capture page
        // shows up when the review page next opens.
        updateFinishButton()
        if (currentPageStatus == SmartPageStatus.REVIEW) {
            refreshReviewData()
        }
    }

    /** 显示 Toast 提示 */
    override fun showToast(msg: String) {
        // LENGTH_SHORT is used for every message sent through the interface.
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    /** 关闭拍照页面（通知取消后结束页面） */
    override fun exitCamera() {
        // No setResult call is made here, so the caller gets the default RESULT_CANCELED.
        QuaroraPhotoService.notifySmartCameraCancelled()
        finish()
    }

    // ═══════════ 场景选择弹窗 ═══════════

    /**
     * 显示场景选择弹窗（宽 240dp，高自适应）
     * 列出去重后的场景并在末尾附加"其他"选项
     */
    private fun showScenePicker(photo: SmartPhotoItem) {
        val sceneList = vm.params.sceneList
        // 关闭已有弹窗
        scenePickerDialog?.dismiss()
        // Any earlier picker is dismissed first, so at most one picker stays open through
        // scenePickerDialog.
        val dialog = Dialog(this)
        val view = LayoutInflater.from(this)
            .inflate(R.layout.dialog_scene_picker, null)
        val itemsContainer = view.findViewById<LinearLayout>(R.id.itemsContainer)
        // 已选选项圆角背景（4dp，primary 色）
        val selectedBg = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = DisplayUtil.dp2px(4f).toFloat()
            setColor(getColor(R.color.primary))
        }

        // 按名称去重场景列表
        val distinctList = sceneList.distinctBy { it.name }

        // 逐个添加场景 item
        for (scene in distinctList) {
            // Rows come from distinctList. distinctBy keeps the first scene for each name, so two
            // codes that share a name show as one row, and tapping it passes the first scene's
            // code.
            val itemView = LayoutInflater.from(this)
                .inflate(R.layout.item_scene_picker, itemsContainer, false)
            itemView.findViewById<TextView>(R.id.tvItemText).text = scene.name
            // 标记已选中项
            val photoScene = photo.scene
            // A row is highlighted only when the photo is RECOGNIZED and its scene name matches. A
            // photo in another state gets no highlight, even if a scene is attached.
            if (photo.state == PhotoState.RECOGNIZED && photoScene?.name == scene.name) {
                itemView.background = selectedBg
            }
            // 点击事件：手动修改场景分类
            itemView.setOnClickListener {
                // The new scene is recorded with source MANUAL, and the review list and counts are
                // rebuilt before the dialog closes.
                vm.changeScene(photo.id, scene, SceneSource.MANUAL)
                refreshReviewData()
                dialog.dismiss()
            }
            itemsContainer.addView(itemView)
        }

        // 添加"其他"选项 item
        val otherView = LayoutInflater.from(this)
            .inflate(R.layout.item_scene_picker, itemsContainer, false)
        otherView.findViewById<TextView>(R.id.tvItemText).text = "其他"
        // The extra "其他" row is highlighted when the photo's state is OTHER.
        if (photo.state == PhotoState.OTHER) {
            otherView.background = selectedBg
        }
        otherView.setOnClickListener {
            // Choosing 其他 calls markAsOther instead of changeScene, then refreshes and closes the
            // dialog the same way.
            vm.markAsOther(photo.id)
            refreshReviewData()
            dialog.dismiss()
        }
        itemsContainer.addView(otherView)

        // 设置内容视图
        dialog.setContentView(view)
        // 背景透明 + 无蒙层
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        // The dialog has a transparent window and no dim, so only the row layout is visible over
        // the review page.
        dialog.window?.setDimAmount(0f)
        // 宽 240dp，高自适应
        dialog.window?.setLayout(DisplayUtil.dp2px(240f), ViewGroup.LayoutParams.WRAP_CONTENT)
        // Touching outside the dialog dismisses it without changing the photo.
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()
        // The dialog is stored after show(), so the next showScenePicker call or onDestroy can
        // dismiss it.
        scenePickerDialog = dialog
    }

    /** 确认删除照片（从回顾页删除） */
    private fun confirmDeletePhoto(photo: SmartPhotoItem) {
        ConfirmDialog.openTips(
            context = this, title = "提示", content = "确认删除该照片？",
            confirm = "确定", cancel = "取消",
            confirmColor = getColor(R.color.tips_alert), cancelColor = getColor(R.color.tips_cancel),
            outsideCancel = false
        ) { btnType ->
            if (btnType == TipDialog.ButtonType.POSITIVE) {
                // The VM entry is removed first, then the file. Errors from File are swallowed, so
                // the list update stands even if the file remains.
                vm.deletePhoto(photo.id)
                // 删除磁盘文件
                try {
                    // The file path comes from the photo's imageUri.localPath.
                    val file = File(photo.imageUri.localPath)
                    if (file.exists()) file.delete()
                } catch (_: Exception) {}

                // 刷新回顾页和完成按钮
                refreshReviewData()
                // Both the review counts and the capture-page finish button are refreshed, so the
                // two totals agree.
                updateFinishButton()
            }
        }
    }

    // ═══════════ 返回键处理 ═══════════

    /**
     * 处理返回键：回顾页返回拍照页；拍照页无照片时直接取消，有照片时询问是否放弃
     */
    private fun handleBackPressed() {
        // 当前页面是回顾页 → 返回拍照页
        if (currentPageStatus == SmartPageStatus.REVIEW) {
            // From the review page, back always asks to return to capture. switchToCapture drops
            // it while a switch animation is running.
            switchToCapture()
            return
        }
        // 拍照页且无照片 → 直接取消退出
        if (vm.getPhotoList().isEmpty()) {
            // With no photos, the screen exits at once, without a dialog, as a cancellation.
            QuaroraPhotoService.notifySmartCameraCancelled()
            setResult(RESULT_CANCELED)
            finish()
            return
        }
        // 拍照页且有照片 → 弹窗询问放弃
        ConfirmDialog.openTips(
            context = this,
            title = "提示",
            content = "是否放弃已拍照片？",
            confirm = "确定",
            cancel = "取消",
            confirmColor = getColor(R.color.tips_alert),
            cancelColor = getColor(R.color.tips_cancel),
            outsideCancel = false
        ) { btnType ->
            if (btnType == TipDialog.ButtonType.POSITIVE) {
                // 用户选择放弃 → 取消退出
                QuaroraPhotoService.notifySmartCameraCancelled()
                // Choosing the positive button throws away every photo taken by exiting as
                // cancelled. No files are deleted here.
                setResult(RESULT_CANCELED)
                finish()
            }
            // 其他按钮 → 留在页面
        }
    }

    // ═══════════ 结果返回与完成逻辑 ═══════════

    /**
     * 完成按钮点击处理
     * 流程：
     * 1. 有处理中照片时先做超时处理
     * 2. 检查是否有其他/待处理照片
     * 3. 返回已确认照片 JSON 列表
     */
    private fun returnResults() {
        // Timeout handling runs before the check, so anyOtherOrProcessing sees whatever states
        // timeoutProcessing leaves.
        if (vm.hasProcessing()) {
            vm.timeoutProcessing()
        }

        // 检查是否有其他/待处理照片
        checkUnrecognizedAndFinish()
    }

    /**
     * 检查是否有其他/待处理照片并完成
     */
    private fun checkUnrecognizedAndFinish() {
        // ── 若有 OTHER 或 PROCESSING 照片，提示处理 ──
        if (vm.anyOtherOrProcessing()) {
            // 当前是拍照页 → 自动切换到回顾页
            if (currentPageStatus == SmartPageStatus.CAPTURE) {
                // From the capture page the user is moved to the review page with a toast. The
                // dialog appears only when the check runs while the review page is showing.
                switchToReview()
                showToast("有未知场景的照片待处理")
            } else {
                // 已经在回顾页 → 弹窗提示
                showUnrecognizedDialog()
            }
        } else {
            // 无待处理照片，直接完成
            finishWithConfirmedPhotos()
        }
    }

    /**
     * 显示待处理提示弹窗
     * 点确定 → 返回已确认照片
     * 点取消 → 在拍照页时切换到回顾页
     */
    private fun showUnrecognizedDialog() {
        ConfirmDialog.openTips(
            context = this,
            title = "提示",
            content = "有未知场景的照片待处理",
            confirm = "确定",
            cancel = "取消",
            confirmColor = getColor(R.color.tips_alert),
            cancelColor = getColor(R.color.tips_cancel),
            outsideCancel = false
        ) { btnType ->
            if (btnType == TipDialog.ButtonType.POSITIVE) {
                // 点确定 → 直接返回已确认照片
                finishWithConfirmedPhotos()
            } else {
                // 取消 → 切换到回顾页
                if (currentPageStatus == SmartPageStatus.CAPTURE) {
                    // Cancel switches pages only if the capture page is current. On the review
                    // page it just closes the dialog.
                    switchToReview()
                }
            }
        }
    }

    /**
     * 完成返回：把已确认照片序列化为 JSON，通过 Intent RESULT_OK 返回
     */
    private fun finishWithConfirmedPhotos() {
        // Only the photos returned by confirmPics are sent. If none are returned, the result is
        // RESULT_CANCELED even when other photos exist; for example, when every photo is OTHER and
        // the user taps confirm.
        val confirmedPhotos = vm.confirmPics()
        if (confirmedPhotos.isEmpty()) {
            // 无已确认照片时设置为取消结果
            QuaroraPhotoService.notifySmartCameraCancelled()
            setResult(RESULT_CANCELED)
            finish()
            return
        }

        // 将 SmartPhotoItem 列表转换为 ScenePhotoResult 列表
        val resultList = confirmedPhotos.map { photo ->
            // uploadUrl 若存在 → 作为 httpUrl 写入 imageUri
            photo.uploadUrl?.let { photo.imageUri.httpUrl = it }

            // A photo's uploadUrl, when present, is first written into its own imageUri.httpUrl,
            // so the serialized imageUri carries it. A null scene gives "" for both code and name,
            // and the source is converted with toApiValue.
            ScenePhotoResult(
                photo.imageUri,
                photo.scene?.code ?: "",
                photo.scene?.name ?: "",
                photo.source.toApiValue(),
                photo.isFake,
                photo.enableFakeCheck,
                photo.fakeError,
                photo.isBlur,
                photo.enableBlurCheck,
                photo.blurError
            )
        }

        // The list is serialized once. The same string goes into the Intent and to
        // QuaroraPhotoService.
        val resultJson = Gson().toJson(resultList)

        // 通过 Intent extra 返回 JSON
        val resultIntent = Intent().apply {
            // The caller reads this extra under EXTRA_SMART_PHOTOS.
            putExtra(EXTRA_SMART_PHOTOS, resultJson)
        }

        // ── 同时把结果 JSON 转发给 QuaroraPhotoService ──
        QuaroraPhotoService.notifySmartCameraResult(resultJson)

        // The same JSON goes both to the caller's result and to QuaroraPhotoService.
        setResult(RESULT_OK, resultIntent)
        // finish() follows setResult, so the caller receives RESULT_OK with the JSON extra.
        finish()
    }

    /**
     * 更新底部完成按钮显示
     * n = 已识别（RECOGNIZED）照片总数；
     * 照片总数为 0 时禁用，有照片但均未识别时仍可点击（n=0）。
     */
    private fun updateFinishButton() {
        val photos = vm.getPhotoList()
        // 完成(n) = 已识别照片总数
        val confirmedCount = photos.count { it.state == PhotoState.RECOGNIZED }
        // The count shows RECOGNIZED photos only. For example, two photos with none recognized
        // give "完成(0)".
        tvFinish.text = "完成($confirmedCount)"
        // 照片总数为 0 则禁用
        val enabled = photos.isNotEmpty()
        // The button is enabled as soon as any photo exists, recognized or not. With none it is
        // disabled and dimmed to 0.4.
        btnFinish.isEnabled = enabled
        btnFinish.alpha = if (enabled) 1f else 0.4f
        // The text and icon alpha are reset to 1, so the dimming comes only from the container's
        // alpha.
        tvFinish.alpha = 1f
        icFinish.alpha = 1f
        // 颜色：启用为 success_camera，禁用为 white
        val color = getColor(if (enabled) R.color.success_camera else R.color.white)
        tvFinish.setTextColor(color)
        // The icon is fetched again on every call, tinted to match the text: success_camera when
        // enabled, white when disabled.
        icFinish.setImageBitmap(IconDataManager.getIcon(this, "record_done", color, 14))
    }
}
