/*
 * Backs a single checkbox form control whose stored value is one of two strings, which are read
 * from the bean in setModel. checkStatus holds the current value. It is set from the model's
 * initial expression, from user toggles wired in viewDidLoad, and from external writes through
 * updateValue. Every path ends in updateView, which turns the value back into a checked flag for
 * the view. User toggles are wrapped in valueWillChange and valueDidChange so that the base class
 * can record the original value and notify listeners.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.content.Context
import android.text.TextUtils
import android.view.Gravity

import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.util.ColorUtil
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.base.component.viewmodel.ViewStyle
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.vm.model.widget.FormCheckButtonBean
import com.ixrenix.apaas.vm.protocol.FilterContentCtrl
import com.ixrenix.apaas.vm.protocol.FilterItemType
import com.ixrenix.apaas.widget.view.checkbox.FormCheckButtonView

/**
 * <Pre>
 * 多选框
 */
class FormCheckButtonViewModel : FormControlViewModel(), SimpleValueProtocol,
    FilterContentCtrl {


    /**
     * Label shown beside the box, translated each time viewDidLoad runs.
     */
    private var text: String? = null
    private var checkValue: String? = null
    private var uncheckValue: String? = null

    /**
     * Current value. After setModel it is always either checkValue or uncheckValue, and the view
     * counts as checked only when it equals checkValue.
     */
    private var checkStatus: String? = null

    override var filterItemType: FilterItemType = FilterItemType.MIN_LARGE

    override fun setModel(model: ControlBean) {
        super.setModel(model)
        val bean = model as FormCheckButtonBean
        this.text = bean.text
        // A null or empty checked value falls back to "1", so a bean with checkValue "" reports
        // "1" when ticked.
        this.checkValue =
            if (TextUtils.isEmpty(bean.checkValue)) "1" else bean.checkValue!!
        // An unchecked box reports the empty string unless the bean supplies its own value.
        this.uncheckValue =
            if (TextUtils.isEmpty(bean.uncheckValue)) "" else bean.uncheckValue!!
        // This must run after the two assignments above, because getInitialValue compares against
        // checkValue.
        this.checkStatus = getInitialValue()
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    override fun initView(context: Context): FormViewBehavior<*> {
        return when (viewStyle) {
            ViewStyle.Sheet -> {
                FormCheckButtonView(context, ViewStyle.Sheet)
            }
            ViewStyle.Filter -> {
                FormCheckButtonView(context, ViewStyle.Filter)
            }
            else -> {
                FormCheckButtonView(context)
            }
        }
    }

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>?) {
        super.viewDidLoad(formViewBehavior)
        val formCheckButtonView = formViewBehavior as FormCheckButtonView
        formCheckButtonView.setText(text?.translate())
        // valueWillChange runs before checkStatus is reassigned, so the base class captures the
        // value from before the toggle.
        formCheckButtonView.setOnCheckChangeListener { isCheck: Boolean ->
            valueWillChange()
            checkStatus = if (isCheck) checkValue else uncheckValue
            valueDidChange()
        }
        if (viewStyle == ViewStyle.Sheet) {
            formCheckButtonView.setGravity(Gravity.CENTER)
        }
        formCheckButtonView.setReadonly(isReadonly)
        formCheckButtonView.setBackgroundColor(ColorUtil.parseColor(backGroundColor))
        updateView()
    }

    override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {
        // Any value other than checkValue maps to unchecked, including null and non-String values:
        // the Int 1 does not equal the String "1". For example, with checkValue "Y", an update of
        // "N" stores uncheckValue.
        checkStatus = if (checkValue == value) {
            checkValue
        } else {
            uncheckValue
        }
        updateView()
    }

    override fun fetchValue(propertyMixture: GetterPropertyMixture?): String? {
        // checkStatus is null only before setModel; in that case the unchecked value is reported.
        return checkStatus ?: uncheckValue
    }

    private fun updateView() {
        // The view receives only a boolean, true when the stored value equals checkValue.
        behavior?.refresh(FormViewData(checkValue == checkStatus))
    }

    private fun getInitialValue(): String {
        // Evaluates the model's value expression. Anything not equal to checkValue, including a
        // failed evaluation, starts the box unchecked.
        val initial = parseLogicExpressionNoException(model.value)
        return if (checkValue == initial) {
            checkValue!!
        } else {
            uncheckValue!!
        }
    }

    override val isSelfAdaption: Boolean get() = true
}
