/*
 * Holds the current sort choice of a sort button in a filter and keeps curSortValue in step with
 * FormSortButtonView. setModel must run before viewDidLoad, which pushes text, colour, default and
 * allowed values to the view and attaches the sort callback. User picks arrive through that
 * callback, framed by valueWillChange and valueDidChange, while engine writes only store the value
 * and refresh the view.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.content.Context
import android.text.TextUtils
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.base.component.view.SortValue
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.SorterValueProtocol
import com.ixrenix.apaas.vm.model.widget.FormSortButtonBean
import com.ixrenix.apaas.vm.protocol.FilterContentCtrl
import com.ixrenix.apaas.vm.protocol.FilterItemType
import com.ixrenix.apaas.widget.view.filter.FormSortButtonView

class FormSortButtonViewModel : FormControlViewModel(), SimpleValueProtocol, SorterValueProtocol,
    FilterContentCtrl {


    var value : String? = null
    var curSortValue : String? = null
    var valueSets : String? = null
    override var filterItemType: FilterItemType = FilterItemType.HALF_LINE

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any = super.clone()

    override fun initView(context: Context): FormViewBehavior<*> = FormSortButtonView(context)

    override fun setModel(model: ControlBean) {
        super.setModel(model)
        valueSets = (model as FormSortButtonBean).valueSets
        // An empty bean value falls back to SortValue.getName(1), the same default used when the
        // callback or fetchValue sees null.
        value = if (TextUtils.isEmpty(theModel.value)) SortValue.getName(1) else theModel.value
        curSortValue = value
    }

    private val theModel: FormSortButtonBean
        get() = model as FormSortButtonBean


    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>?) {

        val view = formViewBehavior as FormSortButtonView
        // If a setup step throws, the later steps are skipped and the error is only printed, but
        // the sort callback below is still attached.
        try {
            view.setTextColor(theModel.color) // 文字颜色
            view.setText(theModel.text) // 文字内容

            view.setDefaultValue(value) // 默认值

            view.setViewObservable(this)  // view改变监听
            if(!valueSets.isNullOrEmpty()) {

                // Splitting on "|" turns "asc|desc" into [asc, desc].
                view.setValueSet(valueSets!!.split("\\|".toRegex()).map { e -> SortValue.valueOf(e) }) // 全部的sort值
            } else {

                view.setValueSet("nil|asc|desc".split("\\|".toRegex()).map { e -> SortValue.valueOf(e) })
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

        view.setSortCallBack (callBack)
    }

    /**
     * 更新模型的值
     */
    override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {
        // A null write is ignored and keeps the current value.
        if (value == null) {
            return
        }
        curSortValue = value.toString()

        behavior?.refresh(FormViewData(curSortValue))
    }

    override fun fetchValue(propertyMixture: GetterPropertyMixture?): String? {
        return curSortValue
    }


    /**
     * The getter builds a new callback on each access; viewDidLoad reads it once.
     */
    private val callBack: FormSortButtonView.SortCallBack
        get() = FormSortButtonView.SortCallBack { s ->
            valueWillChange()
            curSortValue = s ?: SortValue.getName(1)
            valueDidChange()
        }


    override fun onViewHeightChange() {
        (parentModel as? FormFilterViewModel)?.markYogaDirty()

        markYogaDirty()
    }

    override fun onViewDataChange(formViewData: FormViewData<*>) {
        curSortValue = formViewData.value.toString()
        behavior?.refresh(formViewData)
    }

    override fun fetchValue() : String {
        // Unlike the overload taking a mixture, this one never returns null.
        return curSortValue ?: SortValue.getName(1)
    }


}
