/*
 * Backs a read-only text label in a form. setModel copies the text and colour from the
 * FormTextBean. viewDidLoad turns the bean's padding, alignment, font, border, line limit and
 * visibility into calls on a FormTextView. updateView refreshes the text and reports a possible
 * height change. textValue is shared by the value protocol, printing and the view, while color is
 * shared by setProperty and viewDidLoad.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.View

import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.layout.YogaLayoutS
import com.ixrenix.apaas.base.component.util.ColorUtil
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.base.component.viewmodel.ViewStyle
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.vm.common.transform
import com.ixrenix.apaas.vm.model.widget.FormTextBean
import com.ixrenix.apaas.vm.protocol.BluePrintContent
import com.ixrenix.apaas.vm.protocol.BluePrintContentProtocol
import com.ixrenix.apaas.vm.protocol.fixToLength
import com.ixrenix.apaas.vm.protocol.BluePrintTextContent
import com.ixrenix.apaas.vm.protocol.TextAlign
import com.ixrenix.apaas.vm.protocol.TextContentCtrl
import com.ixrenix.apaas.widget.view.FormTextView

open class FormTextViewModel : FormControlViewModel(), SimpleValueProtocol,
    BluePrintContentProtocol, TextContentCtrl {
    override var textValue: String? = null
    /**
     * Starts from the bean. setProperty "color" or "textcolor" replaces it, and viewDidLoad reads
     * it.
     */
    private var color: String? = null
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * Narrowed view of the base model. The cast throws if another bean type was set.
     */
    private val model: FormTextBean
        get() = super.model as FormTextBean

    override fun setModel(model: ControlBean) {
        super.setModel(model)
        this.textValue = this.model.value
        this.color = this.model.color
    }

    public override fun initView(context: Context): FormViewBehavior<*> {
        return FormTextView(context)
    }

    override fun layoutParamConfig(context: Context?): YogaLayoutS.LayoutParams {
        // Every padding key on the container layout is forced to 0 because viewDidLoad applies the
        // resolved padding directly on the text view.
        val layout = super.layoutParamConfig(context)
        layout.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.paddingBottom, 0)
        layout.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.paddingTop, 0)
        layout.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.paddingLeft, 0)
        layout.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.paddingRight, 0)
        layout.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.paddingAll, 0)
        layout.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.paddingHorizontal, 0)
        layout.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.paddingVertical, 0)
        return layout
    }

    /**
     * Converts a dp string to pixels and clamps negatives to 0, so "-4" yields 0.
     */
    fun parsePadding(padding: String?): Int {
        val fPadding = SafeParser.safeToFloat(padding)
        val pixFPadding = DisplayUtil.dp2px(fPadding)
        return if (pixFPadding < 0) 0 else pixFPadding
    }

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>?) {
        // Hard cast, so any other behavior type throws here.
        val behaviorView = formViewBehavior as FormTextView
        var paddingLeftInt = parsePadding(model.paddingLeft)
        var paddingRightInt = parsePadding(model.paddingRight)
        var paddingTopInt = parsePadding(model.paddingTop)
        var paddingBottomInt = parsePadding(model.paddingBottom)
        // Per-side values are the default. If either top or bottom is blank, both are replaced by
        // paddingVertical, or else by padding. For example, top "8", bottom blank and vertical "4"
        // gives 4 dp on both, dropping the 8.
        if (TextUtils.isEmpty(model.paddingTop) || TextUtils.isEmpty(model.paddingBottom)) {
            if (TextUtils.isEmpty(model.paddingVertical)) {
                if (!TextUtils.isEmpty(model.padding)) {
                    paddingTopInt = parsePadding(model.padding)
                    paddingBottomInt = parsePadding(model.padding)
                }
            } else {
                paddingTopInt = parsePadding(model.paddingVertical)
                paddingBottomInt = parsePadding(model.paddingVertical)
            }
        }

        // The same fallback applies to the left and right pair, using paddingHorizontal and then
        // padding.
        if (TextUtils.isEmpty(model.paddingLeft) || TextUtils.isEmpty(model.paddingRight)) {
            if (TextUtils.isEmpty(model.paddingHorizontal)) {
                if (!TextUtils.isEmpty(model.padding)) {
                    paddingLeftInt = parsePadding(model.padding)
                    paddingRightInt = parsePadding(model.padding)
                }
            } else {
                paddingLeftInt = parsePadding(model.paddingHorizontal)
                paddingRightInt = parsePadding(model.paddingHorizontal)
            }
        }
        behaviorView.setPadding(paddingLeftInt, paddingTopInt, paddingRightInt, paddingBottomInt)

        behaviorView.mode = mode
        var textColor = color
        val maxLength = SafeParser.safeToInt(model.maxLength)
        // Only a positive parsed maxLength is applied.
        if (maxLength > 0) {
            behaviorView.setTextMaxLength(maxLength)
        }

        //sheet style
        if (viewStyle === ViewStyle.Sheet) {
            behaviorView.setTextColor(Color.BLACK)
            behaviorView.gravity = Gravity.CENTER
        }

        //对齐方式
        if (!TextUtils.isEmpty(model.textAlign)) {
            // A blank textAlign falls back to left gravity.
            behaviorView.gravity = TextAlign.match(model.textAlign).value
        } else {
            behaviorView.gravity = TextAlign.Left.value
        }

        if (!TextUtils.isEmpty(model.fontSize)) {
            behaviorView.setTextSize(model.fontSize.transform())
        }

        // Border flag "1" draws a width-1 stroke, and with no colour set the text colour defaults
        // to #4A4A4A. Both branches pass textColor to the background, with black as the parse
        // fallback.
        if ("1" == model.borderVisible) {
            behaviorView.setStrokeWidth(1)
            if (TextUtils.isEmpty(textColor)) {
                textColor = "#4A4A4A"
            }
            behaviorView.setBackgroundGradientDrawable(
                ColorUtil.parseColor(backGroundColor),
                ColorUtil.parseColor(textColor, Color.BLACK)
            )
        } else {
            behaviorView.setStrokeWidth(0)
            behaviorView.setBackgroundGradientDrawable(
                ColorUtil.parseColor(backGroundColor),
                ColorUtil.parseColor(textColor, Color.BLACK)
            )
        }

        // Bold is only applied for exactly "bold", and it is drawn through the paint's fake-bold
        // flag.
        if (!TextUtils.isEmpty(model.fontWeight) && model.fontWeight == "bold") {
            behaviorView.paint.isFakeBoldText = true
        }

        //max lines
        val lineNumber = SafeParser.safeToInt(model.lineNumber, Int.MAX_VALUE)
        // Uses the same textColor as the background, including the bordered default, and black
        // when none is set.
        behaviorView.setTextColor(
            if (!TextUtils.isEmpty(textColor))
                ColorUtil.parseColor(textColor, Color.BLACK)
            else
                Color.BLACK
        )
        behaviorView.setMaxLines(if (lineNumber > 0) lineNumber else Int.MAX_VALUE)
        behaviorView.setEllipsize(TextUtils.TruncateAt.END)

        // Hidden labels use GONE, so they take no layout space.
        behaviorView.visibility = if (isHidden) View.GONE else View.VISIBLE
        // Null text is shown as empty and goes through the same refresh path as external updates.
        updateView(textValue ?: "")
    }

    override fun setProperty(propertyName: String?, propertyValue: String?) {
        super.setProperty(propertyName, propertyValue)
        when (propertyName) {
            "color", "textcolor" -> setColor(propertyValue)
        }
    }

    override fun printContent(limitCharNumber: Int): MutableList<BluePrintContent> {
        var bluePrintList: MutableList<BluePrintContent> = mutableListOf()
        // Blank text prints nothing.
        if (TextUtils.isEmpty(textValue)) {
            return bluePrintList
        }
        // The text is fitted to limitCharNumber using the bean's alignment.
        val callbackStr =
            textValue!!.fixToLength(limitCharNumber, TextAlign.match(model.textAlign))
        bluePrintList.add(BluePrintTextContent(callbackStr))
        return bluePrintList
    }

    override fun updateValue(value: Any?, mixture: SetterPropertyMixture?) {
        val text = value?.toString() ?: ""
        // Null becomes "" before the view refresh.
        updateView(text)
    }

    override fun fetchValue(propertyMixture: GetterPropertyMixture?): String? = textValue

    private fun updateView(text: String) {
        textValue = text
        behavior?.refresh(FormViewData(textValue))

        // New text can change the label's height, so every refresh is followed by
        // onViewHeightChange.
        onViewHeightChange()
    }

    /**
     * 加载颜色
     *
     * @param color color
     */
    private fun setColor(color: String?) {
        // The colour is stored for a later viewDidLoad and applied to the view now if one exists.
        this.color = color
        behavior.run {
            (this as? FormTextView)?.setTextColor(ColorUtil.parseColor(color))
        }
    }

    override var alignment: TextAlign = TextAlign.Left
        get() = TextAlign.match(model.textAlign)

    override var fontSize: Int = 14
}
