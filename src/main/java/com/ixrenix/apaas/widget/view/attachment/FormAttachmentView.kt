/*
 * Renders an attachment form field: a FormAttachmentListView holding the values and an "add" text
 * row that opens a bottom sheet to choose gallery or file. configure supplies the limit, the
 * upload switch and the listener, refresh pushes values into the list view, and getData reads them
 * back from it, so the list view is the only store of values. refreshAddState runs after
 * configure, refresh and setReadonly and derives the add row's visibility, margins, enabled state
 * and label from the count and flags. getData and refresh dereference listview with !!, so
 * initContentView must have run first, and height changes are reported to viewObservable.
 */
package com.ixrenix.apaas.widget.view.attachment

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ImageSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.ViewObservable
import com.ixrenix.apaas.base.component.bean.ViewBean
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.manager.IconDataManager
import com.ixrenix.apaas.widget.view.FormBaseConstraintLayout

/**
 * 附件-文件样式
 */
class FormAttachmentView(context: Context, mode: String?, orientation: Int?, model: ViewBean) :
    FormBaseConstraintLayout(context, mode, orientation, model),
    FormViewBehavior<List<AttachmentValue>> {

    /**
     * Assigned in initContentView.
     */
    private var listview: FormAttachmentListView? = null
    private var addView: TextView? = null
    private var actionListener: ActionListener? = null
    private var viewObservable: ViewObservable? = null
    /**
     * With these defaults (upload off, readonly on) the add row stays hidden until configure and
     * setReadonly change them.
     */
    private var enableUploadFile = false
    private var maxNumber = 10
    private var readonly = true
    /**
     * A case-insensitive substring match on the mode; compact hides the add row and keeps the list
     * view non-editable.
     */
    private val compact = this.mode?.contains("compact", ignoreCase = true) == true

    init {
        fullContentView()
        // A "free" mode makes the content area transparent.
        if (mode?.contains("free", ignoreCase = true) == true) {
            getLayoutContent().setBackgroundColor(Color.TRANSPARENT)
        }
    }

    fun configure(maxNumber: Int, enableUploadFile: Boolean, listener: ActionListener) {
        this.maxNumber = maxNumber
        this.enableUploadFile = enableUploadFile
        this.actionListener = listener
        // The listener reaches the list view only if initContentView has already created it.
        listview?.setActionListener(listener)
        refreshAddState()
    }

    fun setTitle(title: String?) {
        setTitleText(title ?: "")
    }

    fun setRequire(require: Boolean) {
        setViewRequire(require)
        viewObservable?.onViewHeightChange()
    }

    fun setViewObservable(viewObservable: ViewObservable?) {
        this.viewObservable = viewObservable
    }

    override fun getData(): FormViewData<List<AttachmentValue>> {
        return listview!!.getData()
    }

    override fun refresh(data: FormViewData<List<AttachmentValue>>) {
        // Forces the field visible, then recomputes the add state because the new count may reach
        // or drop below maxNumber.
        visibility = VISIBLE
        listview!!.refresh(data)
        refreshAddState()
        viewObservable?.onViewHeightChange()
    }

    override fun initContentView(context: Context): View {
        val rootView =
            LayoutInflater.from(context).inflate(R.layout.layout_attachment_view, this, false)
        listview = rootView.findViewById(R.id.formview_attachment_list)

        addView = rootView.findViewById(R.id.formview_attachment_add)
        addView?.text = addLabel()
        addView?.setOnClickListener {
            showSourceDialog()
        }

        return rootView
    }

    private fun addLabel(): CharSequence {
        return labelWithIcon(translate("添加附件"), "#1A85FF")
    }

    private fun limitLabel(count: Int): CharSequence {
        return labelWithIcon(
            translate("已达数量上限") + "（${count} / ${maxNumber}）",
            "#8C8C8C"
        )
    }

    /**
     * Prepends two spaces and puts an 18dp icon span over the first one, so the second acts as a
     * gap before the text; with no icon the plain label is returned.
     */
    private fun labelWithIcon(label: String, iconColor: String): CharSequence {
        val icon = IconDataManager.getInternalIcon(context, "add", Color.parseColor(iconColor), 18)
        if (icon == null) {
            return label
        }

        val iconDrawable = BitmapDrawable(resources, icon)
        iconDrawable.setBounds(0, 0, dp(18), dp(18))
        val text = SpannableStringBuilder("  ").append(label)
        text.setSpan(ImageSpan(iconDrawable, ImageSpan.ALIGN_BOTTOM), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return text
    }

    override fun getView(): View {
        return this
    }

    override fun setReadonly(readonly: Boolean) {
        this.readonly = readonly
        // Editing is allowed only when neither readonly nor compact.
        listview?.setEditable(!readonly && !compact)
        if (readonly) {
            // Going readonly clears any pending error message.
            refreshViewAfterValidate(true, "")
        }
        refreshAddState()
    }

    override fun refreshViewAfterValidate(isLegal: Boolean, msg: String?) {
        // A readonly field never shows the error text, even when the value is illegal.
        errorTextView.visibility = if (isLegal || readonly) GONE else VISIBLE
        errorTextView.text = msg
        viewObservable?.onViewHeightChange()
    }

    private fun refreshAddState() {
        val count = listview?.getData()?.value?.size ?: 0
        // Example: with maxNumber 10, ten attachments disable the row and show the grey label
        // ending "（10 / 10）"; three attachments keep it blue and enabled.
        val overMaxNumber = count >= maxNumber
        val addVisible = enableUploadFile && !readonly && !compact
        addView?.visibility = if (addVisible) VISIBLE else GONE
        (addView?.layoutParams as? LinearLayout.LayoutParams)?.let {
            // Leaves a slightly larger gap above the row when the list above it has items.
            it.topMargin = dp(if (count > 0) 12 else 10)
            it.bottomMargin = dp(10)
            addView?.layoutParams = it
        }
        // The content area is hidden only when there are no attachments and no add row.
        setContentAreaVisible(count > 0 || addVisible)
        addView?.isEnabled = !overMaxNumber
        addView?.let {
            if (overMaxNumber) {
                it.setTextColor(Color.parseColor("#8C8C8C"))
                it.text = limitLabel(count)
            } else {
                it.setTextColor(Color.parseColor("#1A85FF"))
                it.text = addLabel()
            }
        }
    }

    private fun showSourceDialog() {
        // Repeats the visibility checks and the enabled flag so a click while disabled or hidden
        // opens nothing.
        if (!enableUploadFile || readonly || compact || addView?.isEnabled != true) {
            return
        }
        val dialog = BottomSheetDialog(context)
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(8), 0, dp(8), dp(8))
        }
        val options = LinearLayout(root.context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundResource(R.drawable.bg_attachment_sheet_box)
        }
        options.addView(sheetTitle())
        // Each option dismisses the sheet before calling onSelectSource: true for the gallery,
        // false for files.
        options.addView(sourceItem("image", "图库") {
            dialog.dismiss()
            actionListener?.onSelectSource(true)
        })
        options.addView(sheetDivider())
        options.addView(sourceItem("folder", "文件") {
            dialog.dismiss()
            actionListener?.onSelectSource(false)
        })
        root.addView(options)

        root.addView(
            View(root.context),
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(8))
        )
        val cancel = TextView(root.context).apply {
            text = translate("取消")
            textSize = 17f
            gravity = Gravity.CENTER
            setTextColor(Color.parseColor("#333333"))
            setBackgroundResource(R.drawable.bg_attachment_sheet_cancel)
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(52))
            setOnClickListener { dialog.dismiss() }
        }
        root.addView(cancel)

        // Clears the sheet container's background on show so only the rounded option box and
        // cancel backgrounds remain visible.
        dialog.setOnShowListener {
            (it as? BottomSheetDialog)?.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
                ?.setBackgroundColor(Color.TRANSPARENT)
        }
        dialog.setContentView(root)
        dialog.show()
    }

    private fun sheetTitle(): TextView {
        return TextView(context).apply {
            text = translate("添加附件")
            textSize = 13f
            gravity = Gravity.CENTER
            setTextColor(Color.parseColor("#999999"))
            setPadding(dp(12), dp(14), dp(12), dp(10))
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
    }

    private fun sheetDivider(): View {
        return View(context).apply {
            setBackgroundColor(Color.parseColor("#EDEDED"))
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dp(1)
            )
        }
    }

    private fun sourceItem(iconName: String, text: String, action: () -> Unit): TextView {
        return TextView(context).apply {
            this.text = translate(text)
            textSize = 16f
            gravity = Gravity.CENTER_VERTICAL
            setTextColor(Color.parseColor("#333333"))
            // The icon is optional; without it the item shows text only.
            val icon = IconDataManager.getIcon(context, iconName, Color.parseColor("#8C8C8C"), 18)
            if (icon != null) {
                val iconDrawable = BitmapDrawable(resources, icon)
                iconDrawable.setBounds(0, 0, dp(18), dp(18))
                setCompoundDrawables(iconDrawable, null, null, null)
                compoundDrawablePadding = dp(12)
            }
            setPadding(dp(16), 0, dp(16), 0)
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dp(54)
            )
            setOnClickListener { action() }
        }
    }

    private fun dp(value: Int): Int {
        // Rounds to the nearest pixel; at density 2.75, dp(18) gives 49.5 + 0.5 = 50.
        return (value * resources.displayMetrics.density + 0.5f).toInt()
    }

    /**
     * Adds the source choice to the list view's callbacks; configure hands the same object to the
     * list view.
     */
    interface ActionListener : FormAttachmentListView.ActionListener {
        fun onSelectSource(galleryOnly: Boolean)
    }

}
