/*
 * Shows one indicator row built from a RuleIndicatorUi value: a two-colour header, a result field
 * whose input mode depends on the indicator kind and whether it is editable, a result label and a
 * status icon. bind writes the whole state while isBinding is set, so the TextWatcher forwards
 * only user edits to the IntentSink as RuleUiIntent.ValueChange. An editable BOOL field cannot
 * take focus. A tap opens a dropdown, and a tap on the right icon clears the field; both change
 * the text through setText, so the watcher reports them. onMeasure reuses sizes per width spec
 * until bind or requestLayout drops them.
 */
package com.ixrenix.apaas.widget.view.rulevalidator

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.InputType
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.utils.safeGet
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.view.dropdown.DropDownListDialog
import com.ixrenix.apaas.widget.view.dropdown.DropDownListDialogDelegate
import com.ixrenix.apaas.widget.view.rulevalidator.state.Editability
import com.ixrenix.apaas.widget.view.rulevalidator.state.IndicatorKind
import com.ixrenix.apaas.widget.view.rulevalidator.state.IndicatorStatus
import com.ixrenix.apaas.widget.view.rulevalidator.state.RuleIndicatorUi
import com.ixrenix.apaas.widget.view.rulevalidator.state.RuleUiIntent

/**
 * 单个指标行：名字 + 规则 + 测量值编辑 + 检测结果文本 + 状态图标。
 *
 * 一个 **View** 直接对应一个 [RuleIndicatorUi] 值对象，通过 [bind] 写入。
 * 所有事件（输入变化、布尔选择）都通过 [IntentSink] 上抛，不访问任何 VM API。
 */
class RuleIndicatorRowView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {

    private val tvIndicator: TextView
    private val tvResultStatus: TextView
    private val editResult: EditText
    private val ivStatus: ImageView

    /**
     * Last bound value; bind compares against it to skip re-rendering, and the listeners read ids
     * and kind from it.
     */
    private var current: RuleIndicatorUi? = null
    private var sink: IntentSink? = null
    /**
     * True only inside bind's try block, so the setText calls made while rendering do not reach
     * the sink as user input.
     */
    private var isBinding = false

    // 缓存：标题 span 缓存（key = name + target + unit）
    private var cachedHeaderKey: String? = null
    /**
     * Valid only together with cachedHeaderKey; renderHeader reuses it when the key matches.
     */
    private var cachedHeaderSpan: CharSequence? = null

    // ---------- drawable 懒初始化缓存 ----------
    private val clearDrawable: Drawable by lazy {
        // Built on first use, which is the first time a BOOL row shows a non-empty value.
        val bitmap = IconCache.getIcon(context, "close-circle", 0xFF000000.toInt(), 16)
        BitmapDrawable(resources, bitmap)
    }
    private val chevronDrawable: Drawable by lazy {
        val bitmap = IconCache.getIcon(context, "chevron-down", 0xFF000000.toInt(), 16)
        BitmapDrawable(resources, bitmap)
    }
    private val pctDrawable: Drawable by lazy {
        // 用 Bitmap 固化“%” 文本图标，复用
        val density = resources.displayMetrics.density
        val paint = android.text.TextPaint().apply {
            textSize = 14f * density
            color = context.getColor(R.color.text3)
            isAntiAlias = true
        }
        // Width is the glyph width plus 2 px and height spans ascent to descent; both are kept at
        // least 1 so createBitmap never gets a zero size.
        val w = (paint.measureText("%") + 2).toInt().coerceAtLeast(1)
        val h = (paint.descent() - paint.ascent()).toInt().coerceAtLeast(1)
        val bmp = android.graphics.Bitmap.createBitmap(w, h, android.graphics.Bitmap.Config.ARGB_8888)
        val canvas = android.graphics.Canvas(bmp)
        // Baseline at -ascent puts the top of the glyph at the top of the bitmap.
        canvas.drawText("%", 0f, -paint.ascent(), paint)
        BitmapDrawable(resources, bmp)
    }

    // ---- 事件出口：只做一件事：把用户输入解释成 Intent ----

    private val textWatcher = object : android.text.TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        // Sends the whole current text, not the change; typing "1" then "2" sends "1" and then
        // "12".
        override fun afterTextChanged(s: android.text.Editable?) {
            if (isBinding) return  // 程序驱动的 setText 不当用户事件处理
            val ui = current ?: return
            sink?.send(
                RuleUiIntent.ValueChange(ui.conditionId, ui.indicatorId, ui.objectId, editResult.text.toString())
            )
        }
    }

    init {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
            bottomMargin = DisplayUtil.dp2px(6f)
        }
        LayoutInflater.from(context).inflate(R.layout.view_rule_validator_indicator, this, true)
        tvIndicator = findViewById(R.id.tv_indicator_name_rule_item)
        tvIndicator.fontFeatureSettings = "tnum, lnum" // 等宽数字 + 等高数字
        tvResultStatus = findViewById(R.id.tv_indicator_result_status_rule_item)
        editResult = findViewById(R.id.tv_indicator_result_rule_item)
        ivStatus = findViewById(R.id.iv_indicatordefine_item)
        editResult.addTextChangedListener(textWatcher)

        // 结果输入框的清空图标点击
        editResult.setOnTouchListener { v, event ->
            val ui = current ?: return@setOnTouchListener false
            // Only editable BOOL rows have the clear behaviour; other rows let the EditText handle
            // touches normally.
            if (ui.kind != IndicatorKind.BOOL || ui.editable != Editability.EDITABLE) {
                return@setOnTouchListener false
            }
            // Checks the bound displayText, not the live field text, so after a clear the icon
            // area still intercepts until the next bind.
            if (ui.displayText.isEmpty()) return@setOnTouchListener false
            val right = editResult.compoundDrawables[2] ?: return@setOnTouchListener false
            // Hit area starts 8 dp left of the icon, e.g. width 300, paddingEnd 18, icon 48, 8 dp
            // = 24 px gives 210, so x >= 210 counts.
            val drawableStart = v.width - v.paddingEnd - right.intrinsicWidth - DisplayUtil.dp2px(8f)
            if (event.x >= drawableStart) {
                // Returns true for DOWN and MOVE as well, so the EditText never handles touches in
                // the icon area and no dropdown opens; the clear happens only on UP.
                if (event.action == android.view.MotionEvent.ACTION_UP) {
                    // Not inside bind, so the watcher sends ValueChange with an empty value.
                    editResult.setText("")
                    editResult.clearFocus()
                }
                true
            } else false
        }
        // 结果输入框点击 → 布尔下拉
        editResult.setOnClickListener {
            val ui = current ?: return@setOnClickListener
            if (ui.kind != IndicatorKind.BOOL || ui.editable != Editability.EDITABLE) return@setOnClickListener
            // The picked label, or "" from onDelete, goes through setText, so the watcher reports
            // it like a typed value.
            showBooleanDialog(ui) { picked -> editResult.setText(picked) }
        }
    }

    /**
     * 主动清除测量缓存（两套高度缓存均失效）。
     */
    fun invalidateMeasure() {
        // cacheWidthSpec is kept; with both flags false the next onMeasure misses for either
        // height mode.
        hasHUnspecified = false
        hasHBounded = false
    }

    override fun requestLayout() {
        // Any layout request, including one that bubbles up from a child, drops the cached sizes
        // so changed content is measured again.
        invalidateMeasure()
        super.requestLayout()
    }

    // 测量缓存：key=widthMeasureSpec，分别缓存未指定高度和有界高度两套结果
    private var cacheWidthSpec = 0
    private var cacheMeasuredW = 0
    private var cacheHUnspecified = 0
    private var cacheHBounded = 0
    private var cacheHBoundedSpec = 0
    private var hasHUnspecified = false
    private var hasHBounded = false

    /**
     * Caches results keyed by widthMeasureSpec plus whether the height mode is UNSPECIFIED; bounded
     * results are also keyed by heightMeasureSpec. A
     * different width drops both height entries before the new one is stored.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val hMode = MeasureSpec.getMode(heightMeasureSpec)
        val useUnspecified = hMode == MeasureSpec.UNSPECIFIED
        // Example: (W1, UNSPECIFIED) stored, then (W1, EXACTLY 100) misses and fills the bounded
        // slot; (W1, AT_MOST 100) then misses again because its spec differs.
        val valid = cacheWidthSpec == widthMeasureSpec &&
            (if (useUnspecified) hasHUnspecified else hasHBounded && cacheHBoundedSpec == heightMeasureSpec)
        // On a hit, super.onMeasure is skipped, so children keep their previous measurements.
        // Bounded heights (EXACTLY or AT_MOST) share one slot keyed by their exact spec.
        if (valid) {
            setMeasuredDimension(cacheMeasuredW, if (useUnspecified) cacheHUnspecified else cacheHBounded)
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            // Flags are cleared before storing, so a height cached for the old width is never
            // reused with the new one.
            if (cacheWidthSpec != widthMeasureSpec) {
                cacheWidthSpec = widthMeasureSpec
                // width 变化，清空高度缓存
                hasHUnspecified = false
                hasHBounded = false
            }
            // One cached width serves both height slots, which is correct because both slots
            // belong to the same width spec.
            cacheMeasuredW = measuredWidth
            if (useUnspecified) {
                cacheHUnspecified = measuredHeight
                hasHUnspecified = true
            } else {
                cacheHBounded = measuredHeight
                cacheHBoundedSpec = heightMeasureSpec
                hasHBounded = true
            }
        }
    }

    fun bind(ui: RuleIndicatorUi, sink: IntentSink) {
        // 值相等说明内容没变，只更新 sink 就行
        if (ui == current) {
            this.sink = sink
            return
        }
        current = ui
        this.sink = sink
        // New content can change the height, so cached sizes must not be reused.
        invalidateMeasure()
        isBinding = true

        // finally resets isBinding even if rendering throws, otherwise later user edits would be
        // silently dropped.
        try {
            renderHeader(ui)
            renderResultField(ui)
            applyStatus(ui.status)
        } finally {
            isBinding = false
        }
    }

    /**
     * Public so status can be updated without a full bind; UNKNOWN passes a null bitmap, which
     * clears the icon.
     */
    fun applyStatus(status: IndicatorStatus) {
        val icon = when (status) {
            IndicatorStatus.OK -> IconCache.getIcon(context, "checkmark", Color.parseColor("#09AA57"), 18)
            IndicatorStatus.FAIL -> IconCache.getIcon(context, "close", Color.parseColor("#F43F4F"), 18)
            IndicatorStatus.UNKNOWN -> null
        }
        ivStatus.setImageBitmap(icon)
    }

    private fun renderHeader(ui: RuleIndicatorUi) {
        // 缓存命中：name+target+unit 组合未变时复用缓存 span
        val key = "${ui.headerSpan.name} ${ui.headerSpan.target} ${ui.headerSpan.unit}"
        // Reuses the span built for the same name, target and unit key.
        if (key == cachedHeaderKey && cachedHeaderSpan != null) {
            tvIndicator.text = cachedHeaderSpan
            return
        }
        // Key fields are joined with spaces, and a hit reuses the span without rebuilding its
        // colours.
        cachedHeaderKey = key
        val name = ui.headerSpan.name + " "
        // Non-breaking spaces keep target and unit on one line; only the space after the name
        // allows a break there.
        val target = ui.headerSpan.target.replace(" ", "\u00A0")
        val unit = if (ui.headerSpan.unit.isNotEmpty()) "\u00A0" + ui.headerSpan.unit else ""
        val span = android.text.SpannableString(name + target + unit)
        val grayColor = context.resources.getColor(R.color.text3)
        val blackColor = context.resources.getColor(R.color.text1)
        // Example: name "Temp" becomes "Temp " (0..5, grey), target "≤ 30" covers 5..9 and unit
        // "°C" becomes NBSP+"°C" at 9..12 (black).
        span.setSpan(
            android.text.style.ForegroundColorSpan(grayColor), 0, name.length,
            android.text.Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        span.setSpan(
            android.text.style.ForegroundColorSpan(blackColor), name.length, name.length + target.length,
            android.text.Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        if (unit.isNotEmpty()) {
            span.setSpan(
                android.text.style.ForegroundColorSpan(blackColor), name.length + target.length, span.length,
                android.text.Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        cachedHeaderSpan = span
        tvIndicator.text = span
    }

    private fun renderResultField(ui: RuleIndicatorUi) {
        val editable = ui.editable == Editability.EDITABLE
        editResult.hint = if (editable) ui.hint else ""
        if (editable) {
            // Writing identical text would reset the cursor and selection while the user is
            // typing.
            if (editResult.text.toString() != ui.displayText) {
                editResult.setText(ui.displayText)
            }
            editResult.setBackgroundResource(
                if (ui.markError) R.drawable.bg_edit_error_stoke else R.drawable.bg_edit_white_stoke
            )
            // Padding is set after the background because a background drawable with its own
            // padding can change the view's padding.
            val pad = DisplayUtil.dp2px(6f)
            editResult.setPadding(pad, pad, pad, pad)
            editResult.isEnabled = true

            when (ui.kind) {
                IndicatorKind.BOOL -> {
                    editResult.inputType = InputType.TYPE_CLASS_TEXT
                    editResult.filters = emptyArray()
                    // Not focusable, so no keyboard appears; the value changes only through the
                    // dropdown or the clear icon.
                    editResult.isFocusable = false
                    editResult.isFocusableInTouchMode = false
                    editResult.clearFocus()
                    // Icon choice matches the touch listener: it acts as a clear button only when
                    // a value is shown, and as a dropdown hint otherwise.
                    val right = if (ui.displayText.isNotEmpty()) clearDrawable else chevronDrawable
                    editResult.setCompoundDrawablesWithIntrinsicBounds(null, null, right, null)
                }
                IndicatorKind.PERCENT -> {
                    editResult.isFocusable = true
                    editResult.isFocusableInTouchMode = true
                    editResult.inputType =
                        InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                    // Filters are rebuilt on every bind from the current inputSpec.
                    editResult.filters = buildInputFilters(ui)
                    editResult.setCompoundDrawablesWithIntrinsicBounds(null, null, pctDrawable, null)
                }
                IndicatorKind.NUMBER -> {
                    editResult.isFocusable = true
                    editResult.isFocusableInTouchMode = true
                    editResult.inputType =
                        InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                    editResult.filters = buildInputFilters(ui)
                    editResult.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                }
            }
        } else {
            // Read-only fields show "--" for an empty value; isEnabled=false blocks input.
            val text = ui.displayText.ifEmpty { "--" }
            editResult.setText(text)
            editResult.setBackgroundResource(0)
            editResult.setPadding(0, 0, 0, 0)
            editResult.inputType = InputType.TYPE_CLASS_TEXT
            editResult.filters = emptyArray()
            editResult.isEnabled = false
            editResult.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            // Read-only PERCENT puts "%" in the text because the field has no drawable here; with
            // an empty value "--" stays.
            if (ui.kind == IndicatorKind.PERCENT && ui.displayText.isNotEmpty()) {
                editResult.setText("${ui.displayText}%")
            }
        }
        renderResultLabel(ui)
    }

    /**
     * 构建结果输入框的数字过滤器。
     */
    private fun buildInputFilters(ui: RuleIndicatorUi): Array<android.text.InputFilter> {
        // Without an inputSpec no filter is set, so only the number inputType limits input.
        val spec = ui.inputSpec ?: return emptyArray()
        val filter = DecimalDigitsInputFilter(spec.scale) {
            // scale is parsed with SafeParser; 0 gives the "no decimals" message, any other value
            // names the allowed number of decimals.
            val msg = if (SafeParser.safeToInt(spec.scale) == 0) "不得输入小数" else "不得大于${spec.scale}位小数"
            android.widget.Toast.makeText(context, msg, android.widget.Toast.LENGTH_SHORT).show()
        }
        return arrayOf(filter)
    }

    private fun renderResultLabel(ui: RuleIndicatorUi) {
        tvResultStatus.text = ui.resultLabel.text
        // colorRes is a colour resource id resolved here, not a colour value.
        tvResultStatus.setTextColor(context.getColor(ui.resultLabel.colorRes))
    }

    private fun showBooleanDialog(ui: RuleIndicatorUi, onPick: (String) -> Unit) {
        // Falls back to two fixed yes/no labels when booleanOptions is null.
        val options: List<String> = ui.booleanOptions ?: listOf("是", "否")
        val dialog = DropDownListDialog(context)
        dialog.dataSource = options
        dialog.delegate = (object : DropDownListDialogDelegate {
            override fun onConfirm(index: Int) {
                // Only a non-null result from safeGet is passed on, so onPick is skipped when it
                // returns null.
                options.safeGet(index)?.let(onPick)
            }

            override fun onDismiss(fromUser: Boolean) {}
            override fun onDelete() {
                // Delete picks an empty string, which clears the value.
                onPick("")
            }
        })
        dialog.show()
    }
}
