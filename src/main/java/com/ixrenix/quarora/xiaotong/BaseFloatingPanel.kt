/*
 * Shows a floating panel over an activity: it starts as a small anchor at the right screen edge,
 * can be dragged up and down, expands to a full-screen layer with a blurred background when
 * tapped, and collapses back. show() adds the panel to the decor view and slides contentView in. A
 * tap without a drag calls expandPanel, and a tap on the background while expanded calls
 * unexpandPanel. dismiss() collapses first if needed, then slides the content out and removes the
 * panel. isExpand, panelTopMargin and contentTopMargin carry state between these steps, and
 * blockTouch makes onTouchEvent swallow input while transitions run.
 */
package com.ixrenix.quarora.xiaotong

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.transition.ChangeBounds
import androidx.transition.Transition
import androidx.transition.TransitionListenerAdapter
import androidx.transition.TransitionManager
import com.ixrenix.apaas.utils.Dispatcher
import com.ixrenix.apaas.utils.DisplayUtil
import kotlin.math.abs

class BaseFloatingPanel(context: Context) : ConstraintLayout(context) {

    /**
     * Sizes are in dp and are converted with DisplayUtil.dp2px where they are used; the anchor is
     * the collapsed panel's size.
     */
    private val anchorWidth = 100f
    private val anchorHeight = 90f
    private val centerWidth = 300f
    private val centerHeight = 150f

    /**
     * Set to true by a tap that expands the panel, and set to false by dismiss and by a background
     * tap that collapses it.
     */
    var isExpand = false
        private set

    /**
     * Set by any nonzero vertical move while collapsed, so the next ACTION_UP ends a drag instead
     * of counting as a tap that expands.
     */
    private var maybeMove = false

    /**
     * Raw screen Y of the last accepted touch point; it is reset on each accepted move step, so
     * deltaY is incremental.
     */
    private var moveYStart = 0

    /**
     * Drag limits: the panel's top must stay below moveMin px and its bottom above moveMax px from
     * the decor view's bottom. These are dp here and become px in init.
     */
    private var moveMin = 30
    private var moveMax = 60

    /**
     * 检查当前是否需要取消dismiss
     */
    var detectIsDismissPanel: (() -> Boolean)? = null

    /**
     * panelTopMargin is the collapsed panel's top inside the decor view, which dragging keeps up
     * to date and unexpandPanel restores. contentTopMargin is the content's top in the decor view
     * before expanding, used as the collapse start.
     */
    private var panelTopMargin = 0
    private var contentTopMargin = 0

    private lateinit var backgroundView: BaseFloatingBgView
    private lateinit var contentView: BaseFloatingContentView

    /**
     * Null when the context is not an Activity or is finishing or destroyed; the public and
     * expand/collapse methods then return early.
     */
    val activity: Activity?
        get() = (this.context as? Activity)?.takeIf { !it.isDestroyed && !it.isFinishing }

    private val decorView: ViewGroup?
        get() = activity?.window?.decorView as? ViewGroup

    init {
        setBackgroundColor(Color.TRANSPARENT)

        // Stays hidden until expandPanel blurs it and shows it.
        backgroundView = BaseFloatingBgView(context)
        backgroundView.visibility = View.GONE
        addView(backgroundView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))

        contentView = BaseFloatingContentView(context)
        val params = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        // The content's left edge is tied to the parent's right edge, so it starts just outside
        // the panel on the right; show later switches it to rightToRight to slide it in.
        params.leftToRight = LayoutParams.PARENT_ID
        params.topToTop = LayoutParams.PARENT_ID
        params.bottomToBottom = LayoutParams.PARENT_ID
        addView(contentView, params)

        // Converted once here; from now on both values are px.
        moveMin = DisplayUtil.dp2px(moveMin)
        moveMax = DisplayUtil.dp2px(moveMax)
    }

    fun setMiniatureView(view: View) {
        contentView.setMiniatureView(view)
    }

    fun setGrandView(view: View) {
        contentView.setGrandView(view)
    }

    fun show() {
        val activity = activity ?: return
        val decorView = decorView ?: return

        // Example: at density 3 on a 1080 px wide screen, the anchor is 300×270 px with left
        // margin 780 and top margin 300, so its right edge touches the screen edge.
        val width = DisplayUtil.dp2px(anchorWidth)
        val height = DisplayUtil.dp2px(anchorHeight)
        val coord = caleAnchorRightSideCoord(activity)
        panelTopMargin = coord.second
        val params = LayoutParams(width, height)
        params.setMargins(coord.first, coord.second, params.rightMargin, params.bottomMargin)

        decorView.addView(this, params)
        contentView.setMiniatureViewVisiable(true)
        contentView.setGrandViewVisiable(false)

        // Swapping leftToRight for rightToRight inside a ChangeBounds transition animates the
        // content from off-panel to right-aligned.
        Dispatcher.mainDelay(600) {
            val transition = ChangeBounds()
            TransitionManager.beginDelayedTransition(contentView, transition)
            val lp = contentView.layoutParams as LayoutParams
            lp.rightToRight = LayoutParams.PARENT_ID
            lp.leftToRight = LayoutParams.UNSET
            contentView.layoutParams = lp
            contentView.requestLayout()
        }

        // Ignores touches while the slide-in runs.
        blockTouch()
    }

    fun dismiss() {
        val decorView = decorView ?: return
        // The flag is cleared before collapsing; dismissTmp then runs as unexpandPanel's
        // completion, after its transition and a further 500 delay.
        if (isExpand) {
            isExpand = false
            unexpandPanel {
                dismissTmp(this, decorView)
            }
        } else {
            dismissTmp(this, decorView)
            blockTouch()
        }
    }

    /**
     * Reverses the slide-in from show. The panel is removed from group only in onTransitionEnd, so
     * it stays attached until the content has moved out.
     */
    private fun dismissTmp(panel: BaseFloatingPanel, group: ViewGroup) {
        val transition = ChangeBounds()
        transition.addListener(object : TransitionListenerAdapter() {
            override fun onTransitionEnd(transition: Transition) {
                group.removeView(panel)
            }
        })
        TransitionManager.beginDelayedTransition(contentView, transition)
        val lp = contentView.layoutParams as LayoutParams
        lp.rightToRight = LayoutParams.UNSET
        lp.leftToRight = LayoutParams.PARENT_ID
        contentView.layoutParams = lp
        contentView.requestLayout()
    }

    /**
     * Returns the (left, top) margins for the anchor: screen width minus the anchor width in px,
     * and a fixed 100 dp from the top.
     */
    private fun caleAnchorRightSideCoord(activity: Activity): Pair<Int, Int> {
        val width = DisplayUtil.screenWidth()
        val height = DisplayUtil.screenHeight()

        val anchorWidth = DisplayUtil.dp2px(anchorWidth)
        val anchorHeight = DisplayUtil.dp2px(anchorHeight)

        val top = DisplayUtil.dp2px(100f)
        return Pair(width - anchorWidth, top)
    }

    /**
     * Set by blockTouch; while true, onTouchEvent consumes every event.
     */
    private var isAnimating = false

    // 分为2种状态
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Collapsed state handles dragging and tap-to-expand; expanded state handles taps on the
        // background to collapse.
        if (event == null) return super.onTouchEvent(event)
        if (isAnimating) return true
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                val x = event.x.toInt()
                val y = event.y.toInt()
                // A collapsed touch inside the panel but outside contentView returns false, so
                // this gesture is not tracked here.
                if (!isExpand && isContainCoord(this, x, y) && !isContentViewContainCoord(x, y)) {
                    return false
                }
                moveYStart = event.rawY.toInt()
            }
            MotionEvent.ACTION_MOVE -> {
                if (!isExpand) {
                    val currY = event.rawY.toInt()
                    val deltaY = currY - moveYStart
                    // Even a 1 px move counts as a drag and stops the release from expanding the
                    // panel.
                    if (abs(deltaY) > 0) {
                        maybeMove = true
                    }
                    // Example: top 300 and bottom 570 with deltaY 20 give 320 and 590; this is
                    // accepted if 320 > moveMin and 590 < decor height − moveMax, and 1920 is used
                    // when there is no decor view.
                    val newTop = top + deltaY
                    val newBottom = bottom + deltaY
                    if (newTop > moveMin && newBottom < (decorView?.height ?: 1920) - moveMax) {
                        moveYStart = currY
                        panelTopMargin = newTop
                        // layout() moves the panel at once, and the margins are updated as well so
                        // the next layout pass keeps the new position.
                        layout(left, newTop, right, newBottom)
                        val params = this.layoutParams as MarginLayoutParams
                        params.setMargins(
                            params.leftMargin,
                            panelTopMargin,
                            params.rightMargin,
                            params.bottomMargin
                        )
                    } else {
                        // At a limit the panel stays put and moveYStart is not advanced.
                        return false
                    }
                }
            }
            MotionEvent.ACTION_UP -> {
                // The end of a drag is consumed without expanding.
                if (maybeMove) {
                    maybeMove = false
                    return true
                }
                if (isExpand) {
                    val x = event.x.toInt()
                    val y = event.y.toInt()
                    if (isContentViewContainCoord(x, y)) {
                        return false
                    }
                    if (isBackgoundContainCoord(x, y) && backgroundView.visibility == View.VISIBLE) {
                        // A null callback or a false result collapses the panel; true keeps it
                        // expanded.
                        if (detectIsDismissPanel?.invoke() != true) {
                            unexpandPanel()
                            isExpand = false
                        }
                    }
                } else {
                    isExpand = true
                    maybeMove = false
                    expandPanel()
                }
            }
            else -> {
            }
        }
        return true
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
    }

    /**
     * The panel first grows to fill its parent with zero margins. The content is pinned to the top
     * at the panel's old top so it keeps its place on screen. After the next layout pass,
     * ChangeBounds grows the content to fill the panel, and the grand view is shown when that
     * transition ends.
     */
    private fun expandPanel() {
        val activity = activity ?: return
        val selfParams = layoutParams as? MarginLayoutParams ?: return
        selfParams.width = LayoutParams.MATCH_PARENT
        selfParams.height = LayoutParams.MATCH_PARENT
        selfParams.setMargins(0, 0, 0, 0)
        layoutParams = selfParams
        this.requestLayout()

        backgroundView.makeBlur()
        backgroundView.visibility = View.VISIBLE

        val contentLp = contentView.layoutParams as LayoutParams
        // this.top still holds the collapsed position because requestLayout above has not been
        // laid out yet; the sum is the content's Y in the decor view.
        contentTopMargin = (contentView.parent as View).top + contentView.top
        contentLp.setMargins(0, this.top, 0, 0)
        contentLp.topToTop = LayoutParams.PARENT_ID
        contentLp.bottomToBottom = LayoutParams.UNSET
        contentView.layoutParams = contentLp
        contentView.requestLayout()

        // The listener removes itself so it runs once. It waits until the resized layout is
        // applied, so ChangeBounds starts from the re-pinned bounds.
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                Dispatcher.main {
                    val transition = ChangeBounds()
                    transition.addListener(object : TransitionListenerAdapter() {
                        override fun onTransitionEnd(transition: Transition) {
                            contentView.setGrandViewVisiable(true, true)
                        }
                    })
                    TransitionManager.beginDelayedTransition(contentView, transition)
                    val lp = contentView.layoutParams as LayoutParams
                    lp.setMargins(0, 0, 0, 0)
                    lp.leftToLeft = LayoutParams.PARENT_ID
                    lp.rightToRight = LayoutParams.PARENT_ID
                    lp.topToTop = LayoutParams.PARENT_ID
                    lp.bottomToBottom = LayoutParams.PARENT_ID
                    contentView.layoutParams = lp
                    contentView.requestLayout()

                    contentView.setMiniatureViewVisiable(false)
                    contentView.setGrandViewInvisible()
                }
            }
        })

        blockTouch()
    }

    /**
     * Animates the content back to contentTopMargin, right-aligned. When the transition ends, it
     * restores the anchor size and position, centres the content vertically again and hides the
     * background, then runs completion after a 500 delay if one was given.
     */
    private fun unexpandPanel(completion: (() -> Unit)? = null) {
        val activity = activity ?: return

        contentView.setGrandViewInvisible()

        val transition = ChangeBounds()
        transition.addListener(object : TransitionListenerAdapter() {
            override fun onTransitionEnd(transition: Transition) {
                contentView.setMiniatureViewVisiable(true, true)
                val selfParams = layoutParams as? MarginLayoutParams ?: return
                val width = DisplayUtil.dp2px(anchorWidth)
                val height = DisplayUtil.dp2px(anchorHeight)
                val coord = caleAnchorRightSideCoord(activity)
                selfParams.width = width
                selfParams.height = height
                // The top margin comes from panelTopMargin, so a dragged position survives expand
                // and collapse, while the left margin is recalculated from the current screen
                // width.
                selfParams.setMargins(coord.first, panelTopMargin, selfParams.rightMargin, selfParams.bottomMargin)
                layoutParams = selfParams
                this@BaseFloatingPanel.requestLayout()

                val contentLp = contentView.layoutParams as? LayoutParams ?: return
                contentLp.setMargins(0, 0, 0, 0)
                contentLp.leftToLeft = LayoutParams.UNSET
                contentLp.rightToRight = LayoutParams.PARENT_ID
                contentLp.topToTop = LayoutParams.PARENT_ID
                contentLp.bottomToBottom = LayoutParams.PARENT_ID
                contentView.layoutParams = contentLp
                contentView.requestLayout()

                backgroundView.visibility = View.GONE
                if (completion == null) return
                Dispatcher.mainDelay(500) {
                    completion()
                }
            }
        })
        TransitionManager.beginDelayedTransition(contentView, transition)
        val lp = contentView.layoutParams as LayoutParams
        lp.setMargins(0, contentTopMargin, 0, 0)
        lp.leftToLeft = LayoutParams.UNSET
        lp.rightToRight = LayoutParams.PARENT_ID
        lp.topToTop = LayoutParams.PARENT_ID
        lp.bottomToBottom = LayoutParams.UNSET
        contentView.layoutParams = lp
        contentView.requestLayout()

        contentView.setMiniatureViewInvisible()
        contentView.setGrandViewVisiable(false)

        blockTouch()
    }

    private fun isContainCoord(view: View, x: Int, y: Int): Boolean {
        val width = view.right
        val height = view.bottom
        if (x < 0 || x > width || y < 0 || y > height) {
            return false
        }
        return true
    }

    /**
     * x and y are in this panel's coordinates, and the edges count as inside. Example: for content
     * at top 100 with height 150, y = 250 gives tmpY 150, which is inside.
     */
    private fun isContentViewContainCoord(x: Int, y: Int): Boolean {
        val left = contentView.left
        val top = contentView.top
        val width = contentView.width
        val height = contentView.height
        val tmpX = x - left
        val tmpY = y - top
        return !(tmpX < 0 || tmpX > width || tmpY < 0 || tmpY > height)
    }

    private fun isBackgoundContainCoord(x: Int, y: Int): Boolean {
        val left = backgroundView.left
        val top = backgroundView.top
        val width = backgroundView.width
        val height = backgroundView.height
        val tmpX = x - left
        val tmpY = y - top
        return !(tmpX < 0 || tmpX > width || tmpY < 0 || tmpY > height)
    }

    /**
     * Each call schedules its own reset of the flag after 1000 through Dispatcher.mainDelay.
     */
    private fun blockTouch() {
        isAnimating = true
        Dispatcher.mainDelay(1000) {
            isAnimating = false
        }
    }

}
