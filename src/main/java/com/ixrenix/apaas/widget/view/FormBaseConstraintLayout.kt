/*
 * Provides an abstract ConstraintLayout form row: a required mark, a title, a content view
 * supplied by a subclass inside a background FrameLayout, and an error text row, all placed
 * against four guidelines whose insets depend on the display mode. Each constructor runs
 * parseConfig to turn the mode string, orientation and ViewBean settings into fields. It then runs
 * initView, which builds the children, gives them ids and calls updateLayoutConstraints to rebuild
 * a ConstraintSet from those fields. Public setters later change the title, width, required and
 * read-only state, either by editing child layout params directly or by cloning and reapplying a
 * ConstraintSet. A later updateLayoutConstraints call resets several of those direct edits, such
 * as the content margins and the spacer height.
 */
package com.ixrenix.apaas.widget.view

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.IntDef
import androidx.annotation.StringDef
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.END
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.constraintlayout.widget.ConstraintSet.START
import androidx.constraintlayout.widget.ConstraintSet.TOP
import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bean.ViewBean
import com.ixrenix.apaas.base.component.util.ColorUtil
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.widget.R

/**
 * 表单组件基类 ConstraintLayout 实现
 * 核心能力：标题、内容区、边框样式、必填标识、错误提示、文本与内容布局、基础边距配置
 */
abstract class FormBaseConstraintLayout : ConstraintLayout {

    // ========== 枚举注解定义 ==========
    @IntDef(VERTICAL, HORIZONTAL)
    @Retention(AnnotationRetention.SOURCE)
    annotation class OrientationMode

    /**
     * Callers may pass any of these strings, or composites such as PLAIN_BASIC, but after
     * parseMode the mode field only ever holds PLAIN, COMPACT or FREE.
     */
    @StringDef(PLAIN, COMPACT, FREE, BASIC, CARD, GRID)
    @Retention(AnnotationRetention.SOURCE)
    annotation class Mode

    // ========== 常量定义 ==========
    companion object {
        const val TAG = "FormBaseViewGroup"
        const val PLAIN = "plain"
        const val COMPACT = "compact"
        const val FREE = "free"
        const val BASIC = "basic"
        const val CARD = "card"
        const val GRID = "grid"
        const val VERTICAL = 1
        const val HORIZONTAL = 0

        /**
         * Composite mode strings: parseMode maps each one to its first part, and isBasic() returns
         * true for all of them because each contains "basic".
         */
        const val PLAIN_BASIC = "plain_basic"
        const val FREE_BASIC = "free_basic"
        const val COMPACT_BASIC = "compact_basic"

        // UI常量 px
        private val ERROR_LINE_WIDTH = DisplayUtil.dp2px(5f)
        private val ERROR_TEXT_HEIGHT = DisplayUtil.dp2px(12f)
        private const val ERROR_TEXT_SIZE = 11 //sp

        const val BORDER_COLOR = "#D4D4D4"

        /**
         * Line height in dp used for 14sp text. The title padding math subtracts it from a row
         * height, e.g. (28 - 18) / 2 = 5 for PLAIN.
         */
        const val HEIGHT_OF_14_SP = 18f

        const val COMPACT_CONTENT_MIN_HEIGHT = 24f
        const val COMPACT_PADDING_VERTICAL = 2f
        const val COMPACT_PADDING_HORIZONTAL = 12f

        /**
         * Height in dp given to contentSpacer by applyBaseConstraints, so the content area is
         * never shorter than this, even when the content view is empty.
         */
        const val PLAIN_CONTENT_MIN_HEIGHT =
            36f
        const val PLAIN_PADDING_VERTICAL = 10f
        const val PLAIN_TITLE_MIN_HEIGHT = 28f
        const val PLAIN_PADDING_HORIZONTAL = 12f

        const val FREE_CONTENT_MIN_HEIGHT = 36f
        const val FREE_PADDING_VERTICAL = 6f
        const val FREE_TITLE_MIN_HEIGHT = 28f
        const val FREE_PADDING_HORIZONTAL = 12f
    }

    // ========== 核心字段 ==========
    @get:JvmName("errorTextViewProperty")
    lateinit var errorTextView: TextView

    fun getErrorTextView(): TextView = errorTextView
    /**
     * Created in initView. setTitleText, setTips and setTitlecolor forward to it, and its title
     * text decides its visibility in updateLayoutConstraints.
     */
    lateinit var titleView: FormBaseTitleView
    @Deprecated("不支持动态配置")
    var contentViewMargin: Rect? = null

    // Layout组件
    private lateinit var requireTextView: TextView
    /**
     * Returned by initContentView. It sits inside contentBackgroundView with MATCH_PARENT width
     * and WRAP_CONTENT height, and its top and bottom margins are set by applyBaseConstraints and
     * resetViewToConstraint.
     */
    private lateinit var contentView:  View
    /**
     * A 1 px wide invisible child of contentBackgroundView. Only its height matters: it acts as
     * the minimum height of the content area.
     */
    private lateinit var contentSpacer: View
    lateinit var errorWrapper: FrameLayout
    /**
     * Holds the four guidelines made by initLayoutPadding from the current mode's insets. Every
     * constraint that respects the row's padding targets these guidelines, not the parent edges.
     */
    private lateinit var guideline: LayoutGuideline

    /**
     * In dp: 3 in COMPACT, 9 otherwise. Used as the content view's bottom margin, as its top
     * margin in VERTICAL, and as the title's bottom padding in VERTICAL.
     */
    private var contentVerticalMargin: Float = 0f
    /**
     * In dp: 3 in COMPACT, 5 otherwise. Used as the top offset of the title and the required mark
     * when orientation is VERTICAL.
     */
    private var titleVerticalMargin: Float = 0f
    // 样式配置字段
    @get:JvmName("modeProperty")
    var mode = PLAIN
        private set

    /**
     * The property getter is renamed via JvmName so this explicit getter can exist. The value is
     * always one of PLAIN, COMPACT or FREE, set by parseConfig.
     */
    fun getMode(): String = mode
    var textBaseAlignment = ""
    /**
     * HORIZONTAL (0) puts the title at a fixed width left of the content. VERTICAL (1) stacks the
     * title above the content.
     */
    private var orientation: Int = 0
    /**
     * In dp, used only in HORIZONTAL layouts as the top offset of the title, the required mark and
     * the content view. Set per mode in addBasePadding: 9 for PLAIN and FREE, 3 for COMPACT.
     * setContentPadding adds to it.
     */
    private var contentTopMargin: Float = 0f
    /**
     * True while setTitleText has removed the 12dp gap between title and content because the title
     * was hidden. The next non-empty title restores the gap only if this flag is set.
     */
    private var titleChanged: Boolean = false
    private var isRequired: Boolean = false

    /**
     * Title width in dp for HORIZONTAL layouts. It is replaced only by non-negative values from
     * ViewBean or setViewTitleWidth.
     */
    private var titleWidth = 110f

    @Deprecated("不支持该显示模式")
    private var isShowFreeModeBorder = true
    /**
     * Cleared by cancelBg. refreshTheme checks it before putting the free-mode drawable back.
     */
    private var isNeedBg = true

    private var hideTitle: Boolean = false
    private lateinit var contentBackgroundView: FrameLayout
    @get:JvmName("readOnlyProperty")
    @set:JvmName("readOnlyPropertySet")
    var isReadOnly: Boolean = false
        /**
         * 对外判断当前是否为 只读。
         */
        get() = field
        /**
         * 设置组件是否为 只读。
         */
        set(value) {
            // The field is stored first, because setRequireVisible and freeModeDrawable both read
            // isReadOnly.
            field = value
            // Reapplies the required-mark rule: a read-only row hides the mark and also clears any
            // error text.
            setRequireVisible(isRequired)
            refreshTheme()
        }

    /**
     * The property's accessors carry JvmName overrides so that this function and setReadOnly keep
     * the conventional Java names without a signature clash.
     */
    fun isReadOnly(): Boolean = isReadOnly

    open fun setReadOnly(readOnly: Boolean) {
        isReadOnly = readOnly
    }
    /**
     * True when the raw mode string contains "grid". The content area's bottom is then tied to the
     * parent bottom instead of the bottom guideline.
     */
    var isGrid: Boolean = false
        private set

    /**
     * 对外判断当前是否为 基础版。
     */
    var isBasic: Boolean = false
        /**
         * Also true for any mode containing "grid". A basic row has zero guideline insets and
         * hides the title and required mark.
         */
        private set


    // ========== 构造函数 ==========
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // XML inflation has no model, so a PLAIN, HORIZONTAL configuration with an empty ViewBean
        // is used.
        parseConfig(PLAIN, HORIZONTAL, ViewBean(JsonObject()))
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        parseConfig(PLAIN, HORIZONTAL, ViewBean(JsonObject()))
        initView(context)
    }

    /**
     * Builds a row from code. A null mode becomes PLAIN and a null orientation becomes HORIZONTAL,
     * but a non-empty title position in the model still overrides the orientation.
     */
    constructor(
        context: Context,
        @Mode mode: String?,
        @OrientationMode orientation: Int?,
        model: ViewBean
    ) : super(context) {
        // Runs inside the superclass part of construction, so a subclass's initContentView
        // executes before that subclass's own property initializers have run.
        parseConfig(mode, orientation, model)
        initView(context)
    }

    constructor(
        context: Context,
        @Mode mode: String?,
        @OrientationMode orientation: Int?,
        model: ViewBean,
        showFreeModeBorder: Boolean
    ) : super(context) {
        // Stored before initView, because the FREE layout pass builds the border drawable from
        // this flag.
        this.isShowFreeModeBorder = showFreeModeBorder
        parseConfig(mode, orientation, model)
        initView(context)
    }


    protected abstract fun initContentView(context: Context): View

    /**
     * 解析配置
     */
    private fun parseConfig(
        mode: String?, orientation: Int?, model: ViewBean
    ) {
        // The grid and basic flags are computed from the raw string, before parseMode collapses
        // it.
        isGrid = mode?.contains(GRID) ?: false
        isBasic = isBasic(mode)
        this.mode = parseMode(mode)
        this.orientation = orientation ?: HORIZONTAL

        // Only the exact string "1" hides the title.
        this.hideTitle = model.getHideTitle() == "1"

        if (model.getTitlePosition().isNotEmpty()) {
            // Any non-empty position other than "left" means VERTICAL, and it overrides the
            // orientation argument.
            this.orientation = if (model.getTitlePosition() == "left") HORIZONTAL else VERTICAL
        }

        if (model.getTitleWidth().isNotEmpty()) {
            try {
                // A width that cannot be parsed, such as "abc", is logged, and the previous
                // titleWidth is kept (110 at first).
                val f = model.getTitleWidth().toFloat()
                if (f >= 0f) {
                    this.titleWidth = f
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Re-parses the configuration and rebuilds the constraints only. The guidelines,
     * contentTopMargin and the vertical margins chosen in initView for the first mode are kept.
     */
    fun updateView(mode: String?, orientation: Int?, model: ViewBean) {
        parseConfig(mode, orientation, model)
        updateLayoutConstraints() // 仅更新约束，无需重建布局
    }

    /**
     * 解析显示模式
     */
    @Mode
    private fun parseMode(mode: String?): String {
        // Two steps: first collapse composites and unsupported styles, then force anything left to
        // a supported value. For example "compact_basic" gives COMPACT, "card" gives PLAIN, and
        // "card_grid" passes the first step unchanged but becomes PLAIN in the second.
        val safeMode = when (mode) {
            null, "", CARD, GRID, BASIC -> PLAIN
            PLAIN_BASIC -> PLAIN
            COMPACT_BASIC -> COMPACT
            FREE_BASIC -> FREE
            else -> mode
        }
        return when (safeMode) {
            PLAIN, COMPACT, FREE -> safeMode
            else -> PLAIN
        }
    }

    private fun isBasic(mode: String?): Boolean {
        // "grid" counts as basic too, so "grid" gives isBasic = true, isGrid = true and mode
        // PLAIN.
        return mode?.contains("basic") == true || mode?.contains("grid") == true
    }

    /**
     * 初始化视图：初始化所有组件 → 构建层级 → 设置ID → 配置约束集
     */
    private fun initView(context: Context) {
        // 1. 初始化所有组件
        errorTextView = initErrorView(context)
        // The error TextView is wrapped in a FrameLayout so that the constraints size and place
        // the wrapper while the text keeps WRAP_CONTENT.
        errorWrapper = FrameLayout(context)
        errorWrapper.addView(errorTextView, FrameLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        ))

        titleView = FormBaseTitleView(context)
        requireTextView = initRequireText(context)
        // The subclass supplies the content view here. It is added to contentBackgroundView later
        // in addViews.
        contentView = initContentView(context)
        contentBackgroundView = FrameLayout(context)
        contentSpacer = View(context)
        // The spacer is added first, so the content view added later draws above it.
        contentBackgroundView.addView(
            contentSpacer,
            FrameLayout.LayoutParams(1, 1),
        )

        // Order matters here: addBasePadding creates the guidelines that every later constraint
        // targets, the ids must exist before the ConstraintSet refers to them, and the children
        // must be attached before updateLayoutConstraints clones this layout.
        addBasePadding()
        // 2. 设置所有组件ID
        initViewIds()

        // 3. 构建视图层级
        addViews()

        // 4. 配置ConstraintSet
        updateLayoutConstraints()
        updateModeUiConfig()
    }

    /**
     * Vertical padding that centres one 18dp text line in the mode's title row: COMPACT gives (24
     * - 18) / 2 = 3, and the other modes give (28 - 18) / 2 = 5.
     */
    private fun getBaseTitleViewPadding() : Float {
        return  when(mode){
            COMPACT -> (24f - HEIGHT_OF_14_SP) / 2
            PLAIN -> (PLAIN_TITLE_MIN_HEIGHT - HEIGHT_OF_14_SP) / 2
            FREE -> (PLAIN_TITLE_MIN_HEIGHT - HEIGHT_OF_14_SP) / 2
            else -> (PLAIN_TITLE_MIN_HEIGHT - HEIGHT_OF_14_SP) / 2
        }
    }

    private fun addBasePadding() {
        // Chooses the guideline insets for the mode and sets contentTopMargin. This must run after
        // parseConfig, because it reads mode and isBasic.
        when (mode) {
            COMPACT -> initCompactPadding()
            PLAIN -> initPlainPadding()
            FREE -> initFreePadding()
            else -> initPlainPadding()
        }

        // Basic rows replace the mode's guidelines with zero-inset ones, while keeping the
        // contentTopMargin set by the mode branch above.
        if (isBasic) {
            initBasicPadding()
        }
        titleVerticalMargin = when (mode) {
            COMPACT -> 3f
            else -> 5f
        }
        contentVerticalMargin = when (mode) {
            COMPACT -> 3f
            else -> 9f
        }
        // The guidelines become children so that the ConstraintSet can connect to them by id.
        addView(guideline.topGuideline)
        addView(guideline.bottomGuideline)
        addView(guideline.startGuideline)
        addView(guideline.endGuideline)
    }

    private fun initLayoutPadding(
        top: Float,
        bottom: Float,
        start: Float,
        end: Float,
    ) {
        // Each call creates a new set of guidelines. addBasePadding adds only the set that exists
        // when it reaches these addView calls.
        guideline = LayoutGuideline(
            createTopGuideline(this, top),
            createBottomGuideline(this, bottom),
            createStartGuideline(this, start),
            createEndGuideline(this, end)
        )
    }

    private fun initPlainPadding() {
        initLayoutPadding(
            PLAIN_PADDING_VERTICAL,
            PLAIN_PADDING_VERTICAL,
            PLAIN_PADDING_HORIZONTAL,
            PLAIN_PADDING_HORIZONTAL
        )
        // 5 + 4 = 9dp for PLAIN.
        contentTopMargin = getBaseTitleViewPadding() + 4f
    }

    /**
     * 初始化紧凑样式的Padding
     */
    private fun initCompactPadding() {
        initLayoutPadding(
            COMPACT_PADDING_VERTICAL,
            COMPACT_PADDING_VERTICAL,
            COMPACT_PADDING_HORIZONTAL,
            COMPACT_PADDING_HORIZONTAL
        )
        // 3dp, with no extra offset in COMPACT.
        contentTopMargin = getBaseTitleViewPadding()
    }

    /**
     * 初始化自由样式的Padding
     */
    private fun initFreePadding() {
        initLayoutPadding(
            FREE_PADDING_VERTICAL,
            FREE_PADDING_VERTICAL,
            FREE_PADDING_HORIZONTAL,
            FREE_PADDING_HORIZONTAL
        )
        // 5 + 4 = 9dp, the same as PLAIN.
        contentTopMargin = getBaseTitleViewPadding() + 4f
    }

    private fun initBasicPadding() {
        initLayoutPadding(
            0f, 0f, 0f, 0f
        )
    }



    /**
     * 初始化所有组件ID：未设置时自动生成唯一ID，确保ConstraintSet绑定成功
     */
    private fun initViewIds() {
        // Only views without an id get a generated one. contentView gets none, because it is
        // placed by its FrameLayout and not by constraints.
        if (contentSpacer.id == NO_ID) contentSpacer.id = generateViewId()
        if (titleView.id == NO_ID) titleView.id = generateViewId()
        if (requireTextView.id == NO_ID) requireTextView.id = generateViewId()
        if (contentBackgroundView.id == NO_ID) contentBackgroundView.id = generateViewId()
        if (errorTextView.id == NO_ID) errorTextView.id = generateViewId()
        if (errorWrapper.id == NO_ID) errorWrapper.id = generateViewId()
    }

    /**
     * 添加子视图到ConstraintLayout
     */
    private fun addViews() {
        // The required mark is added before the title and sits in the start inset, 4dp from the
        // parent edge.
        addView(requireTextView) // 必填标记
        addView(titleView)
        val layoutParams = FrameLayout.LayoutParams(
            -1,
            -2,
        )
        // MATCH_PARENT width and WRAP_CONTENT height, written as -1 and -2.
        contentBackgroundView.addView(contentView, layoutParams)
        addView(contentBackgroundView)
        addView(errorWrapper)
    }

    /**
     * Rebuilds all constraints from the current fields: clone the current state, clear the four
     * managed views, apply the shared rules, apply the mode rules, then apply the basic and
     * hide-title overrides.
     */
    private fun updateLayoutConstraints() {
        val set = ConstraintSet()
        set.clone(this)


        // 清除之前的约束，避免叠加
        set.clear(titleView.id)
        // Without clear, connections from an earlier pass, such as a VERTICAL TOP anchor on the
        // title, would remain beside the new ones.
        set.clear(requireTextView.id)
        set.clear(contentBackgroundView.id)
        set.clear(errorWrapper.id)

        // --- 设置所有模式的通用约束 ---
        applyBaseConstraints(set)

        // --- 根据 mode 设置特定于该模式的约束 ---
        when (mode) {
            // PLAIN needs nothing beyond the shared constraints and the 36dp spacer height.
            PLAIN -> {
            }

            COMPACT -> applyCompactConstraints(set)
            FREE -> applyFreeConstraints(set)
        }

        // --- 特殊状态覆盖 ---
        if (isBasic) {
            // Visibility is set on the view directly. The ConstraintSet cloned above holds the old
            // visibility, so applyTo may write that back; later code must not rely on this order
            // changing.
            titleView.setVisibility(GONE)
            requireTextView.setVisibility(GONE)

            // Removes the 12dp gap so the content starts where the collapsed title starts, which
            // is the start guideline.
            if (orientation == HORIZONTAL) {
                // 移动内容区的开头约束，以填补 titleView 的位置
                set.connect(
                    contentBackgroundView.id,
                    START,
                    titleView.id,
                    END,
                    0,
                )
            }
        }

        // hideTitle wins over any title text. A title is made visible here only when it is
        // non-empty and the row is not basic.
        if (hideTitle) {
            titleView.setVisibility(GONE)
        } else if (!isBasic && titleView.title.isNotEmpty()) {
            titleView.setVisibility(VISIBLE)
        }

        // 应用所有约束
        set.applyTo(this)
    }

    /**
     * 应用所有模式共享的基础约束
     */
    private fun applyBaseConstraints(set: ConstraintSet) {
        // --- 必填标记 (requireTextView) ---
        set.constrainWidth(
            requireTextView.id,
            DisplayUtil.dp2px(8f),
        )
        // The mark is 8dp by 18dp, the height of one line of 14sp text, so it lines up with the
        // first title line.
        set.constrainHeight(
            requireTextView.id,
            DisplayUtil.dp2px(HEIGHT_OF_14_SP),
        )
        set.connect(
            requireTextView.id,
            START,
            PARENT_ID,
            START,
            DisplayUtil.dp2px(4f),
        )
        if (orientation == HORIZONTAL)
            // HORIZONTAL uses the same top offset as the title and content (contentTopMargin).
            // VERTICAL uses the title's offset (titleVerticalMargin).
            set.connect(
                requireTextView.id,
                TOP,
                guideline.topGuideline.id,
                TOP,
                DisplayUtil.dp2px(contentTopMargin),
            ) else
            set.connect(
                requireTextView.id,
                TOP,
                guideline.topGuideline.id,
                TOP,
                DisplayUtil.dp2px(titleVerticalMargin),
            )

        // --- 标题视图 (titleView) ---
        set.constrainHeight(titleView.id, LayoutParams.WRAP_CONTENT)

        // In HORIZONTAL, the title has a fixed width and spans from the top to the bottom
        // guideline, with a vertical bias of 0 so it stays at the top when the content is taller.
        if (orientation == HORIZONTAL) {
            set.constrainWidth(
                titleView.id,
                DisplayUtil.dp2px(titleWidth),
            )
            set.connect(
                titleView.id,
                START,
                guideline.startGuideline.id,
                END,
                0,
            )
            set.connect(
                titleView.id,
                TOP,
                guideline.topGuideline.id,
                TOP,
                DisplayUtil.dp2px(contentTopMargin),
            )
            set.connect(
                titleView.id,
                BOTTOM,
                guideline.bottomGuideline.id,
                TOP,
                0
            )
            set.setVerticalBias(titleView.id, 0f)
        } else {
            // In VERTICAL, the title's bottom padding creates the gap above the content, which is
            // attached directly to the title's bottom.
            titleView.setPaddingRelative(
                titleView.paddingStart,
                titleView.paddingTop,
                titleView.paddingEnd,
                DisplayUtil.dp2px(contentVerticalMargin)
            )
            // A width of 0 means match constraint: the title fills the space between the start and
            // end guidelines.
            set.constrainWidth(titleView.id, 0)
            set.setHorizontalBias(titleView.id, 0f) // 左对齐
            set.connect(
                titleView.id,
                START,
                guideline.startGuideline.id,
                END,
                0,
            )
            set.connect(
                titleView.id,
                END,
                guideline.endGuideline.id,
                START,
                0,
            )
            set.connect(
                titleView.id,
                TOP,
                guideline.topGuideline.id,
                TOP,
                DisplayUtil.dp2px(titleVerticalMargin),
            )
        }
        // Resets the minimum content height to 36dp on every pass. COMPACT then lowers it, and a
        // value set by applyCustomContentMinHeight is overwritten here.
        val layoutParams = contentSpacer.layoutParams as FrameLayout.LayoutParams
        layoutParams.height = DisplayUtil.dp2px(PLAIN_CONTENT_MIN_HEIGHT)
        layoutParams.width = 1
        contentSpacer.layoutParams = layoutParams

        set.constrainWidth(contentBackgroundView.id, 0)
        set.constrainHeight(contentBackgroundView.id, LayoutParams.WRAP_CONTENT)
        // --- 内容区域 (contentView) ---
        contentBackgroundView.setPadding(0, 0, 0, 0)
        // HORIZONTAL: the content sits 12dp after the title, and its view gets contentTopMargin
        // above (for example 9dp in PLAIN) and contentVerticalMargin below.
        if (orientation == HORIZONTAL) {
            val layoutParams =
                contentView.getLayoutParams() as FrameLayout.LayoutParams
            layoutParams.topMargin = DisplayUtil.dp2px(contentTopMargin)
            layoutParams.bottomMargin = DisplayUtil.dp2px(contentVerticalMargin)
            contentView.setLayoutParams(layoutParams)
            // If the title is GONE, ConstraintLayout collapses it to a point at the start
            // guideline, so the content still starts from there plus this 12dp.
            set.connect(
                contentBackgroundView.id,
                START,
                titleView.id,
                END,
                DisplayUtil.dp2px(12f),
            )
            // The later END connection to the end guideline replaces this one to the parent.
            set.connect(
                contentBackgroundView.id,
                END,
                PARENT_ID,
                END,
                0
            )
            set.connect(
                contentBackgroundView.id,
                TOP,
                guideline.topGuideline.id,
                TOP,
                0
            )
            // In grid rows the content reaches the parent bottom, ignoring the bottom guideline
            // inset.
            if (isGrid)
                set.connect(
                    contentBackgroundView.id,
                    BOTTOM,
                    PARENT_ID,
                    BOTTOM,
                )
            else {
                set.connect(
                    contentBackgroundView.id,
                    BOTTOM,
                    guideline.bottomGuideline.id,
                    TOP,
                    0
                )
                // A bias of 0 pins the content to the top when the row is taller than the content.
                set.setVerticalBias(contentBackgroundView.id, 0f)
            }
            set.connect(
                contentBackgroundView.id,
                END,
                guideline.endGuideline.id,
                START,
                0,
            )
        } else {
            // VERTICAL: the content spans the guidelines under the title, with
            // contentVerticalMargin above and below it.
            val layoutParams =
                contentView.getLayoutParams() as FrameLayout.LayoutParams
            layoutParams.topMargin = DisplayUtil.dp2px(contentVerticalMargin)
            layoutParams.bottomMargin = DisplayUtil.dp2px(contentVerticalMargin)
            contentView.setLayoutParams(layoutParams)
            set.connect(
                contentBackgroundView.id,
                START,
                guideline.startGuideline.id,
                END,
                0,
            )
            set.connect(
                contentBackgroundView.id,
                END,
                guideline.endGuideline.id,
                START,
                0,
            )
            set.connect(
                contentBackgroundView.id,
                TOP,
                titleView.id,
                BOTTOM,
                0
            )
            if (isGrid)
                set.connect(
                    contentBackgroundView.id,
                    BOTTOM,
                    PARENT_ID,
                    BOTTOM,
                )
            else {
                set.connect(
                    contentBackgroundView.id,
                    BOTTOM,
                    guideline.bottomGuideline.id,
                    TOP,
                    0
                )
                set.setVerticalBias(contentBackgroundView.id, 0f) // 顶部对齐
            }
        }

        // --- 错误信息区域 (errorWrapper) ---
        set.constrainWidth(errorWrapper.id, 0)
        // The error row starts at the content's start edge, not at the title, and has no top
        // anchor. It is tied only to the parent bottom.
        set.constrainHeight(errorWrapper.id, LayoutParams.WRAP_CONTENT)
        set.connect(errorWrapper.id, START, contentBackgroundView.id, START, 0)
        set.connect(errorWrapper.id, END, guideline.endGuideline.id, START, 0)
        set.setHorizontalBias(errorWrapper.id, 0f)
        set.connect(errorWrapper.id, BOTTOM, PARENT_ID, BOTTOM)
    }

    /**
     * 应用紧凑模式特有的约束
     */
    private fun applyCompactConstraints(set: ConstraintSet) {
        // 紧凑模式: 缩小内容区最小高度
        val layoutParams = contentSpacer.layoutParams as FrameLayout.LayoutParams
        // Runs after applyBaseConstraints, so this 24dp replaces the 36dp set there.
        layoutParams.height = DisplayUtil.dp2px(COMPACT_CONTENT_MIN_HEIGHT)
        contentSpacer.layoutParams = layoutParams
        // Clears any minimum height the content view had, so the spacer alone sets the compact
        // minimum.
        contentView.minimumHeight = 0
    }

    /**
     * 设置内容区最小高度（单位：dp），传 0 或负数时忽略。
     */
    fun applyCustomContentMinHeight(pxHeight: Float) {
        // Zero or negative values are ignored. A valid value lasts only until the next
        // updateLayoutConstraints, which sets the spacer back to 36dp.
        if (pxHeight <= 0f) return
        // 高度
        val layoutParams = contentSpacer.layoutParams as FrameLayout.LayoutParams
        layoutParams.height = DisplayUtil.dp2px(pxHeight)
        contentSpacer.layoutParams = layoutParams
    }

    /**
     * 应用自由模式特有的约束
     */
    private fun applyFreeConstraints(set: ConstraintSet) {
        // 内容背景区提供左右内边距
        val padding = DisplayUtil.dp2px(8f)
        // 8dp of horizontal padding keeps the content inside the rounded border.
        contentBackgroundView.setPadding(padding, 0, padding, 0)


        // 为内容背景区设置边框和背景
        contentBackgroundView.background = freeModeDrawable()

        // 错误提示区域 (errorWrapper) 的样式调整
        errorTextView.setBackgroundColor(context.getColor(R.color.white))
        // The same 8dp offset as the content padding, so the error text lines up with the padded
        // content.
        set.setMargin(
            errorWrapper.id,
            START,
            DisplayUtil.dp2px(8f),
        )
    }

    /**
     * 对外提供 获取内容视图 [contentView]
     * 供子类获取内容视图，便于动态添加内容或修改样式。
     *
     * @return 内容视图
     */
    protected fun getLayoutContent(): View {
        // Protected so that only subclasses reach the view they created in initContentView.
        return contentView
    }

    /** 初始化必填标记文本 */
    private fun initRequireText(context: Context): TextView {
        return TextView(context).apply {
            text = "*"
            textSize = 14f
            setTextColor(Color.RED)

            // At this point isRequired is still false, so the mark always starts as GONE. Later
            // visibility comes from setRequireVisible, which tests required, read-only and basic
            // only.
            if (!isRequired || isReadOnly || isBasic || COMPACT == mode) {
                visibility = GONE
            } else {
                visibility = VISIBLE
            }
        }
    }

    /** 初始化错误文本视图 */
    private fun initErrorView(context: Context): TextView {
        return TextView(context).apply {
            textSize = ERROR_TEXT_SIZE.toFloat()
            setTextColor(Color.RED)
            // INVISIBLE rather than GONE, so the text keeps its measured height inside the wrapper
            // until a caller changes it.
            visibility = INVISIBLE
        }
    }

    /** 设置标题文本（适配ConstraintLayout的visibility和约束联动） */
    fun setTitleText(title: String) {
        titleView.title = title
        // An empty title, a hidden title or a basic row all collapse the title.
        if (title.isEmpty() || hideTitle || isBasic) {
            titleView.setVisibility(GONE)
            // For a non-basic HORIZONTAL row, this removes the 12dp gap so the content moves to
            // the start guideline, and it records that in titleChanged.
            if (orientation == HORIZONTAL && !isBasic) {
                val constraintSet = ConstraintSet()
                constraintSet.clone(this)
                constraintSet.connect(
                    contentBackgroundView.id,
                    START,
                    titleView.id,
                    END,
                    0,
                )
                constraintSet.applyTo(this)
                titleChanged = true
            }
        } else {
            titleView.setVisibility(VISIBLE)
            // The gap is restored only after an earlier collapse, which avoids cloning and
            // reapplying constraints on every title update.
            if (titleChanged) {
                val constraintSet = ConstraintSet()
                constraintSet.clone(this)
                if (orientation == HORIZONTAL && !isBasic) {
                    constraintSet.connect(
                        contentBackgroundView.id,
                        START,
                        titleView.id,
                        END,
                        DisplayUtil.dp2px(12f),
                    )
                }
                constraintSet.applyTo(this)
                titleChanged = false
            }
        }
    }

    /** 获取标题文本 */
    val titleText: String
        get() = titleView.title

    /**
     * 动态设置标题视图宽度
     */
    fun setViewTitleWidth(width: Float) {
        if (width < 0) return
        this.titleWidth = width

        val constraintSet = ConstraintSet()
        constraintSet.clone(this)
        // Only the width constraint changes. A negative width returns early and leaves both the
        // field and the layout unchanged.
        constraintSet.constrainWidth(titleView.id, DisplayUtil.dp2px(titleWidth))
        constraintSet.applyTo(this)
    }

    /**
     * 设置标题提示文本（Tips），用于在标题区域显示额外说明。
     *
     * @param tips 提示文本内容
     */
    fun setTips(tips: String) {
        titleView.setTips(tips)
    }

    /**
     * 设置组件是否为 "必填" 状态。
     * 此方法会同步更新内部的 isRequired 字段，并调用 setRequireVisible()，
     * 根据最新的必填、只读、基础模式等多个条件来刷新 * (星号) 标记的可见性（visibility）。
     *
     * @param isRequire 是否必填
     */
    var isViewRequire: Boolean
        get() = isRequired
        /**
         * The setter is renamed via JvmName so that it does not clash with the explicit
         * setViewRequire.
         */
        @JvmName("viewRequireSet") set(value) = setViewRequire(value)

    fun setViewRequire(isRequire: Boolean) {
        isRequired = isRequire
        // The visibility check also uses isReadOnly and isBasic, so marking a read-only or basic
        // row as required still leaves the mark hidden.
        setRequireVisible(isRequire)
    }

    /**
     * 增加内容区顶部边距（单位：dp）并刷新约束。
     */
    fun setContentPadding(padding: Float) {
        // The value accumulates: two calls with 4 add 8dp. It only affects HORIZONTAL rows, since
        // only those use contentTopMargin.
        contentTopMargin += padding
        updateLayoutConstraints()
    }

    /**
     * 取消背景内边距
     */
    fun cancelBgPadding() {
        // Removes the FREE mode's 8dp side padding until the next constraint pass sets it again.
        contentBackgroundView.setPadding(0, 0, 0, 0)
    }

    /**
     * 设置必填标记文本的顶部边距（单位：dp）。
     *
     * @param topMargin 顶部边距值（dp），将被转换为像素
     */
    fun setRequireTextTopMargin(topMargin: Float) {
        // This edits the layout params directly. A later updateLayoutConstraints reapplies the
        // ConstraintSet margins over this value.
        val layoutParams = requireTextView.layoutParams
        (layoutParams as MarginLayoutParams).topMargin = DisplayUtil.dp2px(topMargin)
        requireTextView.layoutParams = layoutParams
    }

    /**
     * 清除内容区域在约束内部设定的上下边距。
     * 它将 contentView 的 topMargin 和 bottomMargin LayoutParams 强制设为 0。
     */
    fun fullContentView() {
        // 仅仅将内容区域的上下边距设为 0，其他约束保持不变
        val layoutParams = contentView.layoutParams as FrameLayout.LayoutParams
        // Lets the content fill the background area vertically. resetViewToConstraint restores the
        // margins.
        layoutParams.topMargin = 0
        layoutParams.bottomMargin = 0
        contentView.layoutParams = layoutParams
    }

    /**
     * 控制内容区域（ContentArea，通常是 FrameLayout） 的可见性
     *
     * @param visible 是否可见
     */
    protected fun setContentAreaVisible(visible: Boolean) {
        contentBackgroundView.setVisibility(if (visible) VISIBLE else GONE)
    }

    /**
     * Restores the same content margins that applyBaseConstraints sets for the current
     * orientation, without running a full constraint pass.
     */
    fun  resetViewToConstraint() {
        val viewLayoutParams = contentView.layoutParams as FrameLayout.LayoutParams
        if (orientation == HORIZONTAL) {
            viewLayoutParams.topMargin = DisplayUtil.dp2px(contentTopMargin)
            viewLayoutParams.bottomMargin = DisplayUtil.dp2px(contentVerticalMargin)
        } else {
            viewLayoutParams.topMargin = DisplayUtil.dp2px(contentVerticalMargin)
            viewLayoutParams.bottomMargin = DisplayUtil.dp2px(contentVerticalMargin)
        }
        contentView.layoutParams = viewLayoutParams
    }

    fun  cancelBg() {
        // Setting the flag stops refreshTheme from putting the free-mode drawable back when the
        // read-only state changes.
        isNeedBg = false
        contentBackgroundView.background = null
    }

    /**
     * 刷新视图主题样式，根据当前组件的模式（自由/普通）和状态（只读/可编辑）
     */
    private fun refreshTheme() {
        // 设置标题字体颜色：只读模式使用三级灰，可编辑模式使用二级文字色
        if (isReadOnly)
            // Read-only titles use text3; editable titles use text2.
            titleView.setTitleColor(context.getColor(R.color.text3))
        else
            titleView.setTitleColor(context.getColor(R.color.text2))
        // 如果是自由模式，则应用自由模式的样式
        if ((mode == FREE || mode == FREE_BASIC) && isNeedBg)
            // The drawable is rebuilt because its fill colour depends on isReadOnly.
            contentBackgroundView.background = freeModeDrawable()
    }

    /**
     * 根据当前组件的模式和状态，生成自由模式（Free Mode）下的背景样式。
     * 包含圆角、背景色和可选的描边（边框）。
     *
     * @return 设置好样式的 GradientDrawable
     */
    private fun freeModeDrawable(): GradientDrawable {
        val drawable = GradientDrawable()
        // The corners are 8dp, the fill is bg2 when read-only and white otherwise, and a 1dp bg3
        // stroke is added only when the border flag is set.
        drawable.cornerRadius = DisplayUtil.dp2px(8f).toFloat()
        drawable.setColor(
            if (isReadOnly) context.getColor(R.color.bg2)
            else Color.WHITE
        )
        if (isShowFreeModeBorder)
            drawable.setStroke(
                DisplayUtil.dp2px(1f),
                context.getColor(R.color.bg3),
            )
        return drawable
    }


    /**
     * 根据此控件当前的状态 必填、是否为只读、是否为基础配置来决定 必填状态标识 是否可见。
     *
     * @param visible 是否应该可见
     */
    private fun setRequireVisible(visible: Boolean) {
        // Whenever the mark is hidden, any error is hidden and its text cleared as well. Making
        // the row read-only or not required therefore also dismisses a shown error.
        if (!visible || isReadOnly || isBasic) {
            requireTextView.setVisibility(GONE)
            errorTextView.setVisibility(GONE)
            errorTextView.setText("")
        } else {
            // Showing the mark does not show errorTextView again. That stays up to whoever sets
            // the error text.
            requireTextView.setVisibility(VISIBLE)
        }
    }

    /**
     * 设置是否显示自由模式`[isShowFreeModeBorder]`的内容区边框。
     */
    @Deprecated("不支持该设置")
    fun setShowFreeModeBorder(showFreeModeBigFrame: Boolean) {
        isShowFreeModeBorder = showFreeModeBigFrame
    }

    /**
     * 对外提供 设置标题字体颜色 接口
     */
    open fun setTitlecolor(titlecolor: String?) {
        // The string is parsed by ColorUtil.parseColor, with text2 passed along as the second
        // argument.
        titleView.setTitleColor(
            ColorUtil.parseColor(
                titlecolor,
                context.getColor(R.color.text2)
            )
        )
    }
    private fun updateModeUiConfig(){
    }
}
