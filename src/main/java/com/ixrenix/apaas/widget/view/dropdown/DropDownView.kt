/*
 * Single-choice form field that shows the chosen option's text and opens a DropDownListDialog of
 * all option texts when tapped. Options are copied in order through setOptions, so a dialog index
 * maps straight back to an option. Confirming refreshes the field with that option and then
 * notifies onOptionSelectListener. Deleting, like the reset action, reports an option built from
 * two empty strings.
 */
package com.ixrenix.apaas.widget.view.dropdown

import android.content.Context
import android.text.TextUtils
import com.ixrenix.apaas.base.component.bean.ViewBean
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.utils.safeGet
import com.ixrenix.apaas.widget.FormSelectionView

class DropDownView constructor(
    context: Context,
    mode: String?,
    orientation: Int?,
    model: ViewBean,
) : FormSelectionView<DropdownOptionValue>(
    context, mode, orientation, model
), FormDropdownInterface {

    private val optionValues: MutableList<DropdownOptionValue> = mutableListOf()

    var onOptionSelectListener: OnOptionSelectListener? = null

    override fun isMultiSelect(): Boolean = false

    init {
        setSelectionActions(object : SelectionViewActions {
            override fun onSelectClick() {
                showMenu()
            }

            override fun onResetClick() {
                onOptionSelectListener?.onSelected(DropdownOptionValue("", ""))
            }
        })
    }

    override fun refreshData(data: DropdownOptionValue?): List<String>? {
        // Null or blank text yields null rather than a list with an empty entry.
        return if (data == null || TextUtils.isEmpty(data.text)) null else listOf(data.text)
    }

    override fun setOptions(optionValues: List<DropdownOptionValue>?) {
        this.optionValues.clear()
        // A null list leaves the field with no options.
        if (optionValues != null) this.optionValues.addAll(optionValues)
    }

    override fun refresh(data: FormViewData<DropdownOptionValue>) {
        refreshSelections(data)

        // Data whose value matches an option is redrawn with that option, so the shown text comes
        // from the options list.
        val viewData = data.value
        if (viewData != null) {
            for (it in optionValues) {
                if (it.value == viewData.value) {
                    refreshSelections(FormViewData(it))
                    break
                }
            }
        }
    }

    private fun showMenu() {
        // With no current value the wheel starts at 0; otherwise at the first option with the same
        // value.
        val selectedIndex = if (viewValue == null) 0 else optionValues.indexOfFirst { it.value == viewValue?.value }
        val dialog = DropDownListDialog(context)
        dialog.dataSource = optionValues.map { it.text }
        // The delete button follows the field's hiddenReset setting.
        dialog.canCleanable = !hiddenReset
        dialog.setDefaultSelected(selectedIndex)
        dialog.delegate = object : DropDownListDialogDelegate {
            override fun onConfirm(index: Int) {
                val optionValue = optionValues.safeGet(index)
                val newValue = FormViewData(optionValue)
                this@DropDownView.refresh(newValue as FormViewData<DropdownOptionValue>)
                onOptionSelectListener?.onSelected(optionValue)
            }

            override fun onDelete() {
                val clearValue = FormViewData(null as DropdownOptionValue?)
                this@DropDownView.refresh(clearValue as FormViewData<DropdownOptionValue>)
                onOptionSelectListener?.onSelected(DropdownOptionValue("", ""))
            }

            override fun onDismiss(fromUser: Boolean) {
                // do nothing
            }
        }
        dialog.show()
    }
}
