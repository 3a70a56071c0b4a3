/*
 * Builds a filter bar from an inflated layout whose sections all start hidden and appear as
 * callers add content: a main row of fields, fixed-width buttons, inner search, scan and advanced
 * icons, and a weighted grid of filter cells. Adding to the main row or buttons, or showing an
 * inner icon, also reveals filterFlexLayout, while the grid is shown on its own. The scan panel
 * swaps places with the filter condition area, and scan results go to the ViewObservable given
 * through setViewObservable. The advanced icon opens a full-screen popup whose show, reset and
 * close events go to the OnAdvanceDelegate, and the close reports whether OK was pressed.
 */
package com.ixrenix.apaas.widget.view.filter

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.ViewObservable
import com.ixrenix.apaas.base.component.util.ColorUtil
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.utils.DeviceUtil
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.manager.IconDataManager
import com.ixrenix.apaas.widget.view.window.BackgroundDarkPopupWindow

/**
 * FormViewBehavior is met by returning this view from getView; refresh ignores its data, so
 * content changes only through the add, show and listener methods.
 */
class FormFilterGridView(context: Context) : ConstraintLayout(context), FormViewBehavior<String> {

    private lateinit var filterFlexLayout : LinearLayout
    private lateinit var mainLayout : LinearLayout
    private lateinit var buttonsLayout : LinearLayout
    private lateinit var girdLayout : LinearLayout
    private lateinit var innerSearchBtn : LinearLayout;
    private lateinit var innerScanBtn : ImageView
    private lateinit var innerAdvBtn : ImageView
    /**
     * Set by setAdvancedListener; showAdvancedSearchWindow copies it to a local and does nothing
     * while it is null.
     */
    private var advanceDelegate : OnAdvanceDelegate? = null
    private lateinit var filterCondition : LinearLayout;
    private lateinit var formScanView : RelativeLayout;
    /**
     * True only between an OK click and the dismiss listener, which passes it to onClose and then
     * clears it for the next opening.
     */
    private var tag : Boolean = false
    private lateinit var resultTv: TextView
    /**
     * Null until setViewObservable is called; until then scan results are shown but not reported.
     */
    private var viewObservable: ViewObservable? = null


    init {
        // attachToRoot is true, so the layout's views become children of this ConstraintLayout and
        // the findViewById calls below can reach them.
        LayoutInflater.from(context).inflate(R.layout.filter_grid_content_view, this, true);
        filterCondition = findViewById(R.id.form_filter_condition)
        formScanView = findViewById(R.id.scan_content)
        // Every section is hidden here; an unused section therefore takes no space until a later
        // add or show call makes it visible.
        formScanView.visibility = View.GONE;
        resultTv = findViewById(R.id.tv_scan_result)
        filterFlexLayout = findViewById(R.id.form_filter_flex_layout);
        filterFlexLayout.visibility = View.GONE;
        mainLayout = findViewById(R.id.form_filter_main_layout);
        mainLayout.visibility = View.GONE;
        innerSearchBtn = findViewById(R.id.form_filter_inner_search_btn)
        innerSearchBtn.visibility = View.GONE;
        innerScanBtn = findViewById(R.id.form_filter_inner_scan_btn)
        innerScanBtn.visibility = View.GONE;
        innerAdvBtn = findViewById(R.id.form_filter_inner_adv_btn)
        innerAdvBtn.visibility = View.GONE;
        buttonsLayout = findViewById(R.id.form_filter_buttons_layout);
        buttonsLayout.visibility = View.GONE;
        girdLayout = findViewById(R.id.form_filter_gird_layout);
        girdLayout.visibility = View.GONE;
        // Icons are drawn by IconDataManager from a name, a tint and size 18; search uses the
        // primary color, while scan and filter use text2.
        innerSearchBtn.findViewById<ImageView>(R.id.form_filter_inner_search_btn_icon).setImageBitmap(
            IconDataManager.getIcon(
                context,
                "search",
                context.resources.getColor(R.color.primary),
                18
            )
        )
        innerScanBtn.setImageBitmap(
            IconDataManager.getIcon(
                context,
                "scan",
                context.resources.getColor(R.color.text2),
                18
            )
        )

        innerAdvBtn.setImageBitmap(
            IconDataManager.getIcon(
                context,
                "filter",
                context.resources.getColor(R.color.text2),
                18
            )
        )
    }

    public fun addMainView(view: View, width: String?, flex: String?) {
        // Width is in dp and flex is a weight, and each must parse as a float or toFloat throws.
        // An empty width gives a 0px base so only the weight sizes the view, e.g. width null and
        // flex "2" gives weight 2; width "80" with flex null gives 80dp plus a weight-1 share of
        // leftover space.
        var params = LinearLayout.LayoutParams(
            if (width.isNullOrEmpty()) 0 else DisplayUtil.dp2px(width.toFloat()),LinearLayout.LayoutParams.MATCH_PARENT)
        params.weight = if (flex.isNullOrEmpty()) 1F else flex.toFloat()
        // A 0-width view with weight 0 would get no space, so an empty width with flex "0" is set
        // back to weight 1.
        if ((width.isNullOrEmpty()) && flex == "0") {
            params.weight = 1F
        }
        mainLayout.addView(view, params)
        mainLayout.visibility = View.VISIBLE
        filterFlexLayout.visibility = View.VISIBLE
    }

    public fun addInnerSearchButton() {
        // The three inner icon methods only reveal views already in the layout; their clicks are
        // wired by setSearchListener, setScanListener and setAdvancedListener.
        innerSearchBtn.visibility = View.VISIBLE;
        filterFlexLayout.visibility = View.VISIBLE
    }
    public fun addInnerScanButton() {
        innerScanBtn.visibility = View.VISIBLE;
        filterFlexLayout.visibility = View.VISIBLE
    }
    public fun addInnerAdvancedButton() {
        innerAdvBtn.visibility = View.VISIBLE;
        filterFlexLayout.visibility = View.VISIBLE
    }
    public fun addButton(child: View, width: String?, flex: String?) {
        // Buttons get a fixed dp width, 36dp when width is null or empty, full height and no
        // weight.
        var params = LinearLayout.LayoutParams(
            DisplayUtil.dp2px(if (width.isNullOrEmpty()) 36F else width.toFloat()),
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        buttonsLayout.addView(child, params)
        buttonsLayout.visibility = View.VISIBLE;
        filterFlexLayout.visibility = View.VISIBLE
    }
    /**
     * Packs views into rows of rowSpan units, each row a filter_grid_row at least 36dp high. Each span is
     * clamped to 1..rowSpan and used as the cell's weight. spans needs an entry for every view,
     * and all strings must parse as Int. Example with rowSpan 4 and spans 2,3,1: the 3 doesn't fit
     * the 2 units left, so row one holds the 2-wide cell plus a weight-2 empty filler, and row two
     * holds the 3 and 1 cells.
     */
    public fun addGridViews(rowSpan: String, views: List<View>, spans: List<String>) {
        // maxSpan is a row's width in units, lineSpan the units still free in the row being
        // filled, and lineGroup the cells waiting to be placed in that row.
        var maxSpan = rowSpan.toInt()
        var lineSpan = maxSpan
        var lineGroup = mutableListOf<View>()
        views.forEachIndexed { index, view ->
            var curSpan = Math.max(Math.min(spans[index].toInt(), maxSpan), 1)
            // Each cell is a wrapper LinearLayout with 0 width and weight curSpan, so a row's
            // width is split in proportion to span; the view fills its wrapper.
            val layoutParams = LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT, curSpan.toFloat() )
            if (lineSpan >= curSpan) {
                var linearLayout = LinearLayout(context)
                linearLayout.orientation = LinearLayout.HORIZONTAL
                linearLayout?.layoutParams = layoutParams
                linearLayout.addView(
                    view,
                    LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
                )
                lineGroup.add(linearLayout)
            }
            // lineSpan is reduced before the look-ahead below, so it now holds what is still free
            // in this row.
            lineSpan -= curSpan
            // Looks at the next span, clamped the same way; -1 marks the last view.
            var nextSpan = if (index + 1 < spans.size) Math.max(Math.min(spans[index + 1].toInt(), maxSpan), 1) else -1;
            // Flushes when the next cell would not fit or this is the last view. With rowSpan 4
            // and spans 2,2: after the first, lineSpan is 2 and next is 2, so no flush; after the
            // second, lineSpan is 0 and next is -1, so the row is flushed with no filler.
            if (nextSpan > lineSpan || nextSpan == -1) {

                // Inflated against girdLayout without attaching, so the row's own layout params
                // are built for that parent; it is attached further down.
                var parentLinearLayout : LinearLayout = LayoutInflater.from(context).inflate(R.layout.filter_grid_row, girdLayout,false) as LinearLayout
                lineGroup.forEach {
                    parentLinearLayout.addView(it)
                }
                // Leftover units become an empty weighted view so the cells keep their share
                // instead of stretching; one span-1 cell with rowSpan 3 gets a weight-2 filler and
                // about a third of the width.
                if (lineSpan > 0) {
                    val params = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        lineSpan.toFloat()
                    )
                    var viewGroup = LinearLayout(context)
                    viewGroup.layoutParams = params
                    parentLinearLayout.addView(viewGroup)
                }
                girdLayout.addView(parentLinearLayout, LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ))
                // Clearing the group and restoring lineSpan makes the next view start a new row
                // with all maxSpan units free.
                lineGroup.clear()
                lineSpan = maxSpan;
            }
        }
        // The grid is made visible even when views is empty, in which case it holds no rows.
        girdLayout.visibility = View.VISIBLE;
    }

    public fun setSearchListener(onClickListener: View.OnClickListener) {
        // The caller's listener is wrapped in OnSafeClickListener, and each call replaces the
        // previous listener on innerSearchBtn.
        innerSearchBtn.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View) {
                onClickListener.onClick(v)
            }
        })
    }

    public fun showScanContentView(scanResult : String?) {

        // Swaps the filter condition area for the scan panel; a null result clears the text, and
        // the observable gets the raw result, null included.
        filterCondition.visibility = View.GONE
        formScanView.visibility = View.VISIBLE
        if (scanResult != null) {
            resultTv.text = scanResult
        }
        else
        {
            resultTv.text = ""
        }
        viewObservable?.onViewDataChange(FormViewData(scanResult));
    }

    public fun setScanListener(onScanIconReopen: View.OnClickListener, onScanIconClosed: View.OnClickListener) {
        // The inner scan icon and image_scan inside the scan panel both call onScanIconReopen.
        innerScanBtn.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View) {
                onScanIconReopen.onClick(v)
            }
        })
        findViewById<ImageView>(R.id.image_scan).setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View) {
                onScanIconReopen.onClick(v)
            }
        })
        findViewById<ImageView>(R.id.image_scan_close).setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View) {
                // The filter condition area is restored before onScanIconClosed runs, so the
                // callback sees the scan panel already hidden; the observable is not notified on
                // close.
                filterCondition.visibility = View.VISIBLE
                formScanView.visibility = View.GONE
                onScanIconClosed.onClick(v)
            }
        })

    }
    public fun setAdvancedListener(delegate: OnAdvanceDelegate) {
        // The delegate is stored before the listener is set, so every window opened from
        // innerAdvBtn has one.
        advanceDelegate = delegate
        innerAdvBtn.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View) {
                showAdvancedSearchWindow()

            }
        })
    }

    override fun getView(): View {
        return this;
    }

    override fun refresh(data: FormViewData<String>) {

    }

    public fun setViewObservable(viewObservable: ViewObservable) {
        this.viewObservable = viewObservable
    }

    private fun showAdvancedSearchWindow() {
        // Builds a new popup on each call, so delegate callbacks get a fresh contentView every
        // time; contentView is null if filter_window_content is missing or is not a LinearLayout.
        val advanceDelegate = this.advanceDelegate
        // 创建布局
        if (advanceDelegate != null) {
            val sysLayoutInflater = LayoutInflater.from(context)
            // With a null root, attachToRoot has no effect and the inflated layout's own root is
            // returned.
            val filterWindow = sysLayoutInflater.inflate(R.layout.layout_filter_advance_search_window, null, true)
            val contentView = filterWindow.findViewById<View>(R.id.filter_window_content)  as? LinearLayout
            val window = createWindow(filterWindow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

            val rootClickView: View? = filterWindow.findViewById(R.id.filter_window_root)
            val resetClickView: View? = filterWindow.findViewById(R.id.filter_window_reset)
            val okClickView: View? = filterWindow.findViewById(R.id.filter_window_ok)
            // Each click target is looked up as nullable, so a layout lacking one simply lacks
            // that action; clicking filter_window_root closes without confirming.
            rootClickView?.setOnClickListener {
                window.dismiss();
            }
            resetClickView?.setOnClickListener {
                // Reset leaves the window open and lets the delegate clear its fields inside
                // contentView.
                advanceDelegate.onReset(contentView)
            }
            okClickView?.setOnClickListener {
                // tag is set true only here and cleared after each close, and onClose receives its
                // current value, so OK is how a confirmed close is reported.
                tag = true
                window.dismiss();
            }

            // Runs on every dismissal whatever caused it, so onClose fires once per opening; the
            // keyboard is hidden from contentView's window first.
            window.setOnDismissListener {
                var inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager;
                inputMethodManager?.hideSoftInputFromWindow(contentView?.windowToken, 0);

                advanceDelegate.onClose(contentView, tag)
                tag = false
            }
            // The darkening options of BackgroundDarkPopupWindow are all set before the window is
            // shown.
            window.setDarkStyle(-1)
            window.setDarkColor(ColorUtil.parseColor("#a0000000"))
            window.resetDarkPosition()
            window.darkFillScreen()
            window.animationStyle = R.style.RightAnimationWindow
            window.showAtLocation(this, Gravity.CENTER, 0, 0)
            // Device-specific workaround: resize the popup content to the visible area
            if (DeviceUtil.getDeviceInfo() == "PCT-AL10") {
                window.contentView.viewTreeObserver.addOnGlobalLayoutListener {
                    // 获取当前窗口的可见区域大小
                    val rect = Rect()
                    window.contentView.getWindowVisibleDisplayFrame(rect)
                    val usableHeight = rect.bottom - rect.top

                    // 如果键盘弹出（可用高度小于一定阈值），动态调整PopupWindow的高度
                    if (rect.bottom < 2000) {
                        // Usable height is the visible frame's bottom minus top; a frame from top
                        // 80 to bottom 1400 is under 2000, so the content is set to 1320 px high.
                        val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, usableHeight)
                        window.contentView.layoutParams = params
                        window.contentView.requestLayout()
                    } else {
                        // 键盘收起时恢复原始高度
                        val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
                        // A bottom of 2000 or more puts the content back to MATCH_PARENT height.
                        window.contentView.layoutParams = params
                        window.contentView.requestLayout()
                    }
                }
            }

            // onShow comes after showAtLocation, so the delegate fills contentView while the
            // window is already on screen.
            advanceDelegate.onShow(contentView)
        }

    }


    private fun createWindow(
        filterWindow: View?,
        widthSpec: Int,
        heightSpec: Int
    ): BackgroundDarkPopupWindow {


        val window = BackgroundDarkPopupWindow(filterWindow, widthSpec, heightSpec)

        // Focusable so fields in the popup can take keyboard input; the background is an empty
        // BitmapDrawable.
        window.setFocusable(true)
        window.setBackgroundDrawable(BitmapDrawable())

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);

        // setSoftInputMode replaces the whole mode on each call, so ADJUST_RESIZE from this later
        // call is the mode in effect.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        return window
    }

    /**
     * Same focus, background and soft input setup as createWindow, applied to a plain PopupWindow
     * with no darkening options.
     */
    private fun createWindowNormal(filterWindow: View?, widthSpec: Int, heightSpec: Int): PopupWindow {


        val window = PopupWindow(filterWindow, widthSpec, heightSpec)

        window.setFocusable(true)
        window.setBackgroundDrawable(BitmapDrawable())

        window.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED;

        window.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;

        return window
    }
}
