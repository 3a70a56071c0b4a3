/*
 * A form field that holds a list of scanned strings and shows them as removable chips in a flex
 * layout, or, when read-only, as one joined text in the hint view. Construction first runs the
 * builder's values through the setters, then sets up the chip dividers and the click handler.
 * FormScannerBuilder can also reapply its values to an existing view, and in that case the
 * one-time setup is skipped. refresh replaces the held list and redraws it. Removing a chip edits
 * the same list and reports it through ScannerCallBack, and height changes go to the
 * ViewObservable.
 */
package com.ixrenix.quarora.form.view

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.flexbox.FlexboxLayout
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.ViewObservable
import com.ixrenix.apaas.base.component.bean.ViewBean
import com.ixrenix.apaas.base.component.util.ColorUtil
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.base.component.viewmodel.ViewStyle
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.vm.R
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.manager.IconDataManager
import com.ixrenix.apaas.widget.view.FormBaseConstraintLayout

/**
 * The behavior's value type is List<String>, matching what getData returns and refresh accepts.
 */
class FormScannerView(
    context: Context,
    builder: FormScannerBuilder, model: ViewBean
) : FormBaseConstraintLayout(context, builder.uiMode, 0, model), FormViewBehavior<List<String>> {
    /**
     * scannerIcon, contentLayout and tvHint are assigned in initContentView, and setReadonly
     * inside builder already uses them, so they must be inflated before init runs.
     */
    private lateinit var scannerIcon: ImageView
    private lateinit var contentLayout: FlexboxLayout

    private var viewObservable: ViewObservable? = null
    private var scannerClickListener: FormScannerClickListener? = null

    private var require = false
    /**
     * Text shown in tvHint in editable mode; only a non-empty placeholder replaces it, so an empty
     * placeholder keeps the previous hint.
     */
    private var hint = ""
    private var placeholder: String? = null
    /**
     * Backs the chips, the read-only text, getData and the callback, so every path reads and edits
     * this one list.
     */
    private var scanResultList = mutableListOf<String>()
    private lateinit var tvHint: TextView

    private var viewStyle: ViewStyle? = null
    private var scannerCallBack: ScannerCallBack? = null

    /**
     * builder must run before initView, because initView passes the require value that builder
     * settles into setViewRequire.
     */
    init {
        builder(builder)
        initView(false)
    }

    fun setViewObservable(viewObservable: ViewObservable?) {
        this.viewObservable = viewObservable
    }

    fun setScannerClickListener(scannerClickListener: FormScannerClickListener?) {
        this.scannerClickListener = scannerClickListener
    }

    /**
     * tips is force-unwrapped, so a builder without setTips throws here. setReadonly runs before
     * setRequired, so readonly true with require true ends with require false.
     */
    private fun builder(builder: FormScannerBuilder) {
        setTitleText(builder.title ?: "")
        setTips(builder.tips!!)
        setPlaceholder(builder.placeholder)
        setReadonly(builder.readonly)
        setRequired(builder.require)
        viewStyle = builder.viewStyle
        scannerCallBack = builder.callBack
    }

    /**
     * With viewReuse true this returns early, so the dividers and the click listener are installed
     * only once per instance.
     */
    private fun initView(viewReuse: Boolean) {
        if (viewReuse) {
            return
        }
        val drawable = ContextCompat.getDrawable(context, R.drawable.custom_flex_spacer_4dp)
        contentLayout.dividerDrawableHorizontal = drawable
        contentLayout.dividerDrawableVertical = drawable
        contentLayout.showDividerHorizontal = FlexboxLayout.SHOW_DIVIDER_MIDDLE
        contentLayout.showDividerVertical = FlexboxLayout.SHOW_DIVIDER_MIDDLE
        titleView.visibility = GONE
        setViewRequire(require)
        setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View) {
                // Clicks are ignored while read-only. Otherwise they go to scannerClickListener,
                // if one is set.
                if (isReadOnly()) {
                    return
                }
                scannerClickListener?.scanClick(v)
            }
        })
    }


    fun setTitle(title: String) {
        titleView.title = title
    }

    fun setPlaceholder(placeholder: String?) {
        this.placeholder = placeholder
        if (!TextUtils.isEmpty(placeholder)) {
            hint = placeholder!!
        }
    }

    override fun getView(): View {
        return this
    }

    /**
     * refreshContent runs before setContentVisible, so the text or chips match the new mode before
     * visibility is chosen. Entering read-only also drops required and hides any error through
     * refreshViewAfterValidate(true, "").
     */
    override fun setReadonly(readonly: Boolean) {
        setReadOnly(readonly)
        refreshContent()
        setContentVisible()
        if (readonly) {
            scannerIcon.alpha = 0.37f
            setRequired(false)
            refreshViewAfterValidate(true, "")
        } else {
            scannerIcon.alpha = 1f
        }
    }

    override fun setRequired(isRequired: Boolean) {
        // Required is masked by read-only. For example, isRequired true while read-only stores
        // false.
        require = (isRequired && !isReadOnly())
        setViewRequire(require)
    }

    override fun setTitlecolor(titlecolor: String?) {
        titleView.setTitleColor(
                ColorUtil.parseColor(
                        titlecolor,
                        ColorUtil.parseColor("#4A4A4A")
                )
        )
    }

    /**
     * Inflated with attachToRoot false, so the returned root is not yet added to this layout by
     * this method.
     */
    override fun initContentView(context: Context): View {
        val rootView: View = LayoutInflater.from(context).inflate(com.ixrenix.smartsfa.R.layout.form_scanner_view, this, false)
        tvHint = rootView.findViewById(com.ixrenix.smartsfa.R.id.tv_scanner_hint)
        scannerIcon = rootView.findViewById(com.ixrenix.smartsfa.R.id.scanner_icon)
        contentLayout = rootView.findViewById(com.ixrenix.smartsfa.R.id.scanner_content_layout)
        return rootView
    }

    /**
     * Each chip removes itself from contentLayout and from scanResultList when tapped, then
     * reports the new list and any height change.
     */
    private fun createScanItemTextView(context: Context, scanText: String): View {
        val selectionView =
                LayoutInflater.from(context).inflate(com.ixrenix.apaas.vm.R.layout.item_selection_ctrl, this, false)
        val textView = selectionView.findViewById<TextView>(com.ixrenix.apaas.vm.R.id.tv_item)
        textView.text = scanText
        val icon = selectionView.findViewById<ImageView>(com.ixrenix.apaas.vm.R.id.ic_del)
        icon.setImageBitmap(
                IconDataManager.getIconOrigin(
                        context,
                        "close",
                        context.getColor(com.ixrenix.apaas.vm.R.color.text3),
                        16,
                        false
                )
        )
        selectionView.setOnClickListener {
            contentLayout.removeView(selectionView)
            // 移除数组中的元素,不能直接removeAt(i)
            for (i in scanResultList.indices) {
                if (scanResultList[i] == scanText) {
                    scanResultList.removeAt(i)
                    break
                }
            }
            // The callback receives the list after the removal.
            scannerCallBack?.ScannerChange(scanResultList)
            setContentVisible()
            viewObservable?.onViewHeightChange()
        }
        return selectionView
    }

    override fun getData(): FormViewData<List<String>> {
        return FormViewData(scanResultList)
    }

    /**
     * Visibility changes only when the state flips. For example, isLegal true with the error
     * already GONE makes both sides true, so only the text is set. A flip toggles visibility and
     * reports the height change.
     */
    override fun refreshViewAfterValidate(isLegal: Boolean, msg: String?) {
        if (isLegal == (errorTextView.visibility == GONE)) {
            errorTextView.text = msg
        } else {
            errorTextView.visibility = if (isLegal) GONE else VISIBLE
            errorTextView.text = msg
            viewObservable?.onViewHeightChange()
        }
    }

    /**
     * Fluent setters each return this. create needs setContext first, or the lateinit context
     * throws.
     */
    class FormScannerBuilder {
        fun setContext(context: Context): FormScannerBuilder {
            this.context = context
            return this
        }

        fun setTitle(title: String): FormScannerBuilder {
            this.title = title
            return this
        }

        fun setTips(tips: String): FormScannerBuilder {
            this.tips = tips
            return this
        }

        fun setRequire(require: Boolean): FormScannerBuilder {
            this.require = require
            return this
        }

        fun setReadonly(readonly: Boolean): FormScannerBuilder {
            this.readonly = readonly
            return this
        }

        fun setViewStyle(viewStyle: ViewStyle?): FormScannerBuilder {
            this.viewStyle = viewStyle
            return this
        }

        fun setUIMode(uiMode: String?): FormScannerBuilder {
            this.uiMode = uiMode
            return this
        }

        fun setScannerCallBack(scannerCallBack: ScannerCallBack?): FormScannerBuilder {
            callBack = scannerCallBack
            return this
        }

        fun setPlaceholder(placeholder: String?): FormScannerBuilder {
            this.placeholder = placeholder
            return this
        }

        lateinit var context: Context
        var title: String? = null
        var tips: String? = null
        var require = false
        var readonly = false
        var viewStyle: ViewStyle? = null
        var uiMode: String? = null
        var callBack: ScannerCallBack? = null
        var placeholder: String? = null
        fun create(model: ViewBean): FormScannerView {
            return FormScannerView(context, this, model)
        }

        /**
         * Reapplies this builder's values to an existing view without redoing the one-time setup.
         * A null view is returned unchanged.
         */
        fun viewReuse(view: FormScannerView?): FormScannerView? {
            view?.builder(this)
            view?.initView(true)
            return view
        }
    }

    private fun relayout() {

    }

    interface FormScannerClickListener {
        fun scanClick(v: View)
    }

    interface ScannerCallBack {
        fun ScannerChange(values: List<String>?)
    }

    /**
     * With an empty list, the hint shows, the chips hide and the icon margin is 1dp. A non-empty
     * read-only list shows the joined text in tvHint and leaves the margin and constraints as they
     * were. A non-empty editable list shows the chips with an 11dp margin.
     */
    private fun setContentVisible() {
        if (scanResultList.isNullOrEmpty()) {
            tvHint?.visibility = VISIBLE
            contentLayout.visibility = GONE
            updateIconMargin(false)
            resetViewToConstraint()
        } else {
            if (isReadOnly()) {
                tvHint?.visibility = VISIBLE
                contentLayout.visibility = GONE
            } else {
                tvHint?.visibility = GONE
                contentLayout.visibility = VISIBLE
                updateIconMargin(true)
                fullContentView()
            }
        }
    }

    /**
     * Read-only joins the values with ",\n", so ["A","B"] shows as "A,\nB". Editable mode restores
     * the hint and rebuilds every chip. Empty strings get no chip but stay in the list.
     */
    private fun refreshContent() {
        contentLayout.removeAllViews()
        if (isReadOnly()) {
            tvHint?.text = scanResultList.joinToString(",\n")
        } else {
            tvHint?.text = hint
            for (i in scanResultList.indices) {
                if (!TextUtils.isEmpty(scanResultList[i])) {
                    val selectItemView = createScanItemTextView(context, scanResultList[i])
                    contentLayout.addView(selectItemView)
                }
            }
        }
        viewObservable?.onViewHeightChange()
    }

    private fun updateIconMargin(isLabelMode: Boolean) {
        // The 11dp margin in chip mode and the 1dp margin otherwise are converted to pixels before
        // being applied.
        val topMargin = DisplayUtil.dp2px(if (isLabelMode) 11f else 1f)
        (scannerIcon.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
            it.topMargin = topMargin
            scannerIcon.layoutParams = it
        }
        (scannerIcon.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
            it.topMargin = topMargin
            scannerIcon.layoutParams = it
        }
    }

    override fun refresh(formViewData: FormViewData<List<String>>) {
        // A null value leaves the field unchanged, while an empty list clears it. The list is
        // updated in place rather than replaced.
        val value = formViewData.value ?: return
        scanResultList.clear()
        scanResultList.addAll(value)
        setContentVisible()
        refreshContent()
        // In "compact" mode the icon is hidden. Nothing in this class makes it visible again.
        if (mode == "compact") {
            scannerIcon.visibility = GONE
        }
    }
}
