package com.ixrenix.apaas.photolib.camerax

import android.graphics.Color
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.ixrenix.apaas.photolib.core.ImageUri
import com.ixrenix.apaas.photolib.display.ImageViewPager
import com.ixrenix.apaas.photolib.util.setOnSafeClickListener
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.TipDialog
import com.ixrenix.apaas.widget.manager.IconDataManager
import com.ixrenix.apaas.widget.util.ConfirmDialog
import org.json.JSONArray

class GroupCameraActivity : BaseCameraActivity(), CameraXViewInterface {

    companion object {
        private const val DELAY_TIME = 200L
    }

    enum class PageStatus {
        CAPTURE,
        PREVIEW,
        REPLAY
    }

    private lateinit var xvm: CameraXVMInterface

    private lateinit var rootLayout: ConstraintLayout
    private lateinit var tvTitle: TextView
    private lateinit var tvTipTop: TextView
    private var tvSlotTitle: TextView? = null
    private var viewFinder: PreviewView? = null
    private lateinit var bottomLayout: LinearLayout
    private lateinit var layoutBottomCapture: LinearLayout
    private lateinit var layoutBottomPreview: LinearLayout
    private lateinit var smallRv: RecyclerView
    private lateinit var captureBen: ImageButton
    private lateinit var captureContinue: LinearLayout
    private lateinit var captureReplay: TextView
    private lateinit var tvConfirm: TextView
    private lateinit var ivConfirm: ImageView
    private lateinit var tvPreviewConfirm: TextView
    private lateinit var ivPreviewConfirm: ImageView
    private lateinit var cancelRecapture: TextView
    private lateinit var confirmBtn: LinearLayout
    private lateinit var confirmPreviewBtn: LinearLayout
    private lateinit var cancelBtn: ImageButton
    private lateinit var saveBtn: TextView
    private lateinit var delBtn: TextView
    private lateinit var switchBtn: ImageButton
    private lateinit var flashBtn: ImageButton
    private lateinit var viewPager: ImageViewPager
    private var viewPagerScrollState = 0
    private lateinit var selectTitleText: TextView
    private lateinit var selectLayout: LinearLayout
    private var selectPosition = 0
    private lateinit var selectNumText: TextView
    private lateinit var tabLayout: TabLayout
    private var tempFileList: MutableList<ImageUri> = ArrayList()
    private lateinit var waterMarkLayout: View
    private val viewDataList: MutableList<CameraConsecutiveImage> = mutableListOf()

    private val cameraTabs = mutableListOf<CameraTabData>()
    private var currentTabPosition = 0
    private var currentSlotIndex: Int = 0
    private var zoomGearController: ZoomGearController? = null
    private var startX = 0f
    private var isSwiping = false
    private val touchSlop: Int by lazy { ViewConfiguration.get(this).scaledTouchSlop }

    private fun initView() {
        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Back is routed through the cancel button so it gets the same unsaved-changes
                // check as tapping cancel.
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
            // With nothing modified the screen closes at once; otherwise the user must confirm
            // discarding before pictures are deleted.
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
        
        // \u5220\u9664
        delBtn.setOnSafeClickListener {
            showMaterialDialog()
        }
        
        viewPager = findViewById(R.id.image_prewview_viewpager)
        viewPager.addOnPageChangeListener(
            object : ViewPager.OnPageChangeListener {
                override fun onPageSelected(position: Int) {
                    selectPosition = position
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
                MotionEvent.ACTION_DOWN -> {
                    startX = event.x
                    isSwiping = false
                }
                MotionEvent.ACTION_MOVE -> {
                    val deltaX = startX - event.x
                    // startX is reset to 0 after each gesture, so if the down event was not seen,
                    // the first move becomes the start point.
                    if (startX == 0f) {
                        startX = event.x
                    }
                    // Movement within the system touch slop counts as a tap, not a swipe.
                    if (Math.abs(deltaX) > touchSlop) {
                        isSwiping = true
                    }
                }
                MotionEvent.ACTION_UP -> {
                    if (isSwiping) {
                        val deltaX = startX - event.x
                        // deltaX < 0 means the finger moved right, toward earlier photos. With one
                        // photo, position 0 is both first and last, and the direction picks the
                        // branch. With an empty list the second check compares against -1 and
                        // never matches.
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

    private fun initZoomControls() {
        zoomGearController = ZoomGearController(
            activity = this,
            overlayContainer = findViewById(R.id.zoom_gear_host),
            previewHost = viewFinder,
            controlsHost = tvSlotTitle,
            initialAllowFocalAdjust = readAllowFocalAdjust()
        ).also { controller ->
            controller.setOnWideCameraRequest { front ->
                requestWideCamera(front)
            }
        }
    }

    /**
     * Only the first entry's controlBean is read. A missing extra, empty array, missing key
     * (defaults to "0") or any parse error turns focal adjustment off.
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
     * An out-of-range slot index passes null to the check.
     */
    private fun isFocalAdjustAllowedForSlot(): Boolean {
        return ZoomGearController.isFocalAdjustAllowed(
            viewDataList.getOrNull(currentSlotIndex)?.allowfocaladjust
        )
    }

    /**
     * A null slotIndexes list counts as no photo. Each index must be valid in viewDataList, or the
     * lookup throws.
     */
    private fun hasTabPhoto(tabIndex: Int): Boolean {
        val tab = cameraTabs.getOrNull(tabIndex) ?: return false
        return tab.slotIndexes?.any { viewDataList[it].imageUriList.isNotEmpty() } == true
    }

    /**
     * Only group tabs not in free mode lay photos out per slot.
     */
    private fun tabUsesSlotGrid(tab: CameraTabData): Boolean {
        return tab.isGroup && !tab.freeMode
    }

    private fun currentTabUsesSlotGrid(): Boolean {
        return cameraTabs.getOrNull(currentTabPosition)?.let(::tabUsesSlotGrid) == true
    }

    /**
     * Moves to the nearest earlier tab that has a photo, skipping empty tabs. Nothing happens on
     * the first tab or when no earlier tab has one.
     */
    private fun onSwipeLeftAtStart() {
        if (currentTabPosition == 0) {
            return
        }
        for (nextIndex in currentTabPosition - 1 downTo 0) {
            if (!hasTabPhoto(nextIndex)) {
                continue
            }
            // Runs DELAY_TIME (200 ms) after the touch-up. tempFileList.size is read when the
            // block runs, after the tab is selected, not at swipe time.
            viewPager.postDelayed({
                tabLayout.getTabAt(nextIndex)?.select()
                viewPager.setCurrentItem(tempFileList.size - 1, false)
            }, DELAY_TIME)
            break
        }
    }

    /**
     * Moves to the nearest later tab that has a photo. Unlike the backward swipe, the page
     * position is left unchanged.
     */
    private fun onSwipeRightAtEnd() {
        val tabCount = cameraTabs.size
        // Also stops on the last tab. With no tabs the range below is empty, so nothing happens.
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
}
