/*
 * Sort filter control: it creates a FormFilterSortView for the given context and declares
 * SORT_OR_ADVANCE as its filter kind, the same kind the advanced-search control uses.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.content.Context

import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.vm.protocol.FilterContentCtrl
import com.ixrenix.apaas.vm.protocol.FilterItemType
import com.ixrenix.apaas.widget.view.FormFilterSortView

/**
 * @Description : 排序搜索ViewModel
 */
class FormFilterSortViewModel : FormControlViewModel(), FilterContentCtrl {

    override fun clone(): Any {
        return super.clone();
    }

    override fun initView(context: Context): FormViewBehavior<*> {
        return FormFilterSortView(context);
    }

    /**
     * Declared as var, so the kind can be reassigned after creation.
     */
    override var filterItemType: FilterItemType = FilterItemType.SORT_OR_ADVANCE
}
