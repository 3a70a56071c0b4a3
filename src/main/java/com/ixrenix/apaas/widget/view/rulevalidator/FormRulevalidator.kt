/*
 * Renders a form widget that shows the outcome of a rule check: a header with loading, retry or
 * error states, a pass/fail badge, an AI detail entry and an expandable list of condition groups.
 * The view holds no rule logic of its own. Public setters and click listeners forward calls or
 * RuleUiIntent values to a RuleValidatorPresenter, and the presenter sends back a full RuleUiState
 * through an Output object that applyState spreads over the inflated child views. Output events
 * other than render are relayed to the optional RuleCallBackListener. initContentView creates the
 * presenter, so it must run before any method that uses it.
 */
package com.ixrenix.apaas.widget.view.rulevalidator

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.ViewObservable
import com.ixrenix.apaas.base.component.bean.ViewBean
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.view.FormBaseConstraintLayout
import com.ixrenix.apaas.widget.view.rulevalidator.bean.RuleValidatorData
import com.ixrenix.apaas.widget.view.rulevalidator.presenter.RuleValidatorPresenter
import com.ixrenix.apaas.widget.view.rulevalidator.state.AiDetailEntry
import com.ixrenix.apaas.widget.view.rulevalidator.state.BgStyle
import com.ixrenix.apaas.widget.view.rulevalidator.state.HeaderUi
import com.ixrenix.apaas.widget.view.rulevalidator.state.RuleBadge
import com.ixrenix.apaas.widget.view.rulevalidator.state.RuleGroupUi
import com.ixrenix.apaas.widget.view.rulevalidator.state.RuleUiIntent
import com.ixrenix.apaas.widget.view.rulevalidator.state.RuleUiState
import com.ixrenix.apaas.widget.view.shortvideo.view.LoadingView

/**
 * Implements FormViewBehavior for RuleValidatorData on top of the form base layout. The init block
 * drops the base padding and background, so the drawables chosen in applyBackground set the whole
 * look.
 */
class FormRulevalidator(
    context: Context, mode: String?,
    orientation: Int?, model: ViewBean
) : FormBaseConstraintLayout(context, mode, orientation, model), FormViewBehavior<RuleValidatorData> {
    /**
     * Created in initContentView. release checks isInitialized because detach can happen before
     * that.
     */
    private lateinit var presenter: RuleValidatorPresenter
    /**
     * Passed to every condition group view, so clicks inside a group reach presenter.onIntent the
     * same way as this view's own listeners.
     */
    private lateinit var intentSink: IntentSink
    /**
     * Kept so that onAttachedToWindow can attach the same Output again after onDetachedFromWindow
     * has released the presenter.
     */
    private var presenterOutput: RuleValidatorPresenter.Output? = null
    /**
     * Told by requestHeightChange after every rendered state and every change to the validation
     * message. When it is null, no one is notified.
     */
    var viewObservable: ViewObservable? = null

    /**
     * Set by construction, requestLayout and applyState, and cleared once onMeasure has measured
     * for real. hasMeasureCache stays false until the first real measure, so the cached specs and
     * sizes below are never used before they hold values.
     */
    private var measureCacheDirty = true
    private var hasMeasureCache = false
    private var cachedMeasuredW = 0
    private var cachedMeasuredH = 0
    private var cachedWidthSpec = 0
    private var cachedHeightSpec = 0
    private lateinit var mLayoutRoot: LinearLayout
    private lateinit var mLayoutTopResult: LinearLayout
    private lateinit var mLayoutHeader: LinearLayout
    private lateinit var mLayoutExpandDetail: LinearLayout
    private lateinit var mLayoutAiDetail: LinearLayout
    private lateinit var mLayoutAiDetailM: LinearLayout
    private lateinit var mLoadingView: LoadingView
    private lateinit var mTvWaitName: TextView
    private lateinit var mTvName: TextView
    private lateinit var mTvRetry: TextView
    private lateinit var mIvNameTips: ImageView
    private lateinit var mIvResult: ImageView
    private lateinit var mTvResult: TextView
    private lateinit var mIvTips: ImageView
    private lateinit var mTvExpand: TextView
    private lateinit var mIvArrowExpandDetail: ImageView
    private lateinit var mConditionsContainer: LinearLayout

    /**
     * Stays null until setCallBack is called. Until then, every Output event other than render is
     * silently dropped.
     */
    private var callBack: RuleCallBackListener? = null

    init {
        cancelBgPadding()
        cancelBg()
        measureCacheDirty = true
    }

    /**
     * Inflates with attachToRoot false and returns the root for the caller to place. It caches
     * every child view, loads icons, and then builds the Output and presenter before any listener
     * can fire.
     */
    override fun initContentView(context: Context): View {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.layout_rule_validator_view_v2, this, false)
        mLayoutRoot = view.findViewById(R.id.layout_rule_root)
        mLayoutTopResult = view.findViewById(R.id.layout_rule_top_result)
        mLayoutHeader = view.findViewById(R.id.layout_rule_header)
        mLayoutExpandDetail = view.findViewById(R.id.layout_rule_validator_expand)
        mLayoutAiDetail = view.findViewById(R.id.layout_ai_detail)
        mLayoutAiDetailM = view.findViewById(R.id.layout_ai_detail_m)
        mLoadingView = view.findViewById(R.id.loading_view)
        mTvWaitName = view.findViewById(R.id.tv_wait_name)
        mTvName = view.findViewById(R.id.tv_name)
        mTvRetry = view.findViewById(R.id.tv_retry)
        mIvNameTips = view.findViewById(R.id.iv_name_tips)
        mIvResult = view.findViewById(R.id.iv_result_icon)
        mTvResult = view.findViewById(R.id.tv_result)
        mIvTips = view.findViewById(R.id.iv_tips)
        mTvExpand = view.findViewById(R.id.tv_expand)
        mIvArrowExpandDetail = view.findViewById(R.id.iv_arrow_expand_detail)
        mConditionsContainer = view.findViewById(R.id.layout_conditions_container)

        // The same chevron icon is loaded in two colours: primary for both AI detail arrows and
        // text2 for the expand arrow. applyExpand later replaces the expand arrow on each render.
        val arrowRight = IconCache.getIcon(context, "chevron-right", context.getColor(R.color.primary), 14)
        val arrowRightExpand = IconCache.getIcon(context, "chevron-right", context.getColor(R.color.text2), 14)
        mLayoutAiDetail.findViewById<ImageView>(R.id.iv_ai_detail_arrow)?.setImageBitmap(arrowRight)
        mLayoutAiDetailM.findViewById<ImageView>(R.id.iv_ai_detail_arrow)?.setImageBitmap(arrowRight)
        mIvArrowExpandDetail.setImageBitmap(arrowRightExpand)
        IconCache.getIconOrigin(context, "sidebar_help", context.getColor(R.color.text1), 16)?.let { mIvTips.setImageBitmap(it) }
        // The retry icon goes at the end side of the text with 3dp padding. If IconCache returns
        // null, the retry text stays without an icon.
        val refresh = IconCache.getIcon(context, "refresh", context.getColor(R.color.primary), 14)
        if (refresh != null) {
            mTvRetry.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, BitmapDrawable(resources, refresh), null)
            mTvRetry.compoundDrawablePadding = DisplayUtil.dp2px(3f)
        }

        // The Output has to exist before the presenter is built, so the non-null assertion always
        // holds at this point.
        presenterOutput = buildPresenterOutput()
        presenter = RuleValidatorPresenter(context, presenterOutput!!)
        intentSink = IntentSink { presenter.onIntent(it) }

        // Both AI detail layouts send the same intent. Which one is visible is decided only by
        // applyAiDetailEntry.
        mLayoutExpandDetail.setOnClickListener { presenter.onIntent(RuleUiIntent.ToggleExpand) }
        mLayoutAiDetail.setOnClickListener { presenter.onIntent(RuleUiIntent.ClickAiDetail) }
        mLayoutAiDetailM.setOnClickListener { presenter.onIntent(RuleUiIntent.ClickAiDetail) }
        mIvTips.setOnClickListener { presenter.onIntent(RuleUiIntent.ClickTips) }
        mTvRetry.setOnClickListener { presenter.onIntent(RuleUiIntent.ClickRetry) }

        return view
    }

    /**
     * render goes straight to applyState. Every other event is passed to callBack, and the elvis
     * Unit keeps each override returning Unit when no listener is set.
     */
    private fun buildPresenterOutput() = object : RuleValidatorPresenter.Output {
        override fun render(state: RuleUiState) = applyState(state)
        override fun onValueChange(data: RuleValidatorData?) = callBack?.valueChange(data) ?: Unit
        override fun onClickAiDetail(taskId: String?) = callBack?.clickDetail(taskId) ?: Unit
        override fun onClickTips(taskId: String?) = callBack?.clickTips(taskId) ?: Unit
        override fun onTaskId(taskId: String) = callBack?.taskId(taskId) ?: Unit
        override fun onExpandChanged(expanded: Boolean) = callBack?.onExpandChanged(expanded) ?: Unit
        override fun onManualErrorChanged(keys: Set<String>) = callBack?.onManualErrorChanged(keys) ?: Unit
        override fun onRetryAnalyse() = callBack?.onRetryAnalyse() ?: Unit
    }

    /**
     * Returns early, without posting or submitting, when data or its value is null.
     */
    override fun refresh(data: FormViewData<RuleValidatorData>?) {
        val model = data?.value ?: return
        // Posted so that the widths are read after layout. For example, with a 1000px root, a
        // 200px expand control and 26dp equal to 78px, the wait-name text is capped at 722px. The
        // submit below runs before this posted block.
        mLayoutRoot.post {
            val rootWidth = mLayoutRoot.width
            mTvWaitName.maxWidth = (rootWidth - mLayoutExpandDetail.width - DisplayUtil.dp2px(26f))
        }
        presenter.submit(model)
    }

    /**
     * The presenter decides whether the submission is applied. When it returns false, nothing
     * happens here, not even the width update. This width update runs only after an accepted
     * submission, unlike refresh, which posts it first.
     */
    fun submitRule(
        data: RuleValidatorData?,
        owner: Any,
        version: Int,
        renderKey: String,
        renderCache: RuleValidatorRenderCache
    ) {
        if (!presenter.submit(data, owner, version, renderKey, renderCache)) return
        mLayoutRoot.post {
            val rootWidth = mLayoutRoot.width
            mTvWaitName.maxWidth = (rootWidth - mLayoutExpandDetail.width - DisplayUtil.dp2px(26f))
        }
    }

    override fun getView(): View = this

    /**
     * Read-only mode also clears any shown validation error by reporting a legal result with an
     * empty message.
     */
    override fun setReadonly(readonly: Boolean) {
        setReadOnly(readonly)
        presenter.setReadonly(readonly)
        if (readonly) {
            refreshViewAfterValidate(true, "")
        }
    }

    /**
     * The message text is set even when the error view is hidden. Read-only mode always hides it,
     * whatever isLegal is.
     */
    override fun refreshViewAfterValidate(isLegal: Boolean, msg: String?) {
        getErrorTextView().visibility = if (isLegal || isReadOnly) View.GONE else View.VISIBLE
        getErrorTextView().text = msg
        requestHeightChange()
    }

    fun setTitle(title: String) {
        setTitleText("")
    }

    fun setTaskId(taskId: String) {
        presenter.setTaskId(taskId)
    }

    fun setSceneMatch(sceneMatch: String) {
        presenter.setSceneMatch(sceneMatch)
    }

    fun hasPhoto(flag: Boolean) {
        presenter.setHasPhoto(flag)
    }

    fun setExpand(expanded: Boolean) {
        presenter.setExpand(expanded)
    }

    fun setCallBack(listener: RuleCallBackListener) {
        this.callBack = listener
    }

    fun onManagerTip(status: TaskStatus, result: Int, msg: String?) {
        presenter.handleManagerTip(status, result, msg)
    }

    fun onManagerComplete(resultList: CalcResult, calcTaskId: String) {
        presenter.handleManagerComplete(resultList, calcTaskId)
    }

    fun resetForNoPhoto() {
        presenter.resetForNoPhoto()
    }

    fun markManualError(keys: Set<String>) {
        presenter.markManualError(keys)
    }

    /**
     * Guarded so that a detach before initContentView has run does not touch an uninitialised
     * presenter.
     */
    fun release() {
        if (::presenter.isInitialized) presenter.release()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        release()
    }

    /**
     * Attaches the stored Output again after a detach released the presenter. This is skipped when
     * the presenter or the Output has not been created yet.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        presenterOutput?.let {
            if (::presenter.isInitialized) presenter.attach(it)
        }
    }

    /**
     * The cache is marked dirty first, so that the next onMeasure measures the new content. Height
     * observers are notified only after all child views are updated.
     */
    private fun applyState(s: RuleUiState) {
        measureCacheDirty = true
        mTvWaitName.text = s.ruleName
        mIvTips.visibility = if (s.showTipsIcon) View.VISIBLE else View.GONE
        applyHeader(s.header)
        applyBadge(s.badge, s.header.showLoading)
        applyBackground(s.backgroundStyle)
        applyAiDetailEntry(s.aiDetailEntry)
        applyExpand(s.expand.expanded)
        renderGroups(s.groups)
        requestHeightChange()
        // Auto-expand is posted rather than run inline, so the presenter is not re-entered while
        // this render is still in progress.
        if (s.expand.autoExpandPending && !s.expand.expanded) {
            post { presenter.autoExpandNow() }
        }
    }

    private fun requestHeightChange() {
        viewObservable?.onViewHeightChange()
    }

    /**
     * The loading animation restarts on every render whose header shows loading. A retry button
     * that is visible but disabled stays on screen at 40% opacity. The error icon bitmap is
     * fetched only when it is shown.
     */
    private fun applyHeader(header: HeaderUi) {
        mLayoutHeader.visibility = if (header.visible) View.VISIBLE else View.GONE
        mTvName.visibility = if (header.visible) View.VISIBLE else View.GONE
        mTvName.text = header.text
        mTvName.setTextColor(context.getColor(header.textColorRes))
        if (header.showLoading) {
            mLoadingView.visibility = View.VISIBLE
            mLoadingView.startLoading(0)
            mLoadingView.setLoadingViewColor(Color.BLACK)
        } else {
            mLoadingView.visibility = View.GONE
            mLoadingView.stopLoading(true)
        }
        mTvRetry.visibility = if (header.showRetry) View.VISIBLE else View.GONE
        mTvRetry.isEnabled = header.retryEnabled
        mTvRetry.alpha = if (header.retryEnabled) 1f else 0.4f
        mIvNameTips.visibility = if (header.showErrorIcon) View.VISIBLE else View.GONE
        if (header.showErrorIcon) {
            mIvNameTips.setImageBitmap(IconCache.getIcon(context, "error-f", context.getColor(R.color.red), 18))
        }
    }

    /**
     * A pass or fail badge is hidden while recognition is loading. For example, QUALIFIED with
     * recognizing true hides the result row and returns without touching its text or icon.
     */
    private fun applyBadge(badge: RuleBadge, recognizing: Boolean) {
        if (badge == RuleBadge.QUALIFIED || badge == RuleBadge.UNQUALIFIED) {
            if (recognizing) {
                mLayoutTopResult.visibility = View.GONE
                return
            }
        }
        // Each state sets the text, text colour and icon together, so none of them carries over
        // from an earlier badge.
        when (badge) {
            RuleBadge.HIDDEN -> mLayoutTopResult.visibility = View.GONE
            RuleBadge.QUALIFIED -> {
                mLayoutTopResult.visibility = View.VISIBLE
                mTvResult.text = "达标"
                mTvResult.setTextColor(context.getColor(R.color.green))
                mIvResult.setImageBitmap(IconCache.getIcon(context, "check-circle-f", context.getColor(R.color.green), 18))
            }
            RuleBadge.UNQUALIFIED -> {
                mLayoutTopResult.visibility = View.VISIBLE
                mTvResult.text = "不达标"
                mTvResult.setTextColor(context.getColor(R.color.red))
                mIvResult.setImageBitmap(IconCache.getIcon(context, "close-circle-f", context.getColor(R.color.red), 18))
            }
        }
    }

    /**
     * Maps each background style to its own drawable and applies it to this whole view.
     */
    private fun applyBackground(bg: BgStyle) {
        val res = when (bg) {
            BgStyle.NORMAL -> R.drawable.bg_rule_qualified_normal
            BgStyle.QUALIFIED -> R.drawable.bg_rule_qualified
            BgStyle.UNQUALIFIED -> R.drawable.bg_rule_unqualified
        }
        setBackgroundResource(res)
    }

    /**
     * TOP_BAR shows only the top entry and INLINE shows only the inline one. Any other value hides
     * both.
     */
    private fun applyAiDetailEntry(entry: AiDetailEntry) {
        mLayoutAiDetail.visibility = if (entry == AiDetailEntry.TOP_BAR) View.VISIBLE else View.GONE
        mLayoutAiDetailM.visibility = if (entry == AiDetailEntry.INLINE) View.VISIBLE else View.GONE
    }

    /**
     * The label, the arrow direction and the visibility of the condition list change together,
     * based only on the expanded flag.
     */
    private fun applyExpand(expanded: Boolean) {
        if (expanded) {
            mTvExpand.text = "收起详情"
            mIvArrowExpandDetail.setImageBitmap(IconCache.getIcon(context, "chevron-down", context.getColor(R.color.text2), 14))
            mConditionsContainer.visibility = View.VISIBLE
        } else {
            mTvExpand.text = "展开详情"
            mIvArrowExpandDetail.setImageBitmap(IconCache.getIcon(context, "chevron-right", context.getColor(R.color.text2), 14))
            mConditionsContainer.visibility = View.GONE
        }
    }

    // Reuses existing group views, dropping extras and appending missing ones
    private fun renderGroups(groups: List<RuleGroupUi>) {
        // For example, with 2 groups and 5 children, the 3 children from index 2 onward are
        // removed. With 4 groups and 1 child, child 0 is rebound and 3 new views are added. The
        // cast assumes every child of the container is a RuleConditionGroupView.
        val size = groups.size
        val child = mConditionsContainer.childCount
        if (size < child) {
            mConditionsContainer.removeViews(size, child - size)
        }
        for (i in 0 until size) {
            val v = if (i < mConditionsContainer.childCount) {
                mConditionsContainer.getChildAt(i) as RuleConditionGroupView
            } else {
                RuleConditionGroupView(context).also { mConditionsContainer.addView(it, i) }
            }
            v.bind(groups[i], intentSink)
        }
    }

    override fun setRequired(isRequired: Boolean) {}

    /**
     * The cache is marked dirty before calling super, so the measure pass that this request
     * triggers does not reuse a stale size.
     */
    override fun requestLayout() {
        measureCacheDirty = true
        super.requestLayout()
    }

    // Reuses the last measured size until a layout request or state change marks it dirty
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // While the cache is valid and the incoming width and height specs match the cached ones,
        // the last measured size is reused as is. Only requestLayout, applyState and construction mark it
        // dirty, so content changes made by any other path must go through one of them to be
        // measured again.
        if (hasMeasureCache && !measureCacheDirty &&
            widthMeasureSpec == cachedWidthSpec && heightMeasureSpec == cachedHeightSpec
        ) {
            setMeasuredDimension(cachedMeasuredW, cachedMeasuredH)
            return
        }
        // After a real measure, the specs and the resulting size are stored and the cache is
        // marked valid.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        cachedWidthSpec = widthMeasureSpec
        cachedHeightSpec = heightMeasureSpec
        cachedMeasuredW = measuredWidth
        cachedMeasuredH = measuredHeight
        hasMeasureCache = true
        measureCacheDirty = false
    }

    /**
     * Hosts must implement the first four methods. The last three default to no-ops. taskId takes
     * a nullable String, although the Output always passes a non-null one.
     */
    interface RuleCallBackListener {
        fun valueChange(dataResource: RuleValidatorData?)
        fun clickDetail(taskId: String?)
        fun clickTips(taskId: String?)
        fun taskId(taskId: String?)
        fun onExpandChanged(expanded: Boolean) {}
        fun onManualErrorChanged(keys: Set<String>) {}
        fun onRetryAnalyse() {}
    }
}
