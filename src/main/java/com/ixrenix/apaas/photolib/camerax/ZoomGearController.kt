/*
 * Inflates a vertical zoom gear bar into the given root and keeps it in step with a bound CameraX
 * camera. On onCameraBound, the zoom range is read once and turned into gear ratios and one row
 * per gear. Pinches on the preview, drags and taps on the bar all change currentGear and then go
 * through applyGear. applyGear either sets a digital zoom ratio on the bound camera or, for a
 * synthetic wide gear at index 0, asks the host through onWideCameraRequest to switch cameras. The
 * bar expands on touch and collapses on a main-thread timer, and almost every action is ignored
 * until gearEnabled and zoomRangeReady are both true.
 */
package com.ixrenix.apaas.photolib.camerax

import android.app.Activity
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.camera.core.Camera
import androidx.camera.core.ZoomState
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.ixrenix.apaas.widget.R

/**
 * 竖向齿轮收起时只显示当前倍率，展开后为最小倍率～最大倍率滚轮。
 * 宽角（0.6×）使用超广角 CameraX；1× 及以上使用主摄数码变焦。
 *
 * - 关闭时：固定 1×，隐藏齿轮
 * - 开启时：显示齿轮（可按配置默认展开）
 */
class ZoomGearController(
    private val activity: Activity,
    root: ViewGroup,
    private val previewView: View?,
    /** 宽角提示的定位锚点；为 null 时不显示提示 */
    private val wideAngleAnchor: View? = null,
    private val isSmart: Boolean = false,
    focalAdjustEnabled: Boolean = false
) : DefaultLifecycleObserver {

    /** false 时固定 1×，不显示齿轮 */
    private var gearEnabled: Boolean = focalAdjustEnabled

    /**
     * The root passed to the constructor; its visibility depends only on gearEnabled and visible,
     * not on whether gears exist.
     */
    private var gearHostRoot: ViewGroup? = null
    private var zoomControlLayout: View? = null
    private var zoomGearScroll: ScrollView? = null
    private var zoomGearList: LinearLayout? = null
    private var tvGearCollapsed: TextView? = null
    private var tvWideAngleTip: TextView? = null

    /**
     * Sorted, distinct zoom ratios, built in buildGearRatios; lateinit, so readers check
     * isInitialized or zoomRangeReady first.
     */
    private lateinit var gearRatios: FloatArray
    /**
     * Index into gearRatios of the selected gear; also the target row of the wheel.
     */
    private var currentGear = 0
    /**
     * Row height in pixels; also the scroll step, so scrollY = index * gearRowHeight puts that row
     * in the middle of the padded viewport.
     */
    private var gearRowHeight = 0

    /**
     * True only when at least two ratios exist; with one ratio the bar stays hidden.
     */
    private var gearsAvailable = false
    private var gearCollapseRunnable: Runnable? = null
    private val gearCollapseHandler = Handler(Looper.getMainLooper())
    private val touchSlop by lazy {
        ViewConfiguration.get(activity).scaledTouchSlop
    }

    /**
     * Wheel drag state: the start Y and base scroll of the current touch, whether it passed the
     * touch slop, and whether this touch opened the bar.
     */
    private var isGearExpanded = false
    private var wheelDragStartY = 0f
    private var wheelDragBaseScroll = 0
    private var wheelDragMoved = false
    private var wheelJustExpanded = false
    /**
     * Set by updateConfig; consumed on the next zoom-range read to open the bar once.
     */
    private var pendingInitialExpand = false
    /** 超广角直开相机是否已在预览 */
    @Volatile
    var ultraWideDirectActive = false
    /** 超广角相机 ID */
    var ultraWideCameraId: String? = null
    private var isWideCameraBound = false
    /**
     * True when 0.6× was inserted for the ultra-wide camera instead of coming from the main
     * camera's own minimum zoom.
     */
    private var syntheticWideGear = false

    private var scaleGestureDetector: ScaleGestureDetector? = null
    private var pinchBaseSpan = 0f
    private var visible = false

    /** 主摄 ZoomState 范围，用于生成齿轮刻度 */
    private var minZoomRatio = 1f
    private var maxZoomRatio = 1f
    private var zoomRangeReady = false
    /**
     * Last applied ratio; when ratios are rebuilt after rebinding, nearestGear(appliedRatio)
     * restores the same gear.
     */
    private var appliedRatio = 1f

    private var boundCamera: Camera? = null

    /** true：切换至超广角；false：切换回主摄并恢复数码变焦 */
    var onWideCameraRequest: ((Boolean) -> Unit)? = null

    /**
     * visible starts true, but the bar stays hidden until gearsAvailable is set by a zoom-range
     * read.
     */
    init {
        visible = true
        inflateInto(root)
        (activity as? LifecycleOwner)?.lifecycle?.addObserver(this)
    }

    /** 参数变更时更新；开启且 expandByDefault 时下次绑定后默认展开 */
    fun updateConfig(enabled: Boolean, expandByDefault: Boolean = false) {
        // Disabling clears any pending expand, stops the collapse timer, returns to 1× and leaves
        // the ultra-wide camera if it is in use.
        gearEnabled = enabled
        if (expandByDefault) pendingInitialExpand = true
        if (!enabled) {
            pendingInitialExpand = false
            cancelGearCollapse()
            resetTo1x()
            exitWideIfActive()
        }
        applyVisibility()
    }

    /**
     * 绑定预览相机。宽角模式时 [camera] 可为 null（超广角走直开相机，仅需保留状态）。
     * @param isWideCamera 当前是否为超广角直开相机
     */
    fun onCameraBound(camera: Camera?, isWideCamera: Boolean = false) {
        boundCamera = camera
        // Counts as a wide binding only when an ultra-wide camera id is known.
        isWideCameraBound = isWideCamera && !ultraWideCameraId.isNullOrEmpty()
        if (!gearEnabled) {
            pendingInitialExpand = false
            // If the wide camera was active, the host is asked to switch back, and no zoom is
            // forced on the current binding.
            if (exitWideIfActive()) return
            forceZoomTo1x()
            return
        }
        // A null camera, as in wide mode, keeps the state but reads no zoom range.
        if (camera == null) return
        observeZoomState(camera)
    }

    fun setVisible(visible: Boolean) {
        this.visible = visible
        if (!visible) cancelGearCollapse()
        applyVisibility()
    }

    private fun applyVisibility() {
        // The host root follows enabled and visible, while the bar itself also needs gears to
        // exist.
        val show = gearEnabled && visible && gearsAvailable
        gearHostRoot?.visibility = if (gearEnabled && visible) View.VISIBLE else View.GONE
        zoomControlLayout?.visibility = if (show) View.VISIBLE else View.GONE
        if (!show) {
            tvWideAngleTip?.visibility = View.GONE
            return
        }
        zoomGearScroll?.visibility = if (isGearExpanded) View.VISIBLE else View.GONE
        tvGearCollapsed?.visibility = if (isGearExpanded) View.GONE else View.VISIBLE
        updateGearUI()
    }

    /** 退出超广角直开相机，回主摄 1× */
    private fun exitWideIfActive(): Boolean {
        // Without a callback there is no way to switch cameras, so this reports false.
        if (onWideCameraRequest == null) return false
        if (ultraWideDirectActive || isWideCameraBound) {
            onWideCameraRequest?.invoke(false)
            return true
        }
        return false
    }

    private fun resetTo1x() {
        appliedRatio = 1f
        // With ratios [0.6, 1, 2, …], nearestGear(1f) gives index 1; before any ratios exist the
        // index falls back to 0.
        currentGear = if (::gearRatios.isInitialized) nearestGear(1f) else 0
        forceZoomTo1x()
    }

    private fun forceZoomTo1x() {
        // The empty listener ignores the result of the zoom call.
        boundCamera?.cameraControl?.setZoomRatio(1f)
            ?.addListener({ }, ContextCompat.getMainExecutor(activity))
    }

    override fun onDestroy(owner: LifecycleOwner) {
        cancelGearCollapse()
        zoomControlLayout?.setOnTouchListener(null)
        previewView?.setOnTouchListener(null)
        zoomGearScroll?.setOnScrollChangeListener(null)
        boundCamera = null
    }

    private fun inflateInto(root: ViewGroup) {
        val container = GearTouchHost(activity).apply {
            isClickable = true
            isFocusable = true
        }
        // The layout is inflated straight into the container, and the container fills the root's
        // width.
        LayoutInflater.from(activity).inflate(R.layout.view_zoom_gear_bar, container, true)
        zoomControlLayout = container
        gearHostRoot = root
        root.addView(
            container,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        setupViews()
    }

    private fun setupViews() {
        zoomGearScroll = zoomControlLayout?.findViewById(R.id.zoom_gear_scroll)
        zoomGearList = zoomControlLayout?.findViewById(R.id.zoom_gear_list)
        tvGearCollapsed = zoomControlLayout?.findViewById(R.id.tv_gear_collapsed)
        createWideAngleTip()

        // The ScrollView is only moved by code from onGearBarTouch and the scroll helpers; its
        // scroll listener turns those positions into gear changes.
        zoomGearScroll?.isEnabled = false
        zoomGearScroll?.setOnScrollChangeListener { _, _, _, _, _ ->
            onWheelScrolled()
        }

        scaleGestureDetector = ScaleGestureDetector(activity, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
            override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
                pinchBaseSpan = detector.currentSpan
                cancelGearCollapse()
                return true
            }

            override fun onScale(detector: ScaleGestureDetector): Boolean {
                if (!gearEnabled || !zoomRangeReady) return true
                // Example: base span 200 px and current span 230 px give a factor of 1.15, which
                // moves up one gear. The base is then reset, so each further step needs another
                // 15% change.
                val factor = detector.currentSpan / pinchBaseSpan
                val step = 1
                when {
                    factor >= 1.15f -> {
                        setGear(currentGear + step)
                        syncWheelToGear()
                        pinchBaseSpan = detector.currentSpan
                    }
                    factor <= 0.85f -> {
                        setGear(currentGear - step)
                        syncWheelToGear()
                        pinchBaseSpan = detector.currentSpan
                    }
                }
                return true
            }

            override fun onScaleEnd(detector: ScaleGestureDetector) {
                scheduleGearCollapse()
            }
        })

        // While enabled, every preview touch is consumed after going to the pinch detector.
        previewView?.setOnTouchListener { _, event ->
            if (gearEnabled) {
                scaleGestureDetector?.onTouchEvent(event)
                true
            } else false
        }

        zoomControlLayout?.setOnTouchListener { _, event ->
            onGearBarTouch(event)
        }

        applyVisibility()
    }

    private fun createWideAngleTip() {
        val anchor = wideAngleAnchor ?: return
        // The tip is constrained to the anchor's id, so it is only added when the anchor sits in a
        // ConstraintLayout and has an id.
        val parent = anchor.parent as? ConstraintLayout ?: return
        if (anchor.id == View.NO_ID) return

        tvWideAngleTip = TextView(activity).apply {
            background = ContextCompat.getDrawable(activity, R.drawable.shape_slot_title_bg)
            setTextColor(Color.WHITE)
            textSize = 12f
            setPadding(dip(12), dip(6), dip(12), dip(6))
            text = context.getString(R.string.zoom_gear_wide_angle_tip)
            visibility = View.GONE
        }

        val lp = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            startToStart = anchor.id
            topToBottom = anchor.id
            if (isSmart) marginStart = dip(12)
            topMargin = dip(8)
        }
        parent.addView(tvWideAngleTip, lp)
    }

    /**
     * Truncates: 12 dp at density 2.75 gives 33 px.
     */
    private fun dip(value: Int): Int =
        (value * activity.resources.displayMetrics.density).toInt()

    private fun observeZoomState(camera: Camera) {
        camera.cameraInfo.zoomState.observe(activity as androidx.lifecycle.LifecycleOwner, object : Observer<ZoomState> {
            override fun onChanged(zoom: ZoomState) {
                minZoomRatio = zoom.minZoomRatio
                // The top gear is capped at 10× even if the camera allows more.
                maxZoomRatio = zoom.maxZoomRatio.coerceAtMost(10f)
                // The observer removes itself after the first value, so the range is read once per
                // bind.
                camera.cameraInfo.zoomState.removeObserver(this)

                // buildGearRatios must run before gearsAvailable and nearestGear read gearRatios.
                buildGearRatios()
                gearsAvailable = gearRatios.size > 1
                if (!gearsAvailable) {
                    applyVisibility()
                    return
                }

                zoomRangeReady = true
                // Example: 34 dp at density 3 gives 102 px rows.
                gearRowHeight = (GEAR_ROW_DP * (activity as ContextThemeWrapper).resources.displayMetrics.density).toInt()
                currentGear = nearestGear(appliedRatio)
                buildGearViews()
                applyGear(animate = false)

                // A pending expand opens the wheel once and starts the collapse timer. An already
                // open wheel is only scrolled back to the restored gear.
                if (pendingInitialExpand) {
                    pendingInitialExpand = false
                    expandGearBar()
                    scheduleGearCollapse()
                } else if (isGearExpanded) {
                    positionWheelToCurrentGear()
                }
                applyVisibility()
            }
        })
    }

    /**
     * 主摄最小倍率低于 1× 时以其为首档；否则有超广角时插入 0.6× 宽角档。
     */
    private fun buildGearRatios() {
        // Example: min 1, max 8, ultra-wide id known gives [0.6, 1, 2, 3, 4, 5, 6, 7, 8]. Min 1,
        // max 1 and no id gives [1], which leaves the bar hidden.
        val list = ArrayList<Float>()
        syntheticWideGear = false
        when {
            // A main-camera minimum below 0.99 is used as the first gear, and no synthetic wide
            // gear is added.
            minZoomRatio < 0.99f -> list.add(minZoomRatio)
            !ultraWideCameraId.isNullOrEmpty() -> {
                list.add(WIDE_GEAR_RATIO)
                syntheticWideGear = true
            }
        }
        list.add(1f)
        for (v in listOf(2f, 3f, 4f, 5f, 6f, 7f, 8f, 9f, 10f)) {
            // The 0.01 margins keep out whole steps that equal 1× or the maximum, so max 3 yields
            // 2 here and 3 from the line below.
            if (v > 1.01f && v < maxZoomRatio - 0.01f) list.add(v)
        }
        if (maxZoomRatio > 1.01f) list.add(maxZoomRatio)
        // distinct and sorted guard against duplicates and keep index 0 as the widest gear.
        gearRatios = list.distinct().sorted().toFloatArray()
    }

    private fun buildGearViews() {
        val list = zoomGearList ?: return
        val viewportPx = (GEAR_VIEWPORT_DP * activity.resources.displayMetrics.density).toInt()
        // Top and bottom padding of half the viewport minus half a row let the first and last rows
        // reach the centre. Example: 160 dp at density 3 is 480 px, so the padding is 240 − 51 =
        // 189 px.
        val pad = (viewportPx / 2 - gearRowHeight / 2).coerceAtLeast(0)
        list.setPadding(0, pad, 0, pad)
        list.removeAllViews()
        for (i in gearRatios.indices) {
            val ratio = gearRatios[i]
            val label = formatGearLabel(ratio)
            val row = TextView(activity).apply {
                gravity = Gravity.CENTER
                text = label
                setTextColor(if (i == currentGear) 0xFFFFFFFF.toInt() else 0x99FFFFFF.toInt())
                textSize = 13f
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    gearRowHeight
                )
                isClickable = true
                contentDescription = label
                // A row's index is its child position, which updateGearUI and the tap handling in
                // onGearBarTouch rely on.
                tag = "zoom_gear_$i"
                setOnClickListener { selectGearByClick(i) }
            }
            list.addView(row)
        }
        updateGearUI()
    }

    private fun formatGearLabel(ratio: Float): String =
        if (ratio < 0.99f || kotlin.math.abs(ratio - Math.round(ratio)) > 0.01f) String.format("%.1f×", ratio)
        else String.format("%.0f×", ratio)

    private fun nearestGear(ratio: Float): Int {
        if (!::gearRatios.isInitialized || gearRatios.isEmpty()) return 0
        var best = 0
        var diff = Float.MAX_VALUE
        for (i in gearRatios.indices) {
            val d = kotlin.math.abs(gearRatios[i] - ratio)
            // The strict comparison lets the lower index win a tie.
            if (d < diff) {
                diff = d
                best = i
            }
        }
        return best
    }

    private fun setGear(index: Int) {
        if (!gearEnabled || !zoomRangeReady) return
        // Out-of-range steps from a pinch at either end are clamped, and re-selecting the same
        // gear does nothing.
        val next = index.coerceIn(0, gearRatios.size - 1)
        if (next == currentGear) return
        currentGear = next
        applyGear()
    }

    private fun selectGearByClick(index: Int) {
        // The ratios must exist before clamping, so clicks on rows left from an earlier build are
        // dropped until ready.
        if (!gearEnabled || !zoomRangeReady || !::gearRatios.isInitialized || gearRatios.isEmpty()) return
        val next = index.coerceIn(0, gearRatios.size - 1)
        // The collapse timer is stopped during the change and restarted afterwards, so the bar
        // stays open for the full delay after a tap.
        cancelGearCollapse()
        setGear(next)
        syncWheelToGear()
        scheduleGearCollapse()
    }

    private fun applyGear(animate: Boolean = true) {
        if (!gearEnabled || !zoomRangeReady) return
        appliedRatio = gearRatios[currentGear]
        val ratio = appliedRatio

        // The wide gear only asks for the ultra-wide camera when it is not already bound; no zoom
        // ratio is set on the main camera.
        if (isSyntheticWideGear(currentGear)) {
            if (!isWideCameraBound) {
                onWideCameraRequest?.invoke(true)
            }
            updateGearUI()
            return
        }

        // Leaving the wide gear only asks for the main camera. appliedRatio keeps the chosen
        // ratio, so a later onCameraBound maps it back to a gear and applies it through
        // observeZoomState.
        if (isWideCameraBound || ultraWideDirectActive) {
            onWideCameraRequest?.invoke(false)
            updateGearUI()
            return
        }

        boundCamera?.cameraControl?.setZoomRatio(ratio)
            ?.addListener({ }, ContextCompat.getMainExecutor(activity))
        updateGearUI()
    }

    /**
     * True only for index 0 when that gear was added synthetically, a switch callback exists and
     * its ratio is below 0.99.
     */
    private fun isSyntheticWideGear(index: Int): Boolean =
        syntheticWideGear && onWideCameraRequest != null && index == 0 && ::gearRatios.isInitialized &&
            gearRatios.isNotEmpty() && gearRatios[0] < 0.99f

    fun isWideGearSelected(): Boolean = isSyntheticWideGear(currentGear)

    private fun updateGearUI() {
        if (!gearEnabled || !zoomRangeReady) {
            tvWideAngleTip?.visibility = View.GONE
            return
        }
        val list = zoomGearList ?: return
        // Rows are matched to gears by child index; the selected row is drawn white at 15 sp, the
        // others translucent at 13 sp.
        for (i in gearRatios.indices) {
            val row = list.getChildAt(i) as? TextView ?: continue
            val active = i == currentGear
            row.setTextColor(if (active) 0xFFFFFFFF.toInt() else 0x99FFFFFF.toInt())
            row.textSize = if (active) 15f else 13f
        }
        tvGearCollapsed?.text = formatGearLabel(gearRatios[currentGear])
        // The tip shows whenever the first gear below 0.99 is selected, whether it is synthetic or
        // the main camera's own minimum.
        val showWideAngleTip = gearRatios.isNotEmpty() && currentGear == 0 && gearRatios[0] < 0.99f
        tvWideAngleTip?.visibility = if (showWideAngleTip) View.VISIBLE else View.GONE
    }

    private fun centeredIndex(): Int {
        val scroll = zoomGearScroll ?: return currentGear
        if (gearRowHeight <= 0) return currentGear
        // Example: scrollY 250 with 102 px rows gives 2.45, which rounds to gear 2.
        return Math.round(scroll.scrollY.toFloat() / gearRowHeight)
            .coerceIn(0, gearRatios.size - 1)
    }

    private fun onWheelScrolled() {
        // Only user drags change the gear here, so programmatic scrolls from syncWheelToGear and
        // positionWheelToCurrentGear don't cause a second applyGear.
        if (!gearEnabled || !zoomRangeReady || !isGearExpanded || !wheelDragMoved) return
        val nearest = centeredIndex()
        if (nearest != currentGear) {
            currentGear = nearest
            applyGear()
            updateGearUI()
        }
    }

    private fun syncWheelToGear() {
        if (!gearEnabled || !isGearExpanded) return
        zoomGearScroll?.smoothScrollTo(0, currentGear * gearRowHeight)
    }

    private fun expandGearBar() {
        // Needs the ratios and at least two gears; otherwise the bar stays collapsed.
        if (!gearEnabled || !zoomRangeReady || gearRatios.size <= 1) return
        isGearExpanded = true
        cancelGearCollapse()
        zoomGearScroll?.visibility = View.VISIBLE
        tvGearCollapsed?.visibility = View.GONE
        positionWheelToCurrentGear()
        updateGearUI()
    }

    private fun positionWheelToCurrentGear() {
        val scroll = zoomGearScroll ?: return
        val list = zoomGearList
        // The scroll is set at once only when the list holds one row per gear, is roughly its full
        // height and has been laid out. Otherwise a one-shot layout listener applies it after the
        // next layout.
        val apply = { scroll.scrollTo(0, currentGear * gearRowHeight) }
        val expectedHeight =
            (list?.paddingTop ?: 0) + (list?.paddingBottom ?: 0) +
                gearRatios.size * gearRowHeight
        if (list != null &&
            list.childCount == gearRatios.size &&
            list.height >= expectedHeight - gearRowHeight &&
            ViewCompat.isLaidOut(scroll) &&
            !scroll.isLayoutRequested
        ) {
            apply()
        } else {
            scroll.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View?,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    scroll.removeOnLayoutChangeListener(this)
                    apply()
                }
            })
        }
    }

    private fun collapseGearBar() {
        // Returns early when already collapsed with the wheel hidden.
        if (!gearEnabled || !zoomRangeReady || gearRatios.size <= 1 || (!isGearExpanded && zoomGearScroll?.visibility == View.GONE)) {
            return
        }
        isGearExpanded = false
        updateGearUI()
        zoomGearScroll?.visibility = View.GONE
        tvGearCollapsed?.visibility = View.VISIBLE
    }

    private fun scheduleGearCollapse() {
        if (!gearEnabled) return
        if (gearCollapseRunnable == null) {
            gearCollapseRunnable = Runnable { collapseGearBar() }
        }
        // Removing before posting restarts the full delay instead of queuing a second collapse.
        gearCollapseHandler.removeCallbacks(gearCollapseRunnable!!)
        gearCollapseHandler.postDelayed(gearCollapseRunnable!!, GEAR_COLLAPSE_DELAY)
    }

    private fun cancelGearCollapse() {
        gearCollapseRunnable?.let { gearCollapseHandler.removeCallbacks(it) }
    }

    private fun onGearBarTouch(event: MotionEvent): Boolean {
        if (!gearEnabled || !zoomRangeReady) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                cancelGearCollapse()
                wheelDragStartY = event.y
                wheelDragBaseScroll = zoomGearScroll?.scrollY ?: 0
                wheelDragMoved = false
                // The touch that opens the bar is marked so that lifting the finger does not also
                // count as a tap on a row.
                wheelJustExpanded = !isGearExpanded
                if (!isGearExpanded) expandGearBar()
            }
            MotionEvent.ACTION_MOVE -> {
                if (!isGearExpanded) return true
                // Moving the finger up gives a positive delta, which scrolls down toward higher
                // gears.
                val delta = (wheelDragStartY - event.y).toInt()
                if (!wheelDragMoved && kotlin.math.abs(delta) > touchSlop) {
                    wheelDragMoved = true
                }
                if (wheelDragMoved) {
                    // The scroll stops at the last row; with one gear or less the limit is 0.
                    val maxScroll = ((gearRatios.size - 1) * gearRowHeight).coerceAtLeast(0)
                    zoomGearScroll?.scrollTo(0, (wheelDragBaseScroll + delta).coerceIn(0, maxScroll))
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // The bar can still be closed here when expandGearBar refused to open it.
                if (!isGearExpanded) {
                    scheduleGearCollapse()
                } else {
                    if (wheelDragMoved) {
                        // After a drag, the wheel snaps to the row nearest the centre.
                        val nearest = centeredIndex()
                        zoomGearScroll?.smoothScrollTo(0, nearest * gearRowHeight)
                    } else if (!wheelJustExpanded) {
                        val wheel = zoomGearScroll
                        if (wheel != null && gearRowHeight > 0) {
                            val density = activity.resources.displayMetrics.density
                            val pad =
                                (GEAR_VIEWPORT_DP * density / 2f - gearRowHeight / 2f).coerceAtLeast(0f)
                            // Maps the touch Y to a row by adding the scroll offset and removing
                            // the top padding. Example: scrollY 204, y 300, pad 189 gives (204 +
                            // 300 − 189) / 102 = 3.08, which is row 3.
                            val tappedIndex = ((wheel.scrollY + event.y - pad) / gearRowHeight).toInt()
                                .coerceIn(0, gearRatios.size - 1)
                            // The click goes through the row's listener to selectGearByClick.
                            zoomGearList?.getChildAt(tappedIndex)?.performClick()
                        }
                    }
                    scheduleGearCollapse()
                }
                // Drag flags are reset on every up or cancel, so the next ACTION_DOWN starts
                // clean.
                wheelDragMoved = false
                wheelJustExpanded = false
            }
        }
        // Once ready, the bar consumes every event, including ones it ignores.
        return true
    }

    companion object {
        /**
         * Row height and viewport height in dp, and the collapse delay in milliseconds.
         */
        private const val GEAR_ROW_DP = 34
        private const val GEAR_VIEWPORT_DP = 160
        private const val GEAR_COLLAPSE_DELAY = 2000L
        /** 合成宽角档相对 1× 的比例 */
        private const val WIDE_GEAR_RATIO = 0.6f

        /**
         * Only the exact string "1" enables the gear; null or any other value does not.
         */
        fun isFocalAdjustAllowed(value: String?): Boolean = value == "1"
    }
}
