/*
 * Shows a floating panel on top of the host activity's decor view. The panel starts as a small
 * anchor at the right screen edge, and its content slides in from beyond that edge. Vertical drags
 * move the anchor, and a tap expands it to fill the screen over a blurred background; tapping that
 * background shrinks it back. Every change of bounds is animated with ChangeBounds on contentView
 * by swapping its constraints. isExpand and panelTopMargin carry the layout state between the
 * animations, and blockTouch makes onTouchEvent swallow input while an animation runs.
 */
package com.ixrenix.apaas.engine.persistence.offlinetaskdownloader.offlinetaskui

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.transition.ChangeBounds
import androidx.transition.Transition
import androidx.transition.TransitionListenerAdapter
import androidx.transition.TransitionManager
import com.ixrenix.apaas.utils.Dispatcher
import com.ixrenix.apaas.utils.DisplayUtil

class FloatPanel : ConstraintLayout {

    /**
     * Anchor size in dp, converted with DisplayUtil.dp2px wherever a pixel size is needed.
     */
    private val anchorWidth = 100f
    private val anchorHeight = 90f
    private val centerWidth = 300f
    private val centerHeight = 150f
    /**
     * Last raw screen Y of the touch, reset on ACTION_DOWN and on each accepted move, so every
     * move step is measured from the previous one.
     */
    private var moveYStart = 0
    /**
     * Top of the anchor in pixels, updated while dragging, so that collapsing puts the anchor back
     * where the user left it rather than at the default top.
     */
    private var panelTopMargin = 0
    /**
     * Given in dp here and overwritten with pixel values in the constructor; they are the minimum
     * gaps a drag must keep to the top and bottom of the decor view.
     */
    private var moveMin = 30
    private var moveMax = 60
    /**
     * When this returns true, a tap on the blurred background leaves the panel expanded; a null
     * callback counts as false.
     */
    var detectIsDismissPanel : (()->(Boolean))? = null
    var isExpand : Boolean= false
        private set
    private val backgroundView = FloatBackgroundView(context)
    private var contentView : FloatContentView
    private var maybeMove = false
    private var isAnimating = false
    /**
     * contentView's top in decor coordinates, taken just before expanding, so that the shrink
     * animation can end at the same spot.
     */
    private var contentTopMargin = 0
    /**
     * backgroundView fills the panel but stays GONE until it expands. contentView is centred
     * vertically with its left edge tied to the parent's right edge, so it begins just outside the
     * panel and show can slide it in.
     */
    constructor(context: Context):super(context){
        setBackgroundColor(Color.TRANSPARENT)
        backgroundView.visibility = View.GONE
        addView(backgroundView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        contentView = FloatContentView(context)
        val params = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        params.leftToRight = ConstraintSet.PARENT_ID
        params.topToTop = ConstraintSet.PARENT_ID
        params.bottomToBottom = ConstraintSet.PARENT_ID
        addView(contentView,params)

        moveMin = DisplayUtil.dp2px(moveMin)
        moveMax = DisplayUtil.dp2px(moveMax)
    }

    /**
     * Returns null when the context is not an Activity or is destroyed or finishing; show,
     * dismiss, expand and collapse all stop early in that case.
     */
    fun getActivity() : Activity?{
        val activity = context as? Activity?
        if(activity == null || activity.isDestroyed || activity.isFinishing){
            return null
        }
        return activity
    }

    private fun getDecorView() : ViewGroup?{
        return getActivity()?.window?.decorView as? ViewGroup
    }

    fun setMiniatureView(view : View){
        contentView.setMiniatureView(view)
    }

    fun setGrandView(view : View){
        contentView.setGrandView(view)
    }

    /**
     * Adds the panel to the decor view at the anchor position. After a 600 delay it moves
     * contentView's constraint from leftToRight to rightToRight inside a transition, so the
     * content slides in from the right edge. Adding the panel a second time would fail because it
     * already has a parent.
     */
    fun show(){
        val activity = getActivity() ?: return

        val decorView = getDecorView() ?: return

        val panelWidth = DisplayUtil.dp2px(anchorWidth)
        val panelHeight = DisplayUtil.dp2px(anchorHeight)
        val (right,top) = caleAnchorRightSideCoord(activity)
        panelTopMargin = top

        val params = LayoutParams(panelWidth,panelHeight)
        params.setMargins(right,top,params.rightMargin,params.bottomMargin)
        decorView.addView(this,params)

        contentView.setMiniatureViewVisiable(true)
        contentView.setGrandViewVisiable(false)

        val panel = this
        Dispatcher.mainDelay(600){
            val changeBounds = ChangeBounds()
            val contentViewParams = (panel.contentView.layoutParams as LayoutParams).apply {
                rightToRight = ConstraintSet.PARENT_ID
                leftToRight = ConstraintSet.UNSET
            }
            TransitionManager.beginDelayedTransition(panel.contentView,changeBounds)
            panel.contentView.run {
                layoutParams = contentViewParams
                requestLayout()
            }
        }

        blockTouch()
    }

    /**
     * When expanded, the panel first shrinks, and the slide-out starts from the completion.
     * isExpand is cleared at once, before that animation ends.
     */
    fun dismiss(){
        val decorView = getDecorView() ?: return
        if(isExpand){
            unexpandPanel{
               dismissTmp(this,decorView)
            }
            isExpand = false
        }else{
            dismissTmp(this,decorView)
            blockTouch()
        }
    }

    /**
     * Moves contentView's left edge back to the parent's right edge, which animates it out of
     * view. The panel is removed from group only in onTransitionEnd.
     */
    private fun dismissTmp(panel : FloatPanel,group: ViewGroup){
        val changeBounds = ChangeBounds()
        changeBounds.addListener(object : TransitionListenerAdapter(){
            override fun onTransitionEnd(transition: Transition) {
                group.removeView(panel)
            }
        })
        val contentViewParams = (panel.contentView.layoutParams as LayoutParams).apply {
            rightToRight = ConstraintSet.UNSET
            leftToRight = ConstraintSet.PARENT_ID
        }

        TransitionManager.beginDelayedTransition(panel.contentView,changeBounds)
        panel.contentView.run {
            layoutParams = contentViewParams
            requestLayout()
        }
    }

    fun collapse(){
        if(!isExpand) return
        unexpandPanel()
        isExpand = false
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }

    /**
     * Left margin that puts the anchor flush with the right screen edge, at a fixed top of 100 dp.
     * For example, with a 1080 px screen and an anchor width of 300 px, the margin is 780.
     */
    private fun caleAnchorRightSideCoord(activity: Activity) : Pair<Int,Int>{
        val screenWidth = DisplayUtil.screenWidth()
        val screenHeight = DisplayUtil.screenHeight()

        val panelWidth = DisplayUtil.dp2px(anchorWidth)
        val panelHeight = DisplayUtil.dp2px(anchorHeight)

        val top = DisplayUtil.dp2px(100f)
        val right = screenWidth - panelWidth

        return Pair(right,top)
    }

    /**
     * While isAnimating is set, every event is consumed and ignored. maybeMove marks any vertical
     * movement, so that the following ACTION_UP ends the drag without toggling expansion.
     */
    override fun onTouchEvent(event: MotionEvent?) : Boolean{
        event ?: return super.onTouchEvent(event)
        if(isAnimating) return true
        when(event.action){
            MotionEvent.ACTION_MOVE -> {
                if(isExpand) return true
                val y = event.rawY.toInt()
                val dy = y - moveYStart
                if(Math.abs(dy) >0){
                    maybeMove = true
                }
                // Example: top 300 and a finger that moves from rawY 500 to 520 give dy 20 and
                // topY 320.
                val topY = top + dy
                val bottomY = bottom + dy

                // A step that would leave the allowed band is dropped without moving moveYStart,
                // so the next step is still measured from the last accepted position.
                if(topY <=moveMin || bottomY >= (getDecorView()?.height ?: 1920) - moveMax) return false

                moveYStart = y
                panelTopMargin = topY
                // layout moves the view at once. The margins are updated as well, so the next
                // layout pass keeps the dragged position.
                layout(left,topY,right,bottomY)

                val params = layoutParams as MarginLayoutParams
                params.setMargins(params.leftMargin,panelTopMargin,params.rightMargin,params.bottomMargin)
                return true
            }
            MotionEvent.ACTION_DOWN -> {
                val x = event.x.toInt()
                val y = event.y.toInt()
                // A press inside the anchor but outside contentView returns false on DOWN, so this
                // view gets no further events from that gesture.
                if(!isExpand && this.isContainCoord(this,x,y) && !isContentViewContainCoord(x,y)) {
                    return false
                }

                moveYStart = event.rawY.toInt()
            }
            MotionEvent.ACTION_UP -> {
                if(maybeMove){
                    maybeMove = false
                    return true
                }

                if(isExpand){
                    val x = event.x.toInt()
                    val y = event.y.toInt()
                    // Taps on the expanded content are left to contentView; only taps on the
                    // visible background can collapse the panel.
                    if(isContentViewContainCoord(x,y)){
                        return false
                    }
                    if(isBackgoundContainCoord(x,y) && backgroundView.visibility == View.VISIBLE && !(detectIsDismissPanel?.invoke() ?: false)){
                        unexpandPanel()
                        isExpand = false
                    }
                }else{
                    isExpand = true
                    maybeMove = false
                    expandPanel()
                }
            }
        }


        return true
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
    }

    /**
     * Grows the panel to fill its parent with no margins. contentView is first pinned at the
     * panel's old top so it does not jump. After the next layout, a one-time global layout
     * listener animates contentView to fill the panel, and the large view is shown when that
     * transition ends.
     */
    private fun expandPanel(){
        getActivity() ?: return
        val params = layoutParams as? MarginLayoutParams ?: return
        params.width = MarginLayoutParams.MATCH_PARENT
        params.height = MarginLayoutParams.MATCH_PARENT
        params.setMargins(0,0,0,0)
        layoutParams = params
        requestLayout()

        backgroundView.makeBlur()
        backgroundView.visibility = View.VISIBLE

        val panel = this
        contentView.run {
            (layoutParams as LayoutParams).let { params->
                contentTopMargin = (parent as View).top + top
                params.setMargins(0,this@FloatPanel.top,0,0)
                params.topToTop = LayoutParams.PARENT_ID
                params.bottomToBottom = LayoutParams.UNSET
                layoutParams = params
                requestLayout()
            }
        }


        viewTreeObserver.addOnGlobalLayoutListener( object : ViewTreeObserver.OnGlobalLayoutListener{
            override fun onGlobalLayout() {
                // Removed on its first call, so the expand animation runs once for each expansion.
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                Dispatcher.main{
                    val changeBounds = ChangeBounds()
                    changeBounds.addListener(object : TransitionListenerAdapter(){
                        override fun onTransitionEnd(transition: Transition) {
                            panel.contentView.setGrandViewVisiable(true,true)
                        }
                    })
                    TransitionManager.beginDelayedTransition(panel.contentView,changeBounds)
                    val params = (panel.contentView.layoutParams as LayoutParams).apply {
                        setMargins(0,0,0,0)
                        leftToLeft = LayoutParams.PARENT_ID
                        rightToRight = LayoutParams.PARENT_ID
                        topToTop = LayoutParams.PARENT_ID
                        bottomToBottom = LayoutParams.PARENT_ID
                    }
                    panel.contentView.run {
                        layoutParams = params
                        requestLayout()
                    }

                    panel.contentView.setMiniatureViewVisiable(false)
                    panel.contentView.setGrandViewInvisible()
                }
            }

        })
        blockTouch()
    }

    /**
     * Shrinks contentView back to contentTopMargin along the right edge. Only in onTransitionEnd
     * does closure resize the panel to the anchor, vertically re-centre the content and hide the
     * background, then call completion after a further 500 delay.
     */
    private fun unexpandPanel(completion: (() -> Unit?)? = null){
        val activity = getActivity() ?: return
        val panel = this
        contentView.setGrandViewInvisible()

        // Restores the anchor size and position once the shrink transition has ended
        val closure : (()-> Unit) = closure@{
            panel.contentView.setMiniatureViewVisiable(true,true)
            val params = layoutParams as? MarginLayoutParams ?: return@closure
            val width = DisplayUtil.dp2px(anchorWidth)
            val height = DisplayUtil.dp2px(anchorHeight)
            val (right,top) = caleAnchorRightSideCoord(activity)
            params.width = width
            params.height = height
            // The top comes from panelTopMargin, the dragged position, and not from the default
            // top.
            params.setMargins(right,panelTopMargin,params.rightMargin,params.bottomMargin)
            layoutParams = params
            requestLayout()

            val contentViewParams = contentView.layoutParams as? LayoutParams ?: return@closure
            contentView.run {
                contentViewParams.setMargins(0,0,0,0)
                contentViewParams.leftToLeft = LayoutParams.UNSET
                contentViewParams.rightToRight = ConstraintSet.PARENT_ID
                contentViewParams.topToTop = LayoutParams.PARENT_ID
                contentViewParams.bottomToBottom = LayoutParams.PARENT_ID
                layoutParams = contentViewParams
                requestLayout()
            }
            backgroundView.visibility = View.GONE
            if(completion == null) return@closure
            Dispatcher.mainDelay(500){
                completion()
            }
        }

        val changeBounds = ChangeBounds()
        changeBounds.addListener(object : TransitionListenerAdapter(){
            override fun onTransitionEnd(transition: Transition) {
                closure()
            }
        })
        TransitionManager.beginDelayedTransition(contentView,changeBounds)
        val contentViewParams = (contentView.layoutParams as LayoutParams).apply {
            setMargins(0,contentTopMargin,0,0)
            leftToLeft = LayoutParams.UNSET
            rightToRight = ConstraintSet.PARENT_ID
            topToTop = LayoutParams.PARENT_ID
            bottomToBottom = LayoutParams.UNSET
        }
        contentView.run {
            layoutParams = contentViewParams
            requestLayout()
        }

        contentView.setMiniatureViewInvisible()
        contentView.setGrandViewVisiable(false)
        blockTouch()
    }

    /**
     * Tests x and y against the range from 0 to the view's right and bottom values, with the edges
     * included.
     */
    private fun isContainCoord(view: View,x:Int,y:Int) : Boolean{
        val right = view.right
        val bottom = view.bottom
        return x >= 0 && x <= right && y >= 0 && y <= bottom
    }

    /**
     * Event coordinates are local to the panel, and contentView's left and top are also measured
     * in the panel, so the subtraction gives a point inside contentView. Example: with left 50 and
     * width 200, x = 250 gives relativeX 200, which counts as inside because the edges are
     * included.
     */
    private fun isContentViewContainCoord(x:Int,y:Int) : Boolean{
        val left = contentView.left
        val top = contentView.top
        val width = contentView.width
        val height = contentView.height

        val relativeX = x - left
        val relativeY = y - top

        return relativeX>=0 && relativeX <= width && relativeY >=0 && relativeY <= height
    }

    private fun isBackgoundContainCoord(x: Int,y: Int) : Boolean{
        val left = backgroundView.left
        val top = backgroundView.top
        val width = backgroundView.width
        val height = backgroundView.height

        val relativeX = x - left
        val relativeY = y - top

        return relativeX>=0 && relativeX <= width && relativeY >=0 && relativeY <= height
    }

    /**
     * Marks an animation as running; the flag is cleared by a task scheduled through
     * Dispatcher.mainDelay with 1000.
     */
    private fun blockTouch(){
        val panel = this
        isAnimating = true
        Dispatcher.mainDelay(1000){
            panel.isAnimating = false
        }
    }
}
