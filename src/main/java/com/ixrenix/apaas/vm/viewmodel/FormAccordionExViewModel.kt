package com.ixrenix.apaas.vm.viewmodel

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.example.expandablelist.ExpandableListCallback
import com.example.expandablelist.holder.ConcreteChildViewHolder
import com.example.expandablelist.holder.ConcreteParentViewHolder
import com.example.expandablelist.holder.FormAccordionItemView
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelFactory
import com.ixrenix.apaas.base.component.bizuiengine.ViewModelRenderer
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.base.component.viewmodel.PagingModel
import com.ixrenix.apaas.base.component.viewmodel.base.FormDynamicView
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture
import com.ixrenix.apaas.vm.R
import com.ixrenix.apaas.vm.model.AccordionRow
import com.ixrenix.apaas.vm.model.widget.FormAccordionBean
import com.ixrenix.apaas.widget.view.FormAccordion

/**
 * Accordion ("accordion"): one row per value, a header view that expands to the row's content view.
 */
class FormAccordionExViewModel : FormArrayMiddlewareViewModel() {

    init {
        rowClass = AccordionRow::class.java
    }

    private fun getTheModel(): FormAccordionBean = model as FormAccordionBean

    override fun initView(context: Context): FormViewBehavior<*> {
        // spread: "expand" keeps every row open, "single" (default) one at a time
        val mode = if (getTheModel().spread == "expand") "all" else getTheModel().spread ?: "single"
        return FormAccordion<Any>(context, mode, AccordionCallback())
    }

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>?) {
        super.viewDidLoad(formViewBehavior)
        behavior?.refresh(FormViewData(rowVMs.size))
    }

    override fun updateValue(setterMixture: SetterMixture?, values: List<Map<String, Any?>>, pageInfo: PagingModel?) {
        super.updateValue(setterMixture, values, pageInfo)
        rowVMs.clearRowVMs()
        showingRowVMs.clearRowVMs()
        val theModel = getTheModel()
        for (rowValue in values) {
            val content = theModel.contentBean?.let { ViewModelFactory.makeViewModelTree(it) } ?: continue
            val header = theModel.headerBean?.let { ViewModelFactory.makeViewModelTree(it) }
            val headerVMs = header?.let { ViewModelFactory.Util.flatViewModel(it) } ?: emptyList()
            val row = createRowVM(content, headerVMs, rowValue, setterMixture?.properties) as? AccordionRow ?: continue
            row.headerVM = header
            if (isReadonly()) {
                row.setRowVMReadonly(true)
            }
            rowVMs.add(row)
            showingRowVMs.add(row)
        }
        behavior?.refresh(FormViewData(rowVMs.size))
    }

    private inner class AccordionCallback : ExpandableListCallback.EmptyExpandableListCallback() {

        override fun createHeaderView(parent: ViewGroup): View = itemView(parent, R.layout.vm_accordion_header)

        override fun createContentView(parent: ViewGroup): View = itemView(parent, R.layout.layout_form_dynamicview)

        // The list's adapter takes every row view for a FormAccordionItemView (it forwards the row's touches).
        private fun itemView(parent: ViewGroup, layout: Int): View = FormAccordionItemView(parent.context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            LayoutInflater.from(parent.context).inflate(layout, this, true)
        }

        override fun onBindItemParentViewHolder(holder: ConcreteParentViewHolder, position: Int, data: HashMap<String, String>?) {
            holder.setHideDivider(getTheModel().hideDivider == "1")
            val row = rowVMs.getOrNull(position) as? AccordionRow ?: return
            val view = holder.headView as? FormDynamicView ?: return
            val vm = row.headerVM ?: return
            ViewModelRenderer.render(view.context as Activity, view, vm)
        }

        override fun onBindItemChildViewHolder(holder: ConcreteChildViewHolder, position: Int, childPosition: Int, data: HashMap<String, String>?) {
            val row = rowVMs.getOrNull(position) ?: return
            val view = holder.contentView as? FormDynamicView ?: return
            ViewModelRenderer.render(view.context as Activity, view, row.rowVM)
        }
    }
}
