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

class GroupCameraActivity : BaseCameraActivity(),  CameraXViewInterface {

    companion object {
        private const val TAG = "GroupCameraActivity_L"
        /**
         * 30 seconds.
         */
        private const val LOCATION_TIMEOUT_MS = 30_000L

        private const val LOCATING_TIP = "正在获取定位信息，请稍候..."

        private const val DefaultFailed = "地址获取中，请稍后......"
    }

    /**
     *用于判断手机旋转角度
     */
    enum class Degree(val degree: Float) {
        UP(0f), DOWN(180f), RIGHT(90f), LEFT(270f)
    }

    /**
     * 页面状态
     */
    enum class PageStatus() {
        CAPTURE, PREVIEW, REPLAY,
    }

    private var currentPageStatus: PageStatus = PageStatus.CAPTURE
    private var isWaterMarkClickAble: Boolean = true
    /**
     * The order here is the index order for flash icons: auto, on, off.
     */
    private val flashIconArray = arrayOf(
        com.ixrenix.apaas.widget.R.drawable.ic_flash_auto,
        com.ixrenix.apaas.widget.R.drawable.ic_flash_on,
        com.ixrenix.apaas.widget.R.drawable.ic_flash_off
    )
    private lateinit var rootLayout: ConstraintLayout

    private var bottomLayout: LinearLayout? = null
    private var tabLayout: TabLayout? = null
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
    private lateinit var tvSlotTitle: TextView
    private lateinit var groupSlotAdapter: GroupSlotAdapter
    private var currentSlotIndex: Int = 0
    private var initialExpandPending = true

    //重拍、保存
    private lateinit var saveBtn: TextView
    private lateinit var confirmBtn: LinearLayout
    private lateinit var cancelRecapture: TextView

    //预览水印
    private var waterMarkLayout: View? = null
    private var tvTitle: TextView? = null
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

    private var smallAdapter : PhotoSmallAdapter? = null

    private var backupAnim: RotateAnimation? = null
    private var mode: Int? = null
    private var viewCode: String? = null
    private var consecutiveValue: String? = null

    private var consecutiveSetting: String? = null

    private var listner: OrientationEventListener? = null
    private var isCaptures: Boolean = false //闭环在采集标示

    private var viewPagerScrollState = 0
    private var xtaiResultsJob: Job? = null
    private var locationTimeoutJob: Job? = null
    private var isPreview: Boolean = false
    private var tempFileList: MutableList<ImageUri> = arrayListOf()
    private var camerafacing: String = "0"
    private var finalFrom = 0f
    private var finalTo = 0f
    private val xtaiResultMap = mutableMapOf<String, XtaiPhotoResult>()

    var direction = Degree.UP


    private var waterMarkOption = CameraXWaterMarkOption()

    private var bdLocationValue: Map<String, Any>? = null
    private  var selectNumText: TextView?= null
    private  var selectTitleText: TextView?= null
    private  var selectLayout: LinearLayout?= null
    private  var confirmPreviewBtn: LinearLayout?= null
    private  var ivPreviewConfirm: ImageView?= null
    private  var tvPreviewConfirm: TextView?= null
    private var selectPosition: Int = 0
    private var pageTitle: String = ""
    private val viewDataList: MutableList<CameraConsecutiveImage> = mutableListOf<CameraConsecutiveImage>()
    private var currentIdentifier = ""
    private var currentLightCheck: String = "0"
    private var filedir: String? = null
    private var filename: String? = null
    private var isSwiping: Boolean = false
    private var xvm: CameraXVMInterface? = null
    /** 多相机页签数据 */
    private val cameraTabs = mutableListOf<CameraTabData>()
    /** 临时文件所属槽位索引（与 tempFileList 一一对应） */
    private val tempFileSlotIndexes = mutableListOf<Int>()
    /** 临时文件在槽位内的位置（与 tempFileList 一一对应） */
    private val tempFileSlotPositions = mutableListOf<Int>()
    /** 初始槽位索引，-1 表示未指定 */
    private var pendingInitialSlotIndex: Int = -1

    /**
     * A random UUID per activity instance keeps two sessions from writing the same preview file.
     */
    private val previewName= "initPreview${UUID.randomUUID()}.jpg"

    private var startX = 0f
    /**
     * Lazy, because ViewConfiguration.get needs this activity as a context; the slop is the pixel
     * distance a drag must pass before it counts as a swipe.
     */
    private val touchSlop by lazy { ViewConfiguration.get(this).scaledTouchSlop }

    private val noForceLbsList = mutableListOf<String>()

    /**
     * Every method reads tempFileList at call time, so the pager follows additions and removals
     * without being handed a new list.
     */
    private var callback: ImageViewPagerCallback = object : ImageViewPagerCallback {
        override fun numberOfPager(): Int {
            // An empty list gives zero pages.
            return if (tempFileList != null && tempFileList!!.isNotEmpty()) tempFileList!!.size else 0
        }

        override fun loadPagerImage(index: Int, imageView: ImageView) {
            if (tempFileList != null && index < tempFileList!!.size) {
                this@GroupCameraActivity.loadImage(tempFileList!![index], imageView)
            }
        }

        // The page tag is the image file name, which indexOfPager maps back to a position.
        override fun pagerTag(index: Int): Any? {
            if (tempFileList != null && tempFileList!!.isNotEmpty() && index < tempFileList!!.size) {
                val imgUri = tempFileList!![index]
                return imgUri.fileName
            }
            return null
        }

        // Returns -1 when no file name matches; an entry with a null file name never matches, even
        // for a null tag.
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

        // The bounds check keeps a stale position from opening the save dialog for a removed
        // image.
        override fun itemLongClick(pos: Int, img: ImageView) {
            if (tempFileList != null && pos < tempFileList!!.size) {
                saveAlbumDialog(pos)
            }
        }

    }

    private val timeReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // ACTION_TIME_TICK arrives once per minute, so the clock text advances in minute steps
            // and only while the watermark has a timer.
            if (Intent.ACTION_TIME_TICK == intent?.getAction()) {
                if (waterMarkOption.hasTimer) {
                    // The time comes from serviceTime() instead of the device clock, so the
                    // watermark ignores local clock changes.
                    val timestampString = serviceTime().time
                    val date: String =
                        WaterMarkDateFormatUtil.parseStamp2Date(timestampString, "yyyy-MM-dd HH:mm")
                    // The run receiver is unused; this keeps the text after the first space, so a
                    // stamp in the "yyyy-MM-dd HH:mm" pattern leaves only "HH:mm" for the
                    // watermark clock.
                    timeText.run { date.substring(date.indexOf(" "), date.length).trim() }
                        .also { timeText?.text = it }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFlashMode(0)
        // The fullscreen flag is set before setContentView so the first layout pass already has no
        // status bar.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(com.ixrenix.apaas.widget.R.layout.activity_camera_new)
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_TIME_TICK)
        // TIME_TICK can only be received by a receiver registered at runtime, which is why it is
        // not declared statically.
        registerReceiver(timeReceiver, filter)
        // Views are bound before the controller starts because the controller works with them.
        initView()
        initController(intent)
    }

    /**
     * Null until the preview view has been bound.
     */
    override fun getPreviewView(): PreviewView? {
        return viewFinder
    }


}
