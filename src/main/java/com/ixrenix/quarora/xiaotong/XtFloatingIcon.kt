/*
 * Shows a draggable circular button with a brand-colored glow inside a host ViewGroup, and keeps
 * its position, docked flag and edge side in SharedPreferences between sessions. showIcon builds
 * the view and places it from saved or screen-based coordinates, then posts onHostLayoutReady to
 * correct the position once the host has real dimensions. The touch listener tracks a gesture
 * through initialX/initialY and the dragging flags; on release it settles, docks or persists, and
 * a tap resets the icon before calling onClick. Positions are saved in "fab" coordinates and
 * converted to and from the container's outer margins through SmartAgentFabMath with glowPadPx.
 */
package com.ixrenix.quarora.xiaotong

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RadialGradient
import android.graphics.Rect
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.view.animation.PathInterpolator
import android.widget.FrameLayout
import android.widget.ImageView

import com.ixrenix.apaas.widget.manager.IconDataManager
import com.ixrenix.apaas.widget.util.WidgetUtil

/**
 * 小通智慧悬浮球。
 *
 *  - 把 FAB 加入宿主 [ViewGroup]，位置持久化到 [spName] 对应的 SP。
 *  - 外观：品牌色实心圆 + 辉光；[edgeSnapEnabled] 开启后支持吸边收起。
 *  - 交互：拖动 / 点击（复位到默认位置后触发 [onClick]）。
 *  - [setPanelHidden] 用于面板展开/收起时隐藏或回显图标。
 */
class XtFloatingIcon(
    private val spName: String = SP_NAME_AGENT,
    private val edgeSnapEnabled: Boolean = false,
    private val brandColor: Int = BRAND_COLOR,
) {

    // ─── 常量 ────────────────────────────────────────────────────────────────────

    companion object {
        /**
         * Constructor default for spName. It differs from LEGACY_SP_NAME, which resetPosition uses
         * by default.
         */
        const val SP_NAME_AGENT = "SmartAgentIconPosition"
        private const val TAG = "XtFloatingIcon"
        private const val LEGACY_SP_NAME = "AiIconPosition" // resetPosition 的默认 SP 名

        /**
         * These keys hold the fab-coordinate x and y (converted from margins by outerMarginToFab),
         * the docked boolean and the EdgeSide.spValue string.
         */
        private const val KEY_X = "x"
        private const val KEY_Y = "y"
        private const val KEY_DOCKED = "docked"
        private const val KEY_EDGE_SIDE = "edgeSide"

        /**
         * All *_DP sizes are converted to pixels at the point of use through WidgetUtil.dpToPixel.
         */
        private const val ICON_SIZE_DP = 52
        private const val ICON_INNER_DP = 24
        private const val VERTICAL_MIN_GAP_DP = 12
        private const val EDGE_GAP_DP = 16
        /**
         * The same tuck distance goes to shouldSnap, foldTuckIntoMargin and tuckTranslationX, so
         * the snap decision, the tucked offset and the undock correction all use one value.
         */
        private const val TUCK_DP = 46
        private const val ELEVATION_DP = 2
        private const val ELEVATION_DRAG_DP = 4

        private const val BRAND_COLOR = 0xFF3B7DFF.toInt()   // 默认品牌蓝
        /**
         * Alpha values in the 0..255 range. BrandGlowDrawable.argb places them in the top byte of
         * the glow color.
         */
        private const val GLOW_ALPHA = 89
        private const val GLOW_DRAG_ALPHA = 128
        private const val GLOW_EXTRA_DP = 14
        private const val GLOW_DRAG_EXTRA_DP = 20
        private const val GLOW_OFFSET_DP = 6
        private const val GLOW_DRAG_OFFSET_DP = 10
        private const val GLOW_MID_STOP = 0.5f
        private const val GLOW_MID_ALPHA_RATIO = 0.3f
        /**
         * Padding on each side of the circle: 52 + 2 × 30 = 112 dp container. That holds the
         * normal glow diameter 2 × (26 + 14) = 80 dp and the drag glow diameter 2 × (26 + 20) = 92
         * dp, so onBoundsChange keeps a shader for both.
         */
        private const val GLOW_CANVAS_PAD_DP = 30

        /**
         * Docked alpha is applied by dockAndPersist and applyDockedVisuals, and setPanelHidden
         * restores it when the panel is shown again while docked.
         */
        private const val DOCKED_ALPHA = 0.5f
        private const val SNAP_DURATION_MS = 280L
        private const val RESTORE_DURATION_MS = 200L
        private const val HIDE_DURATION_MS = 200L
        private const val HIDDEN_SCALE = 0.6f
        private const val DOCKED_ALPHA_DURATION_MS = 200L

        private val SNAP_INTERPOLATOR = PathInterpolator(0.2f, 0.7f, 0.2f, 1f)
        private val EASE_INTERPOLATOR = DecelerateInterpolator()

        /**
         * Measured in raw pixels, not dp, and passed to SmartAgentFabMath.isDrag.
         */
        private const val DRAG_THRESHOLD_PX = 5

        /** 清除指定 SP 中保存的位置与吸边状态。 */
        fun resetPosition(context: Context, spName: String = LEGACY_SP_NAME) {
            // Callers of the default-constructed icon must pass SP_NAME_AGENT here, because the
            // default clears LEGACY_SP_NAME. The edit is written asynchronously with apply().
            context.getSharedPreferences(spName, Context.MODE_PRIVATE)
                .edit()
                .remove(KEY_X)
                .remove(KEY_Y)
                .remove(KEY_DOCKED)
                .remove(KEY_EDGE_SIDE)
                .apply()
        }
    }

    // ─── 状态 ────────────────────────────────────────────────────────────────────

    private var floatingButton: View? = null
    private var circleView: View? = null
    private var docked = false
    private var panelHidden = false
    /**
     * A negative value means no bottom offset was given. Default Y then falls back to host or
     * screen height minus the fab size minus 66 dp.
     */
    private var bottomOffsetPx: Int = -1
    /**
     * RIGHT is used when the stored string is absent. resetToDefault also sets it back to RIGHT.
     */
    private var edgeSide: SmartAgentFabMath.EdgeSide = SmartAgentFabMath.EdgeSide.RIGHT

    // 外层 padding，容纳辉光四周 + 离屏露出区（避免吸边后辉光被裁切）
    private var glowPadPx = 0
    // 圆形按钮边长（px）
    private var fabSizePx = 0
    /**
     * Both glows are built once per buildFabView. setDragVisuals swaps them in as the container
     * background instead of recreating them.
     */
    private var glowNormalDrawable: Drawable? = null
    private var glowDragDrawable: Drawable? = null

    // 是否"SP 里存的是用户真实拖动位置"，false 则宿主布局就绪后按默认位置初始化
    private var restoredFromSp = false

    /**
     * Becomes true only after the move passes the drag threshold, and is cleared only on ACTION_UP
     * or ACTION_CANCEL.
     */
    private var dragging = false
    /**
     * Captures whether the gesture began while docked. A docked tap then re-tucks instead of
     * resetting and calling onClick.
     */
    private var wasDockedOnDown = false
    /**
     * Starting position in fab coordinates (margin minus the glow pad conversion), not raw
     * margins. updateButtonPosition adds the touch delta to it.
     */
    private var initialX = 0
    private var initialY = 0
    private var initialTouchX = 0f
    private var initialTouchY = 0f

    /**
     * Invoked on a tap only after resetToDefault has moved the icon back. A null handler only
     * logs.
     */
    var onClick: (() -> Unit)? = null

    // ─── 初始化 ──────────────────────────────────────────────────────────────────

    fun showIcon(rootView: ViewGroup, bottomOffsetPx: Int = -1) {
        // Detaches any earlier container first, so repeated showIcon calls leave a single icon in
        // the host.
        removeFloatingButton()
        this.bottomOffsetPx = bottomOffsetPx

        val context = rootView.context

        fabSizePx = WidgetUtil.dpToPixel(context, ICON_SIZE_DP)
        glowPadPx = WidgetUtil.dpToPixel(context, GLOW_CANVAS_PAD_DP)
        // Example: with ICON_SIZE_DP 52 and GLOW_CANVAS_PAD_DP 30, the square container is 112 dp
        // on each side.
        val containerSizePx = fabSizePx + glowPadPx * 2

        val sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE)
        // A saved docked flag is ignored when edge snapping is off, so a non-snapping instance
        // never starts tucked.
        docked = edgeSnapEnabled && sp.getBoolean(KEY_DOCKED, false)
        edgeSide = SmartAgentFabMath.EdgeSide.fromSp(sp.getString(KEY_EDGE_SIDE, null))
        // Either key being present counts as a saved position. Otherwise onHostLayoutReady
        // replaces the screen-based guess with the host-based default.
        restoredFromSp = sp.contains(KEY_X) || sp.contains(KEY_Y)

        // 容器尺寸 = 大圆尺寸 + 两侧辉光留白
        val params = FrameLayout.LayoutParams(containerSizePx, containerSizePx).apply {
            gravity = Gravity.TOP or Gravity.START
            // 初始位置先用默认或以前记忆的（在 onHostLayoutReady 之前宿主宽度为 0）
            leftMargin = SmartAgentFabMath.fabToOuterMargin(readSavedX(context, fabSizePx), glowPadPx)
            // readSavedX/readSavedY fall back to screen-size defaults, because the host has no
            // measured size yet at this point.
            topMargin = SmartAgentFabMath.fabToOuterMargin(readSavedY(context, fabSizePx), glowPadPx)
        }

        // The reference is stored before the listener and addView, so the posted callback and the
        // listener can read floatingButton.
        val container = buildFabView(context)
        floatingButton = container
        setupButtonBehavior(container)
        rootView.addView(container, params)

        // 宿主在下一帧 measure 后才有有效 width/height，post 里再按真实尺寸校正默认位置/夹紧。
        floatingButton?.post {
            // If destroy cleared floatingButton before this frame ran, the callback does nothing.
            val button = floatingButton ?: return@post
            onHostLayoutReady(button)
        }
    }

    private fun buildFabView(context: Context): View {
        // The container is not clickable. Touches are handled entirely by the OnTouchListener from
        // setupButtonBehavior.
        val container = FrameLayout(context).apply { isClickable = false }

        // 双层辉光：normal 是默认 shadow，drag 是按下拖动时的强版
        val normalDrawable = BrandGlowDrawable(
            glowColor = brandColor,
            startAlpha = GLOW_ALPHA,
            offsetYPx = WidgetUtil.dpToPixel(context, GLOW_OFFSET_DP),
            radiusPx = WidgetUtil.dpToPixel(context, ICON_SIZE_DP / 2 + GLOW_EXTRA_DP),
        )
        // Stronger alpha, larger radius and larger downward offset than the normal glow. It is
        // shown only while dragging.
        val dragDrawable = BrandGlowDrawable(
            glowColor = brandColor,
            startAlpha = GLOW_DRAG_ALPHA,
            offsetYPx = WidgetUtil.dpToPixel(context, GLOW_DRAG_OFFSET_DP),
            radiusPx = WidgetUtil.dpToPixel(context, ICON_SIZE_DP / 2 + GLOW_DRAG_EXTRA_DP),
        )
        // The container starts with the normal glow. setDragVisuals switches between the two.
        container.background = normalDrawable

        // 品牌色圆 + agent 图标
        val circle = FrameLayout(context).apply {
            background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(brandColor)
            }
            elevation = WidgetUtil.dpToPixel(context, ELEVATION_DP).toFloat()
            isClickable = false
            // The accessibility label sits on the inner circle, not on the touch-handling
            // container.
            contentDescription = "智慧瞳瞳"
        }
        val innerSizePx = WidgetUtil.dpToPixel(context, ICON_INNER_DP)
        // The circle is centered in the container, so the glow pad surrounds it equally on every
        // side.
        container.addView(
            circle,
            FrameLayout.LayoutParams(fabSizePx, fabSizePx, Gravity.CENTER),
        )

        val iconView = ImageView(context).apply {
            scaleType = ImageView.ScaleType.FIT_CENTER
            // The icon is requested from IconDataManager under the key "spark", tinted white and
            // sized ICON_INNER_DP.
            setImageBitmap(IconDataManager.getIcon(context, "spark", Color.WHITE, ICON_INNER_DP))
        }
        circle.addView(
            iconView,
            FrameLayout.LayoutParams(innerSizePx, innerSizePx, Gravity.CENTER),
        )

        // Kept so setDragVisuals can change the elevation and background later.
        circleView = circle
        glowNormalDrawable = normalDrawable
        glowDragDrawable = dragDrawable
        return container
    }

    /** 宿主尺寸就绪：把默认位置/夹紧/吸边态应用到布局。 */
    private fun onHostLayoutReady(container: View) {
        // Does nothing if the container has been detached before the posted callback runs.
        val host = container.parent as? ViewGroup ?: return
        // If the host or container is still unmeasured, the margins set in showIcon stay
        // unchanged.
        if (host.width <= 0 || host.height <= 0 || container.width <= 0) return

        val lp = container.layoutParams as FrameLayout.LayoutParams
        if (!restoredFromSp) {
            // 首次按默认位置初始化
            lp.leftMargin = SmartAgentFabMath.fabToOuterMargin(defaultLeftX(container), glowPadPx)
            lp.topMargin = SmartAgentFabMath.fabToOuterMargin(defaultTopY(container), glowPadPx)
        } else {
            // 恢复持久化位置，输入必须是 SP 里的旧 fab 坐标，不能再减一次 glowPad。
            val savedFabX = SmartAgentFabMath.outerMarginToFab(lp.leftMargin, glowPadPx)
            val savedFabY = SmartAgentFabMath.outerMarginToFab(lp.topMargin, glowPadPx)
            // The saved coordinates were computed against the screen. Clamping against the
            // now-known host size keeps the icon inside the host.
            val restoredFabX = SmartAgentFabMath.clampVisibleX(savedFabX, fabSizePx, host.width)
            // Vertical minimum gaps apply only with edge snapping. Otherwise 0 lets the icon reach
            // the host's top and bottom edges.
            val restoredFabY = SmartAgentFabMath.clampVisibleY(
                savedFabY,
                fabSizePx,
                host.height,
                if (edgeSnapEnabled) WidgetUtil.dpToPixel(container.context, VERTICAL_MIN_GAP_DP) else 0,
                if (edgeSnapEnabled) WidgetUtil.dpToPixel(container.context, VERTICAL_MIN_GAP_DP) else 0,
            )
            lp.leftMargin = SmartAgentFabMath.fabToOuterMargin(restoredFabX, glowPadPx)
            lp.topMargin = SmartAgentFabMath.fabToOuterMargin(restoredFabY, glowPadPx)
        }
        // Reassigning layoutParams makes the view lay out again with the new margins.
        container.layoutParams = lp

        // A docked state is restored instantly, without animation, after the layout position is
        // applied.
        if (docked && edgeSnapEnabled) {
            applyDockedVisuals(container, animate = false)
        }
    }

    /** 默认初始 X（宿主宽度未就绪时退回屏幕宽度）。 */
    private fun defaultLeftX(container: View): Int {
        val host = container.parent as? ViewGroup
        // The host width is used when measured. Otherwise the screen width from displayMetrics is
        // used.
        val hostWidth = host?.width?.takeIf { it > 0 } ?: container.context.resources.displayMetrics.widthPixels
        return SmartAgentFabMath.defaultLeftX(
            hostWidth = hostWidth,
            fabSizePx = fabSizePx,
            rightMarginPx = WidgetUtil.dpToPixel(container.context, EDGE_GAP_DP),
        )
    }

    private fun defaultTopY(container: View): Int {
        val host = container.parent as? ViewGroup
        val hostHeight = host?.height?.takeIf { it > 0 } ?: container.context.resources.displayMetrics.heightPixels
        // With a bottom offset, SmartAgentFabMath computes Y. Otherwise the fallback below is
        // used, for example 2000 − 156 − 198 = 1646 px at 3× density.
        return if (bottomOffsetPx >= 0) {
            SmartAgentFabMath.defaultTopY(hostHeight, bottomOffsetPx, fabSizePx)
        } else {
            // Same 66 dp gap as in readSavedY, so the screen-based and host-based defaults agree.
            val fallbackMargin = WidgetUtil.dpToPixel(container.context, 66)
            hostHeight - fabSizePx - fallbackMargin
        }
    }

    // ─── 拖动 / 点击行为 ─────────────────────────────────────────────────────────

    private fun setupButtonBehavior(outer: View) {
        // Each gesture runs DOWN, then MOVE events that may turn into a drag, then UP or CANCEL.
        // Shared fields carry state between these events.
        outer.setOnTouchListener { v, event ->
            when (event.action) {
                // Records the fab position and raw touch point. Raw coordinates stay stable while
                // the view itself moves.
                MotionEvent.ACTION_DOWN -> {
                    val lp = v.layoutParams as FrameLayout.LayoutParams
                    initialX = SmartAgentFabMath.outerMarginToFab(lp.leftMargin, glowPadPx)
                    initialY = SmartAgentFabMath.outerMarginToFab(lp.topMargin, glowPadPx)
                    initialTouchX = event.rawX
                    initialTouchY = event.rawY
                    // A docked icon fades back to full alpha on press but stays tucked until a
                    // drag actually starts.
                    wasDockedOnDown = docked
                    if (wasDockedOnDown) {
                        v.animate().cancel()
                        v.animate().alpha(1f)
                            .setDuration(DOCKED_ALPHA_DURATION_MS)
                            .setInterpolator(EASE_INTERPOLATOR)
                            .start()
                    }
                    // Consuming DOWN makes the view receive the rest of the gesture.
                    true
                }

                MotionEvent.ACTION_MOVE -> {
                    val dx = event.rawX - initialTouchX
                    val dy = event.rawY - initialTouchY
                    // The threshold is checked only until the first time it is exceeded. Later
                    // moves skip the test.
                    if (!dragging && SmartAgentFabMath.isDrag(dx, dy, DRAG_THRESHOLD_PX)) {
                        dragging = true
                        v.animate().cancel()
                        // 从收边态开始拖动：把收进屏幕外的部分折回起点坐标，并取消收边
                        if (wasDockedOnDown) {
                            // The tucked part is folded into the starting X, so the icon does not
                            // jump when the tuck translation is dropped.
                            initialX = SmartAgentFabMath.foldTuckIntoMargin(
                                initialX,
                                edgeSide,
                                WidgetUtil.dpToPixel(v.context, TUCK_DP),
                            )
                            docked = false
                        }
                        // Translation is cleared because any docked offset now lives in the
                        // margin.
                        v.translationX = 0f
                        v.alpha = 1f
                        setDragVisuals(true)
                    }
                    // Every move after the threshold repositions the icon from initialX/initialY
                    // plus the total delta.
                    if (dragging) updateButtonPosition(v, event)
                    // Before the threshold this returns false, so small movements are not reported
                    // as consumed.
                    dragging
                }

                MotionEvent.ACTION_UP -> {
                    // A finished drag is settled: snapping or clamping when edge snap is on,
                    // otherwise the current position is saved as not docked.
                    if (dragging) {
                        dragging = false
                        if (edgeSnapEnabled) settleAfterDrag(v) else {
                            setDragVisuals(false)
                            persistPosition(v.context, false)
                        }
                    } else {
                        // A tap on a docked icon only re-tucks it with animation. No reset and no
                        // onClick.
                        if (wasDockedOnDown) {
                            applyDockedVisuals(v, animate = true)
                        } else {
                            // 点击：先把图标复位到默认位置，再触发外部点击回调
                            resetToDefault()
                            // The handler is copied to a local before the null check.
                            val handler = onClick
                            if (handler != null) {
                                handler()
                            } else {
                                Log.d(TAG, "Agent 图标未注入 onClick，忽略点击")
                            }
                        }
                    }
                    true
                }

                // Same as UP for a drag. A canceled tap never triggers onClick.
                MotionEvent.ACTION_CANCEL -> {
                    if (dragging) {
                        dragging = false
                        if (edgeSnapEnabled) settleAfterDrag(v) else {
                            setDragVisuals(false)
                            persistPosition(v.context, false)
                        }
                    } else if (wasDockedOnDown) {
                        applyDockedVisuals(v, animate = true)
                    }
                    true
                }

                else -> false
            }
        }
    }

    private fun updateButtonPosition(v: View, event: MotionEvent) {
        val host = v.parent as? ViewGroup ?: return
        val lp = v.layoutParams as FrameLayout.LayoutParams
        // Example: initialX 900 and a finger moved 120 px left give 780, before any clamping.
        val newFabX = initialX + (event.rawX - initialTouchX).toInt()
        val newFabY = initialY + (event.rawY - initialTouchY).toInt()
        // With edge snap, clampDragX/clampDragY are used instead of the visible clamps used on
        // release.
        if (edgeSnapEnabled) {
            lp.leftMargin = SmartAgentFabMath.fabToOuterMargin(
                SmartAgentFabMath.clampDragX(newFabX, fabSizePx, host.width),
                glowPadPx,
            )
            lp.topMargin = SmartAgentFabMath.fabToOuterMargin(
                SmartAgentFabMath.clampDragY(
                    newFabY,
                    fabSizePx,
                    host.height,
                    WidgetUtil.dpToPixel(v.context, VERTICAL_MIN_GAP_DP),
                    WidgetUtil.dpToPixel(v.context, VERTICAL_MIN_GAP_DP),
                ),
                glowPadPx,
            )
        } else {
            // Without edge snap, the position is clamped to the visible area, with no vertical
            // gap.
            lp.leftMargin = SmartAgentFabMath.fabToOuterMargin(
                SmartAgentFabMath.clampVisibleX(newFabX, fabSizePx, host.width),
                glowPadPx,
            )
            lp.topMargin = SmartAgentFabMath.fabToOuterMargin(
                SmartAgentFabMath.clampVisibleY(newFabY, fabSizePx, host.height, 0, 0),
                glowPadPx,
            )
        }
        // Applies the new margins on every move event.
        v.layoutParams = lp
    }

    private fun settleAfterDrag(v: View) {
        val host = v.parent as? ViewGroup ?: return
        // Skips settling if the host is unmeasured or the view was never sized.
        if (host.width <= 0 || fabSizePx <= 0) return
        val ctx = v.context
        val lp = v.layoutParams as FrameLayout.LayoutParams
        val currentFabX = SmartAgentFabMath.outerMarginToFab(lp.leftMargin, glowPadPx)
        val currentFabY = SmartAgentFabMath.outerMarginToFab(lp.topMargin, glowPadPx)

        // The snap decision uses the circle's horizontal center, not its left edge.
        val fabCenterX = currentFabX + fabSizePx / 2
        if (SmartAgentFabMath.shouldSnap(
                fabCenterX,
                fabSizePx,
                host.width,
                WidgetUtil.dpToPixel(ctx, TUCK_DP),
            )
        ) {
            // dockAndPersist handles its own persistence, so the clamping path below is skipped.
            dockAndPersist(v)
            return
        }

        // Not snapping: the position is clamped to the visible area with the vertical gaps, and
        // the icon is undocked.
        lp.leftMargin = SmartAgentFabMath.fabToOuterMargin(
            SmartAgentFabMath.clampVisibleX(currentFabX, fabSizePx, host.width),
            glowPadPx,
        )
        lp.topMargin = SmartAgentFabMath.fabToOuterMargin(
            SmartAgentFabMath.clampVisibleY(
                currentFabY,
                fabSizePx,
                host.height,
                WidgetUtil.dpToPixel(ctx, VERTICAL_MIN_GAP_DP),
                WidgetUtil.dpToPixel(ctx, VERTICAL_MIN_GAP_DP),
            ),
            glowPadPx,
        )
        v.layoutParams = lp
        // Clears the docked state and any tuck offset before saving, so the saved flag matches
        // what is shown.
        docked = false
        v.animate().cancel()
        v.translationX = 0f
        v.alpha = 1f
        setDragVisuals(false)
        persistPosition(ctx, docked = false)
    }

    private fun dockAndPersist(v: View) {
        val host = v.parent as? ViewGroup ?: return
        if (host.width <= 0 || fabSizePx <= 0) return
        val ctx = v.context
        val lp = v.layoutParams as FrameLayout.LayoutParams
        val currentFabX = SmartAgentFabMath.outerMarginToFab(lp.leftMargin, glowPadPx)
        // The side is chosen from the center X relative to the host width.
        val side = SmartAgentFabMath.decideEdgeSide(currentFabX + fabSizePx / 2, host.width)
        val targetFabX = SmartAgentFabMath.snapTargetX(
            side = side,
            fabSizePx = fabSizePx,
            hostWidth = host.width,
            edgeGapPx = WidgetUtil.dpToPixel(ctx, EDGE_GAP_DP),
        )
        // maxOf keeps the range valid when the host is narrower than the fab. Example: host 100
        // and fab 156 give the range 0..0.
        val clampedTargetFabX = targetFabX.coerceIn(0, maxOf(0, host.width - fabSizePx))
        lp.leftMargin = SmartAgentFabMath.fabToOuterMargin(clampedTargetFabX, glowPadPx)
        v.layoutParams = lp

        docked = true
        edgeSide = side
        setDragVisuals(false)
        v.animate().cancel()
        // Example: currentFabX 700 and targetFabX 1000 give −300. The translation starts the
        // animation where the finger left the icon.
        val fromX = currentFabX - targetFabX

        // 方向性吸边：从当前停靠点平滑过渡到目标吸附点，然后进入露出状态。
        v.translationX = fromX.toFloat()
        val endX = SmartAgentFabMath.tuckTranslationX(
            side,
            WidgetUtil.dpToPixel(ctx, TUCK_DP),
        )
        // The saved position includes docked=true only when the animation completes.
        // ViewPropertyAnimator skips withEndAction if the animation is canceled.
        v.animate()
            .translationX(endX)
            .setDuration(SNAP_DURATION_MS)
            .setInterpolator(SNAP_INTERPOLATOR)
            .withEndAction { persistPosition(ctx, docked = true) }
            .start()
        // Alpha runs on a separate ObjectAnimator alongside the translation animation.
        ObjectAnimator.ofFloat(v, View.ALPHA, v.alpha, DOCKED_ALPHA).apply {
            duration = DOCKED_ALPHA_DURATION_MS
            interpolator = EASE_INTERPOLATOR
            start()
        }
    }

    /**
     * Tucks toward the stored edgeSide, either animated over RESTORE_DURATION_MS or immediately.
     */
    private fun applyDockedVisuals(v: View, animate: Boolean) {
        val endX = SmartAgentFabMath.tuckTranslationX(
            edgeSide,
            WidgetUtil.dpToPixel(v.context, TUCK_DP),
        )
        if (animate) {
            v.animate()
                .translationX(endX)
                .alpha(DOCKED_ALPHA)
                .setDuration(RESTORE_DURATION_MS)
                .start()
        } else {
            // The immediate path cancels running animations so they cannot overwrite the values
            // set below.
            v.animate().cancel()
            v.translationX = endX
            v.alpha = DOCKED_ALPHA
        }
    }

    private fun setDragVisuals(dragging: Boolean) {
        // Does nothing before buildFabView or after destroy, when circleView is null.
        val circle = circleView ?: return
        val ctx = circle.context
        if (dragging) {
            // 拖动中：把容器 background 换成"强版辉光"，加高 elevation
            floatingButton?.background = glowDragDrawable
            circle.elevation = WidgetUtil.dpToPixel(ctx, ELEVATION_DRAG_DP).toFloat()
        } else {
            floatingButton?.background = glowNormalDrawable
            circle.elevation = WidgetUtil.dpToPixel(ctx, ELEVATION_DP).toFloat()
        }
    }

    /**
     * 面板展开/收起时调用。
     * 隐藏 → 智慧球缩小淡出后 GONE；显示 → 回显并恢复原大小与不透明度。
     */
    fun setPanelHidden(hidden: Boolean) {
        // Only affects a currently built icon. Calls made before showIcon are ignored.
        val fab = floatingButton ?: return
        fab.animate().cancel()
        // The flag is set before animating, so the end action sees the latest request.
        panelHidden = hidden
        if (hidden) {
            fab.animate()
                .alpha(0f)
                .scaleX(HIDDEN_SCALE)
                .scaleY(HIDDEN_SCALE)
                .setDuration(HIDE_DURATION_MS)
                .withEndAction {
                    // Visibility changes to GONE only if no later call has set panelHidden back to
                    // false.
                    if (panelHidden) fab.visibility = View.GONE
                }
                .start()
        } else {
            fab.visibility = View.VISIBLE
            // A docked icon returns to DOCKED_ALPHA rather than fully opaque. Its translation is
            // left untouched.
            fab.animate()
                .alpha(if (docked) DOCKED_ALPHA else 1f)
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(HIDE_DURATION_MS)
                .start()
        }
    }

    /**
     * 复位到默认位置并取消吸边，同时持久化。
     */
    fun resetToDefault() {
        // Clears animation, docking, hiding and drag visuals, so the icon lands fully visible at
        // the default position.
        val fab = floatingButton ?: return
        fab.animate().cancel()
        docked = false
        edgeSide = SmartAgentFabMath.EdgeSide.RIGHT
        panelHidden = false
        fab.translationX = 0f
        fab.alpha = 1f
        fab.scaleX = 1f
        fab.scaleY = 1f
        setDragVisuals(false)

        val lp = fab.layoutParams as FrameLayout.LayoutParams
        // Default coordinates come from the host size when measured, otherwise from the screen
        // size.
        lp.leftMargin = SmartAgentFabMath.fabToOuterMargin(defaultLeftX(fab), glowPadPx)
        lp.topMargin = SmartAgentFabMath.fabToOuterMargin(defaultTopY(fab), glowPadPx)
        fab.layoutParams = lp

        val ctx = fab.context
        // Saves docked=false and edgeSide RIGHT together with the default coordinates.
        persistPosition(ctx, false)
    }

    // ─── SP 读写 ─────────────────────────────────────────────────────────────────

    private fun readSavedX(context: Context, fabWidthPx: Int): Int {
        // Returns the stored fab X, or a default computed against the screen width when nothing is
        // stored.
        val sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE)
        val screenWidth = context.resources.displayMetrics.widthPixels
        val defaultX = SmartAgentFabMath.defaultLeftX(
            hostWidth = screenWidth,
            fabSizePx = fabWidthPx,
            rightMarginPx = WidgetUtil.dpToPixel(context, EDGE_GAP_DP),
        )
        // The stored value is returned unclamped. onHostLayoutReady clamps it once the host is
        // measured.
        return sp.getInt(KEY_X, defaultX)
    }

    private fun readSavedY(context: Context, fabHeightPx: Int): Int {
        val sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE)
        val screenHeight = context.resources.displayMetrics.heightPixels
        // Mirrors the defaultTopY logic but uses the screen height.
        val defaultY = if (bottomOffsetPx >= 0) {
            SmartAgentFabMath.defaultTopY(screenHeight, bottomOffsetPx, fabHeightPx)
        } else {
            val gap = WidgetUtil.dpToPixel(context, 66)
            screenHeight - fabHeightPx - gap
        }
        return sp.getInt(KEY_Y, defaultY)
    }

    /**
     * The docked parameter is written instead of the field, so callers choose the saved flag
     * explicitly.
     */
    private fun persistPosition(context: Context, docked: Boolean) {
        val fab = floatingButton ?: return
        val lp = fab.layoutParams as? FrameLayout.LayoutParams ?: return
        // X and Y come from the current margins, so any translationX is not saved. edgeSide is
        // written even when not docked.
        context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit()
            .putInt(KEY_X, SmartAgentFabMath.outerMarginToFab(lp.leftMargin, glowPadPx))
            .putInt(KEY_Y, SmartAgentFabMath.outerMarginToFab(lp.topMargin, glowPadPx))
            .putBoolean(KEY_DOCKED, docked)
            .putString(KEY_EDGE_SIDE, edgeSide.spValue)
            .apply()
    }

    // ─── 生命周期 ────────────────────────────────────────────────────────────────

    fun removeFloatingButton() {
        // Detaches the view but keeps the reference and state, so animations and fields survive.
        val button = floatingButton
        val parent = button?.parent as? ViewGroup
        if (button != null && parent != null) {
            parent.removeView(button)
        }
    }

    /**
     * Same as removeFloatingButton. The instance can be shown again with showIcon.
     */
    fun hide() {
        removeFloatingButton()
    }

    fun destroy() {
        removeFloatingButton()
        // Runs after detaching and before the reference is cleared, so the pending animations of
        // this view are canceled.
        floatingButton?.animate()?.cancel()
        floatingButton = null
        onClick = null
        docked = false
        panelHidden = false
        circleView = null
        glowNormalDrawable = null
        glowDragDrawable = null
    }

    /**
     * 品牌辉光 Drawable：以 bounds 中心（向下偏移 offsetYPx）为圆心绘制品牌色径向渐变，模拟阴影；
     * bounds 为空或宽度不足以容纳辉光直径时不绘制。
     */
    private class BrandGlowDrawable(
        private val glowColor: Int,
        private val startAlpha: Int,
        private val offsetYPx: Int,
        private val radiusPx: Int,
    ) : Drawable() {

        /**
         * The shader is set in onBoundsChange. Until then draw exits early.
         */
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
        /**
         * Example: startAlpha 89 gives stops at alpha 89, (89 × 0.3).toInt() = 26 and 0. The drag
         * glow uses 128, 38 and 0.
         */
        private val colors = intArrayOf(
            argb(startAlpha),
            argb((startAlpha * GLOW_MID_ALPHA_RATIO).toInt()),
            argb(0),
        )
        /**
         * Color stops at the center, the midpoint of the radius and the edge.
         */
        private val stops = floatArrayOf(0f, GLOW_MID_STOP, 1f)

        /**
         * Replaces the alpha byte of glowColor and keeps its RGB bits.
         */
        private fun argb(a: Int) = (a shl 24) or (glowColor and 0x00FFFFFF)

        override fun onBoundsChange(bounds: Rect) {
            super.onBoundsChange(bounds)
            // The gradient is rebuilt for each bounds change. It is null when the bounds are empty
            // or narrower than the glow diameter, which turns drawing off.
            paint.shader = if (bounds.isEmpty || bounds.width() < radiusPx * 2) null else RadialGradient(
                bounds.exactCenterX(),
                bounds.exactCenterY() + offsetYPx,
                radiusPx.toFloat(),
                colors,
                stops,
                Shader.TileMode.CLAMP,
            )
        }

        override fun draw(canvas: Canvas) {
            val bounds = bounds
            // Draws nothing without a shader, so too-small bounds show no glow instead of a
            // clipped one.
            if (bounds.isEmpty || paint.shader == null) return
            canvas.drawCircle(
                bounds.exactCenterX(),
                bounds.exactCenterY() + offsetYPx,
                radiusPx.toFloat(),
                paint,
            )
        }

        /**
         * Alpha and color filter requests are ignored. The glow's transparency comes only from the
         * gradient colors and the view's own alpha.
         */
        override fun setAlpha(alpha: Int) = Unit
        override fun setColorFilter(colorFilter: ColorFilter?) = Unit
        override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
    }
}
