/*
 * Backs a form search bar. It keeps the current keyword in textValue, seeds it from the bound bean
 * in setModel, and keeps it in step with a FormSearchView. viewDidLoad wires the view's callbacks
 * so that edits update textValue and a submitted search also notifies the value-change listener.
 * External setters write textValue and push it to the view through updateView. Getters return the
 * keyword, or an empty string when none is set.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.content.Context
import android.text.TextUtils
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.FormViewModel
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.FCControlProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.engine.uiflycode.model.FCGetter
import com.ixrenix.apaas.engine.uiflycode.model.FCSetter
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.vm.model.widget.FormSearchBarBean
import com.ixrenix.apaas.vm.protocol.FilterContentCtrl
import com.ixrenix.apaas.vm.protocol.FilterItemType
import com.ixrenix.apaas.widget.view.FormSearchView

public class FormSearchBarViewModel : FormViewModel(), SimpleValueProtocol, FCControlProtocol,
        FilterContentCtrl {
    /**
     * 是否开启历史功能
     */
    var historyenable: String? = null


    /**
     * 搜索控件的搜索关键字
     */
    private var textValue: String? = null
    override var filterItemType: FilterItemType = FilterItemType.MIN_LESS_THAN_SCREEN

    override fun setModel(model: ControlBean) {

        super.setModel(model)

        // The model must be a FormSearchBarBean, because this unchecked cast throws for any other
        // ControlBean.
        val bean = model as FormSearchBarBean
        historyenable = bean.historyEnable
        textValue = bean.value

    }

    override fun initView(context: Context): FormViewBehavior<*> {
        return FormSearchView(context)
    }

    override fun viewDidLoad(view: FormViewBehavior<*>?) {

        val searchView = view as FormSearchView

        val placeholder = getPlaceholder()
        searchView.setHint(placeholder.translate())

        searchView.setOnSearchListener(object : FormSearchView.OnSearchListener {

            // A submitted search stores the content and reports it with an empty second argument.
            // updateValue below only stores, so listeners hear of searches, not of every edit.
            override fun onSearch(content: String?) {

                textValue = content
                if (onValueChangeListener != null) {

                    onValueChangeListener?.onValueChange(textValue, "")

                }

            }

            override fun updateValue(value: String?) {
                textValue = value
            }

        })
        // Shows a keyword that setModel or an earlier setter supplied; a null or empty keyword
        // leaves the view untouched.
        if (!TextUtils.isEmpty(textValue)) {
            searchView.setValue(textValue)
        }

    }


    override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {
        // Values that are not Strings, including null, are ignored and leave the keyword
        // unchanged.
        if (value != null && value is String) {
            textValue = value
            updateView()
        }
    }

    override fun emptyValue() {
        textValue = ""
        updateView()
    }

    override fun fetchValue(propertyMixture: GetterPropertyMixture?): String {
        return textValue ?: ""
    }

    override fun fetchControlValue(getter: FCGetter?): Any {

        return textValue ?: ""
    }

    override fun updateControlValue(value: Any?, setter: FCSetter?) {
        if (value != null && value is String) {
            textValue = value
            updateView()
        }
    }

    /**
     * While behavior is null, only textValue changes; viewDidLoad later shows it if it is
     * non-empty.
     */
    private fun updateView() {
        if (behavior != null) {
            behavior!!.refresh(FormViewData(textValue))
        }
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {

        return super.clone()
    }
}
