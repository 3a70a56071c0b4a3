/*
 * Attaches a draggable floating debug button to the activity's content frame while Tracing is on,
 * and exposes helpers that remove, show or hide it. Views are tagged with the page's formID plus
 * "debugbtn" or "debugMenu", and that tag is how the other helpers find them. A tap on the button
 * opens the menu through addMenu, while dragging moves the button vertically and then pins the new
 * position in layout params. Each menu button detaches the menu and runs one DebugPageHelper
 * action on the page. A single local expended flag, shared by all the listeners, tracks whether
 * the menu is open.
 */
package com.ixrenix.apaas.engine.bizuiengine.debug

import android.app.Activity
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.ixrenix.apaas.engine.R
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageBaseActivity2
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.servicese.Tracing
import com.ixrenix.apaas.widget.OnSafeClickListener

/**
 * The button is added only when Tracing is on and the page has an activity. If the activity is a
 * FormPageBaseActivity2 whose current page has a different formID, nothing is added; any other
 * activity type is not checked.
 */
fun FormPage2.enablePageDebugHelperIfNeed() {

    if (!Tracing.isOn()) {
        return
    }

    val activity2 = activity ?: return
    if (activity2 is FormPageBaseActivity2) {
        val currentPage = activity2.getFormPage()
        if (currentPage != null && currentPage.formID != formID) return //not the current page
    }

    val layoutParams = FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT
    )
    layoutParams.gravity = Gravity.END.or(Gravity.BOTTOM)

    val rootView = activity2.findViewById<ViewGroup>(android.R.id.content)
    // addFloatingMenus returns only the button; the menu is attached later, when the button is
    // clicked.
    rootView.addView(addFloatingMenus(this, activity2, rootView), layoutParams)
}

fun FormPage2.disablePageDebugHelper() {
    val activity = this.activity ?: return
    val rootView = activity.findViewById<ViewGroup>(android.R.id.content)
    // Lookup is by tag, so only views built for this formID are affected.
    val btn = rootView.findViewWithTag<View>("${formID}debugbtn")
    if (btn != null) {
        rootView.removeView(btn)
    }

    val menu = rootView.findViewWithTag<View>("${formID}debugMenu")
    if (menu != null) {
        rootView.removeView(menu)
    }
}

fun FormPage2.setPageDebugHelperVisible() {
    val activity = activity ?: return
    val rootView = activity.findViewById<ViewGroup>(android.R.id.content)
    val btn = rootView.findViewWithTag<View>("${formID}debugbtn")
    if (btn != null) {
        btn.visibility = View.VISIBLE
    }

    val menu = rootView.findViewWithTag<View>("${formID}debugMenu")
    if (menu != null) {
        menu.visibility = View.VISIBLE
    }
}

fun FormPage2.setPageDebugHelperInvisible() {
    val activity = activity ?: return
    val rootView = activity.findViewById<ViewGroup>(android.R.id.content)
    val btn = rootView.findViewWithTag<View>("${formID}debugbtn")
    if (btn != null) {
        // GONE, unlike INVISIBLE, also removes the views from layout.
        btn.visibility = View.GONE
    }

    val menu = rootView.findViewWithTag<View>("${formID}debugMenu")
    if (menu != null) {
        menu.visibility = View.GONE
    }
}

private fun addFloatingMenus(
    formPage: FormPage2,
    activity: Activity,
    rootView: ViewGroup
): View {
    val floatingBtn = FloatingActionButton(activity)
    floatingBtn.setImageResource(R.drawable.page_debug)
    floatingBtn.tag = "${formPage.formID}debugbtn"

    val menuView = LayoutInflater.from(activity).inflate(R.layout.menu_debug_floating_bar, rootView, false)
    menuView.tag = "${formPage.formID}debugMenu"

    // This flag is true while the menu is attached, and the touch, click and menu listeners all
    // read and flip it.
    var expended = false

    Log.d("DebugBtnTest", "(rootView as View).top ${rootView.top}  (rootView as View).bottom  ${rootView.bottom}")

    floatingBtn.setOnTouchListener(object : View.OnTouchListener {
        private var isMove = false
        private var downX = 0f
        private var downY = 0f
        private var downTime = System.currentTimeMillis()

        override fun onTouch(v: View, event: MotionEvent?): Boolean {
            // The content view's top margin offsets the bottom clamp and the bottomMargin computed
            // on release.
            val topMargin = if(rootView.layoutParams is ViewGroup.MarginLayoutParams)  (rootView.layoutParams as ViewGroup.MarginLayoutParams).topMargin else 0

            // A null event changes nothing and returns the current drag state.
            val motionEvent = event ?: return isMove
            when (motionEvent.action) {
                MotionEvent.ACTION_DOWN -> {
                    isMove = false
                    downX = motionEvent.x
                    downY = motionEvent.y
                    downTime = System.currentTimeMillis()

                    // The menu is detached here but expended stays true. On a plain tap, the click
                    // listener then sees true and flips it to false without re-adding, so tapping
                    // an open menu closes it.
                    if (expended) rootView.removeView(menuView) //移动的时候如果打开了菜单 先消失
                }
                MotionEvent.ACTION_MOVE -> {
                    val moveX = motionEvent.x - downX
                    val moveY = motionEvent.y - downY
                    // A move counts only when both deltas are nonzero; x only gates the move, and
                    // only the vertical position changes.
                    if (!moveX.equals(0f) && !moveY.equals(0f)) {
                        // Event coordinates are relative to the button, so y minus downY is the
                        // finger's offset from the grab point, and adding it to top keeps that
                        // point under the finger.
                        val top = v.top.toFloat() + moveY
                        var finalTop = top.toInt()
                        var finalBottom = finalTop + v.height
                        if (finalTop < 0) {
                            Log.d("DebugBtnTest", "top $finalTop< (rootView as View).top ${rootView.top}")
                            finalTop = 0
                            finalBottom = v.height
                        } else if (finalBottom > rootView.height) {
                            Log.d("DebugBtnTest", "bottom > (rootView as View).bottom")
                            finalBottom = rootView.bottom - topMargin
                            finalTop = finalBottom - v.height
                        }
                        // setTop and setBottom move the view without a layout pass, and on release
                        // the position is turned into layout params.
                        v.setTop(finalTop)
                        v.setBottom(finalBottom)
                        Log.d("DebugBtnTest", "top $finalTop bottom $finalBottom moved v.bottom = ${v.bottom}")
                        isMove = true
                    }
                }
                MotionEvent.ACTION_UP -> {
                    //判断是否为点击(保留原有的点击事件)
                    if (!isMove) {
                        v.performClick()
                        // Returning true here keeps the button's own onTouchEvent from handling
                        // this UP as well.
                        return true
                    }
                    // After a drag the menu is already detached, so only the flag is cleared.
                    if (expended) expended = !expended //移动之后 菜单收起的状态

                    val layoutParams = FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    layoutParams.gravity = Gravity.END.or(Gravity.BOTTOM)
                    // This converts the dragged position into a margin from the bottom. Example:
                    // rootView bottom 1000, topMargin 0 and v.bottom 700 give a bottomMargin of
                    // 300.
                    layoutParams.bottomMargin = rootView.bottom - topMargin - v.bottom
                    Log.d("DebugBtnTest", "v.bottom = ${v.bottom} marginBottom = ${layoutParams.bottomMargin}")
                    layoutParams.rightMargin = 0
                    v.layoutParams = layoutParams
                }
            }

            // DOWN returns false, so the button's own touch handling also receives the gesture;
            // once a move has happened, events are consumed.
            return isMove
        }
    })

    floatingBtn.setOnClickListener {
        // The menu is added only when it is closed; closing works through the DOWN-time removal
        // described above.
        if (!expended) {
            addMenu(menuView, floatingBtn, rootView)
        }
        expended = !expended
    }

    val refreshBtn = menuView.findViewById<Button>(R.id.btn_refresh_page)
    val paramsBtn = menuView.findViewById<Button>(R.id.btn_display_params)
    val formDetailBtn = menuView.findViewById<Button>(R.id.btn_display_page_info)
    val offlineSqlBtn = menuView.findViewById<Button>(R.id.btn_display_offline_sql)

    val debugHelper = object : DebugPageHelper {
        override fun debugCurrentPage(): FormPage2 {
            return formPage
        }
    }

    // Each action first detaches the menu and flips expended from true to false, then runs on this
    // page.
    refreshBtn.setOnClickListener(object : OnSafeClickListener() {
        override fun onSafeClick(v: View?) {
            rootView.removeView(menuView)
            expended = !expended
            debugHelper.refreshPage()
        }
    })

    paramsBtn.setOnClickListener(object : OnSafeClickListener() {
        override fun onSafeClick(v: View?) {
            rootView.removeView(menuView)
            expended = !expended
            debugHelper.showFormParams()
        }
    })

    formDetailBtn.setOnClickListener(object : OnSafeClickListener() {
        override fun onSafeClick(v: View?) {
            rootView.removeView(menuView)
            expended = !expended
            debugHelper.showFormDetail()
        }
    })

    offlineSqlBtn.setOnClickListener(object : OnSafeClickListener() {
        override fun onSafeClick(v: View?) {
            rootView.removeView(menuView)
            expended = !expended
            debugHelper.showOfflineSql()
        }
    })

    return floatingBtn
}


private fun addMenu(
    menuView: View,
    homeView: View,
    rootView: ViewGroup
) {
    val menuLayoutParams = FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT
    )
    menuLayoutParams.gravity = Gravity.END
    // The right margin equals the button width, so the right-aligned menu sits just left of the
    // button.
    menuLayoutParams.rightMargin = homeView.width
    // When the button's bottom is below half of the root height, the menu starts four button
    // heights above that bottom. Example: a root height of 1000 with the button at 800–900 gives a
    // topMargin of 500; otherwise the menu is aligned with the button's top.
    val margTop = if (homeView.bottom > rootView.height / 2) {
        homeView.bottom - homeView.height * 4
    } else {
        homeView.top
    }
    menuLayoutParams.topMargin = margTop
    rootView.addView(menuView, menuLayoutParams)
}
