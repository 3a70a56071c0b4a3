/*
 * Advanced-search filter control: it supplies a FormFilterAdvanceSearchView as its view and
 * reports SORT_OR_ADVANCE as its filter kind through FilterContentCtrl.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.content.Context

import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.vm.protocol.FilterContentCtrl
import com.ixrenix.apaas.vm.protocol.FilterItemType
import com.ixrenix.apaas.widget.view.FormFilterAdvanceSearchView

/**
 * @Description : 高级搜索ViewModel
 */
class FormFilterAdvanceSearchViewModel : FormControlViewModel(), FilterContentCtrl {

    override fun clone(): Any {
        return super.clone();
    }

    override fun initView(context: Context?): FormViewBehavior<*> {
        // The context is force-unwrapped, so a null context throws here.
        return FormFilterAdvanceSearchView(context!!);
    }

    override var filterItemType: FilterItemType = FilterItemType.SORT_OR_ADVANCE
}
