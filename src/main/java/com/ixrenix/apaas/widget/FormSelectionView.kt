/*
 * A form field that holds a selected value of type T and shows it either as comma-joined text or
 * as a wrapped row of rounded label chips, with a dropdown arrow or a clear button beside it.
 * Subclasses turn a value into display strings through refreshData. refreshSelections stores the
 * value, picks text or label display via getDisplayMode, then refreshes the side controls,
 * relayouts and notifies viewObservable. Taps go to a SelectionViewActions listener. The stored
 * value, isReadOnly and hiddenReset together decide which side control is visible.
 */
package com.ixrenix.apaas.widget

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.TouchDelegate
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.google.android.flexbox.FlexboxLayout
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.ThemeColor.Companion.xtPlaceholderTextColor
import com.ixrenix.apaas.base.component.ViewObservable
import com.ixrenix.apaas.base.component.bean.ViewBean
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.photolib.util.setOnSafeClickListener
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.view.FormBaseConstraintLayout
import com.ixrenix.apaas.widget.view.selectionIconDown
import com.ixrenix.apaas.widget.view.setCleanIcon

abstract class FormSelectionView<T>(
    context: Context,
    mode: String?,
    orientation: Int?,
    val model: ViewBean
) :
    FormBaseConstraintLayout(context, mode, orientation, model), FormViewBehavior<T> {
    /**
     * Current selection; null means nothing is selected, which hides the clear button and shows
     * the arrow when editable.
     */
    private var value: T? = null

    /**
     * When true the clear button stays hidden even with a value; the setter recomputes the
     * controls at once so the change shows immediately.
     */
    var hiddenReset: Boolean = false
        set(value) {
            field = value
            updateCtrlVisible()
        }

    private lateinit var contentTextView: TextView
    private lateinit var flexboxLayout: FlexboxLayout
    private lateinit var resetBtn: ImageView
    private lateinit var navBtn: ImageView

    /**
     * Receives reset and select taps; while null, taps only change this view.
     */
    private var selectionActions: SelectionViewActions? = null

    fun setSelectionActions(actions: SelectionViewActions?) {
        selectionActions = actions
    }

    /**
     * Told when the field's height may have changed, after refreshSelections and setRequire.
     */
    var viewObservable: ViewObservable? = null

    /**
     * Hint shown while editable; setHint replaces it only with a non-empty string, so an empty
     * hint keeps the previous one.
     */
    private var placeholder = translate("请选择")

    /**
     * relayout reads the lateinit views, so they must already be assigned by initContentView when
     * this runs.
     */
    init {
        relayout()
    }

    override fun initContentView(context: Context): View {
        val contentView =
            LayoutInflater.from(context).inflate(
                R.layout.layout_selectable_content,
                this,
                false
            )
        contentTextView = contentView.findViewById(R.id.tv_selectable_content)
        flexboxLayout = contentView.findViewById(R.id.flex_value_content_layout)
        navBtn = contentView.findViewById(R.id.iv_navi)
        navBtn.selectionIconDown()
        resetBtn = contentView.findViewById(R.id.iv_reset)
        resetBtn.setCleanIcon()
        // The display is cleared before the listener is told, so the listener already sees an
        // empty field.
        resetBtn.setOnSafeClickListener {
            refreshSelections(null)
            selectionActions?.onResetClick()
        }
        contentView.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View) {
                // Read-only fields ignore taps; otherwise the soft keyboard is hidden before the
                // listener is asked to start a selection.
                if (isReadOnly) {
                    return
                }
                val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(windowToken, 0)
                selectionActions?.onSelectClick()
            }
        })
        return contentView
    }

    override fun getView(): View {
        return this
    }

    override fun refreshViewAfterValidate(isLegal: Boolean, msg: String?) {
        // The error line shows only for an invalid, editable field, but its text is set in both
        // cases.
        if (!isLegal && !isReadOnly) {
            errorTextView.visibility = View.VISIBLE
        } else {
            errorTextView.visibility = View.GONE
        }
        errorTextView.text = msg
    }

    /**
     * Reapplying the hint clears it in read-only mode, and passing true with "" hides any error
     * left from earlier validation.
     */
    override fun setReadonly(readonly: Boolean) {
        isReadOnly = readonly
        setHint(placeholder)
        if (isReadOnly) {
            refreshViewAfterValidate(true, "")
        }
        updateCtrlVisible()
    }

    override fun setRequired(isRequired: Boolean) {
        isViewRequire = isRequired
    }

    override fun setColor(i: Int) {
        this.contentTextView.setTextColor(i)
    }

    fun setTitle(title: String) {
        setTitleText(title)
    }

    /**
     * In read-only mode the hint is blanked without touching placeholder, so switching back to
     * editable restores it.
     */
    fun setHint(hint: String) {
        if (hint.isNotEmpty()) {
            placeholder = hint
        }
        if (isReadOnly) {
            contentTextView.hint = ""
        } else {
            contentTextView.hint = placeholder
            contentTextView.setHintTextColor(context.xtPlaceholderTextColor())
        }
    }

    /**
     * Unlike setRequired, this also reports a possible height change to viewObservable.
     */
    fun setRequire(require: Boolean) {
        isViewRequire = require
        viewObservable?.onViewHeightChange()
    }

    /**
     * A null data or null data.value resets everything to empty text; the let block below is then
     * skipped, so only one branch runs per call.
     */
    fun refreshSelections(data: FormViewData<T>?) {
        if (data == null || data.value == null) {
            value = null
            contentTextView.text = ""
            flexboxLayout.removeAllViews()
            flexboxLayout.visibility = View.GONE
            contentTextView.visibility = View.VISIBLE
            resetViewToConstraint()
            updateIconMargin(false)
        }

        data?.value?.let {
            value = it
            val labels = refreshData(value)

            // For example, a multi-select field with no selectiondisplaymode resolves to "label"
            // and, with non-empty labels, shows chips; any other mode falls through to
            // comma-joined text.
            val displayMode = getDisplayMode()

            if (!labels.isNullOrEmpty()) {
                if (displayMode == "label") {
                    // This calls refreshData a second time with the same value, so in label mode a
                    // subclass's refreshData runs twice per refresh.
                    val selectedLabels = getSelectedLabels(value)
                    if (selectedLabels.isNotEmpty()) {
                        updateFlexbox(selectedLabels)
                        flexboxLayout.visibility = View.VISIBLE
                        contentTextView.visibility = View.GONE
                        fullContentView()
                        updateIconMargin(true)
                    } else {
                        // Label mode with no labels from the second call falls back to plain text.
                        contentTextView.text = labels.joinToString(",")
                        flexboxLayout.visibility = View.GONE
                        contentTextView.visibility = View.VISIBLE
                        resetViewToConstraint()
                        updateIconMargin(false)
                    }
                } else {
                    contentTextView.text = labels.joinToString(",")
                    flexboxLayout.visibility = View.GONE
                    contentTextView.visibility = View.VISIBLE
                    resetViewToConstraint()
                    updateIconMargin(false)
                }
            } else {
                // refreshData returned null or an empty list, so the value is kept but nothing is
                // displayed.
                contentTextView.text = ""
                flexboxLayout.visibility = View.GONE
                contentTextView.visibility = View.VISIBLE
                resetViewToConstraint()
                updateIconMargin(false)
            }
        }

        // Runs for both the clear and the set paths, because control visibility depends on whether
        // value is now null.
        updateCtrlVisible()
        requestLayout()
        viewObservable?.onViewHeightChange()
    }

    /**
     * Returns the display strings for a value; null or empty leaves the text blank while the value
     * is still stored.
     */
    abstract fun refreshData(data: T?): List<String>?

    private fun updateCtrlVisible() {
        // Editable, not hiddenReset, with a value: arrow gone, clear shown. Editable with no
        // value: arrow only. Read-only: both gone.
        val hasValue: Boolean = !isReadOnly && !hiddenReset && value != null
        if (hasValue) {
            navBtn.visibility = View.GONE
        } else {
            navBtn.visibility = if (isReadOnly) View.GONE else View.VISIBLE
        }
        if (hasValue) {
            resetBtn.visibility = View.VISIBLE
        } else {
            resetBtn.visibility = View.GONE
        }
        // Visibility may have just changed, so the touch delegate is rebuilt or dropped to match.
        expandTouchArea(resetBtn, 1f, 6f)
    }

    private fun relayout() {
        val isFreeLayout = (mode == "free")
        // In free mode a basic field is limited to one ellipsized line.
        if (isFreeLayout && isBasic) {
            contentTextView.maxLines = 1
            contentTextView.ellipsize = TextUtils.TruncateAt.END
        }
        if (isReadOnly) {
            setReadonly(isReadOnly)
        }
        expandTouchArea(resetBtn, 1f, 6f)
    }

    // Enlarges the touch area of the view through a TouchDelegate on its parent.
    fun expandTouchArea(view: View, extraDpX: Float, extraDpY: Float) {
        // Work is posted so the hit rect is read after layout and reflects the final visibility; a
        // parent holds one touch delegate, so this replaces any other.
        val rect = Rect()
        val parent = view.parent as? View ?: return
        parent.post {
            if (view.visibility == View.GONE || view.visibility == View.INVISIBLE) {
                parent.touchDelegate = null
                return@post
            }
            view.getHitRect(rect)
            // A negative inset grows the rect; with the 1f and 6f used here, it adds 1dp left and
            // right and 6dp top and bottom.
            rect.inset(-DisplayUtil.dp2px(extraDpX), -DisplayUtil.dp2px(extraDpY))
            parent.touchDelegate = TouchDelegate(rect, view)
        }
    }

    val viewValue get() = value

    open fun isMultiSelect(): Boolean {
        return try {
            // Only the raw value "1" means multi-select; a missing key or any exception while
            // reading yields false.
            val multiSelectable = model.rawValue?.get("multiselectable")?.asString == "1"
            multiSelectable
        } catch (e: Exception) {
            false
        }
    }

    private fun getDisplayMode(): String {
        // Free basic layouts always use text, whatever the model says.
        if ((mode == "free" && isBasic) || mode == "free_basic") {
            return "text"
        }

        val modeValue = try {
            model.rawValue?.get("selectiondisplaymode")?.asString
        } catch (e: Exception) {
            null
        }

        // An explicit mode string is returned as is; only an empty or missing one falls back to
        // the multi-select check.
        return when {
            modeValue.isNullOrEmpty() -> {
                if (!isMultiSelect()) {
                    "text"
                } else {
                    "label"
                }
            }
            else -> modeValue
        }
    }

    private fun getSelectedLabels(data: T?): List<String> {
        return refreshData(data) ?: emptyList()
    }

    private fun updateFlexbox(labels: List<String>) {
        flexboxLayout.removeAllViews()
        labels.forEach { label ->
            val tv = TextView(context).apply {
                text = label
                maxLines = 1
                ellipsize = android.text.TextUtils.TruncateAt.END
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                setTextColor(ContextCompat.getColor(context, R.color.text1))
                background = GradientDrawable().apply {
                    // If the bg1 color lookup throws, a fixed fallback fill color is used.
                    try { setColor(ContextCompat.getColor(context, R.color.bg1)) } catch (_: Exception) { setColor(0xFFF4F5F6.toInt()) }
                    setStroke(DisplayUtil.dp2px(1f), ContextCompat.getColor(context, R.color.bg2))
                    cornerRadius = DisplayUtil.dp2px(6f).toFloat()
                }
                layoutParams = FlexboxLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    DisplayUtil.dp2px(28f)
                ).apply {
                    setMargins(0, 0, DisplayUtil.dp2px(4f), DisplayUtil.dp2px(4f))
                }
                gravity = Gravity.CENTER
                val horizontalPadding = DisplayUtil.dp2px(8f)
                setPadding(horizontalPadding, 0, horizontalPadding, 0)
            }
            flexboxLayout.addView(tv)
        }
    }

    private fun updateIconMargin(isLabelMode: Boolean) {
        // Chips need an 11dp top margin to line the icons up with the first chip row; text mode
        // uses 1dp.
        val topMargin = DisplayUtil.dp2px(if (isLabelMode) 11f else 1f)
        (navBtn.layoutParams as? MarginLayoutParams)?.let {
            it.topMargin = topMargin
            // The params are assigned back so the view lays out again with the new margin.
            navBtn.layoutParams = it
        }
        (resetBtn.layoutParams as? MarginLayoutParams)?.let {
            it.topMargin = topMargin
            resetBtn.layoutParams = it
        }
    }

    /**
     * Implemented by the owner of the field to react to clear and select taps.
     */
    interface SelectionViewActions {
        fun onResetClick()

        fun onSelectClick()
    }
}
