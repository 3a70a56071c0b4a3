/*
 * Wraps a two-thumb DoubleSliderSeekBar as a form field whose title, required mark and error text
 * come from the FormBaseConstraintLayout base. The init block runs initView, which looks up the
 * slider by R.id.seekBar and registers the range listener. Each setter stores its value in a field
 * and forwards it to that slider. If the lookup returned null, the forwarding calls are skipped
 * through the safe calls. A slider range change becomes two calls on the
 * OnNumberInputRangeChangeListener. A validation result toggles the error text and then notifies
 * the ViewObservable.
 */
package com.ixrenix.quarora.widget.form

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.ViewObservable
import com.ixrenix.apaas.base.component.bean.ViewBean
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.widget.view.FormBaseConstraintLayout
import com.ixrenix.quarora.widget.DoubleSliderSeekBar
import com.ixrenix.quarora.widget_master.R

/**
 * Implements FormViewBehavior over String, but refresh ignores its data, so values reach the
 * slider only through setText or user input.
 */
class NumberInputRangeCalliperView(context: Context, uiMode: String, model: ViewBean) :
    FormBaseConstraintLayout(context, uiMode, 1, model), FormViewBehavior<String> {

    private var doubleSliderSeekBar: DoubleSliderSeekBar? = null

    private var unit:String? = null
    private var require: Boolean = false
    private var title: String? = null
    private var readonly: Boolean = false
    private var upperLimit: String? = null
    private var lowerLimit: String? = null

    private var onValueChangeListener: OnNumberInputRangeChangeListener? = null

    private var viewObservable: ViewObservable? = null

    /**
     * Holds MAX_VALUE until setDecimalDigits replaces it. Only setDecimalDigits pushes a value to
     * the slider, so this default is never sent to it.
     */
    private var decimalDigits = MAX_VALUE


    private lateinit var mContext: Context

    companion object {
        private const val MAX_VALUE = 65535
    }

    /**
     * mContext is assigned before initView, and the listener is wired exactly once per instance
     * here.
     */
    init {
        this.mContext = context
        initView()
    }

    override fun getView(): View {
        return this
    }

    override fun initContentView(context: Context): View {
        return LayoutInflater.from(context)
            .inflate(R.layout.layout_numberrange_calliper_view, this, false)
    }

    /**
     * The message is assigned even when the text view is hidden with GONE. Toggling between GONE
     * and VISIBLE changes this view's height, so the observable is told afterwards.
     */
    override fun refreshViewAfterValidate(isLegal: Boolean, msg: String?) {
        this.getErrorTextView().visibility = if (isLegal) GONE else View.VISIBLE
        this.getErrorTextView().text = msg

        viewObservable?.onViewHeightChange()
    }

    private fun initView() {
        doubleSliderSeekBar = findViewById(R.id.seekBar)
        // Each callback gives two listener calls in a fixed order: first the upper value under the
        // key "max", then the lower value under "min", both with the same isSet flag. With no
        // listener set, nothing happens.
        doubleSliderSeekBar?.setOnRangeListener(object : DoubleSliderSeekBar.OnRangeListener { override fun onRange(upperRange: String?, lower: String?, isSet: Boolean) {
            onValueChangeListener?.run {
                this.onValueChange(upperRange,"max",isSet)
                this.onValueChange(lower,"min",isSet)
            }

        } })
    }

    override fun refresh(data: FormViewData<String>?) {
    }

    /**
     * Only stores the flag, while setRequire also updates the base view's required display through
     * setViewRequire.
     */
    override fun setRequired(isRequired: Boolean) {
        require = isRequired
    }

    fun setRequire(require: Boolean) {
        this.require = require
        setViewRequire(require)
    }

    fun setTitle(title: String) {
        this.title = title
        this.setTitleText(title)
    }

    override fun setReadonly(readonly: Boolean) {
        this.readonly = readonly
        doubleSliderSeekBar?.setReadOnly(readonly)
    }

    fun setUpperLimit(upperLimit: String?) {
        this.upperLimit = upperLimit
        doubleSliderSeekBar?.setUpperLimit(upperLimit)
    }

    fun setLowerLimit(lowerLimit: String?) {
        this.lowerLimit = lowerLimit
        doubleSliderSeekBar?.setLowerLimit(lowerLimit)
    }

    fun setUnit(unit: String) {
        this.unit = unit
        doubleSliderSeekBar?.setUnit(unit)
    }

    fun setDecimalDigits(decimalDigits: Int) {
        this.decimalDigits = decimalDigits
        doubleSliderSeekBar?.decimalDigits = decimalDigits
    }

    fun setOnValueChangeListener(onValueChangeListener: OnNumberInputRangeChangeListener) {
        this.onValueChangeListener = onValueChangeListener
    }

    fun setViewObservable(viewObservable: ViewObservable) {
        this.viewObservable = viewObservable
    }

    /**
     * The argument order is max first and then min, matching setRangeValue, which is the reverse
     * of reading the range from low to high.
     */
    fun setText(maxValue: String?, minValue: String?) {
        doubleSliderSeekBar?.setRangeValue(maxValue,minValue)
    }

}
