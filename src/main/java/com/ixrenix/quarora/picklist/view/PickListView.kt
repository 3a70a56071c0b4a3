/*
 * A list widget that draws pick-list options as rows with a checkbox and toggles their selection
 * on click. Each row's checked state is read from the originValue list set by updateValue, matched
 * by key. Clicks flip isSelected on those same objects and then call refreshList, and
 * getSelectedItems collects the result. Required options are always shown checked and disabled
 * with a suffix, and clicks on them are ignored.
 */
package com.ixrenix.quarora.picklist.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.ixrenix.apaas.widget.manager.SelectionIconHelper
import com.ixrenix.apaas.widget.view.FormListView
import com.ixrenix.quarora.picklist.model.PickListOptionValue
import com.ixrenix.quarora.widget_master.R

class PickListView : FormListView<PickListOptionValue> {

    /**
     * The list is stored by reference, so the isSelected changes made by clicks are visible to
     * whoever passed it in.
     */
    private var originValue: List<PickListOptionValue>? = null

    constructor(context: Context) : super(context) {
        initView()
    }
    constructor(context: Context, attr: AttributeSet) : super(context, attr) {
        initView()
    }

    private fun initView() {
        setReOnClick(true)
        setDelegate(object : FormListView.FormListViewDelegate<PickListOptionValue> {

            override fun fillItemView(linearLayout: LinearLayout) {
                // Inflating with attachToRoot true adds the row layout directly into linearLayout,
                // whose margins are then set to zero.
                LayoutInflater.from(linearLayout.context).inflate(R.layout.item_selection_item, linearLayout as ViewGroup,true)
                (linearLayout.layoutParams as? LinearLayout.LayoutParams)?.apply {
                    this.setMargins(0,0,0,0)
                    linearLayout.layoutParams = this
                }
            }

            override fun fillItemData(
                view: View,
                linearLayout: LinearLayout,
                item: PickListOptionValue,
                i: Int
            ) {
                val pickListText = linearLayout.findViewById<TextView>(R.id.tv_item_name)
                val pickListCheckbox = linearLayout.findViewById<CheckBox>(R.id.cb_item_select)
                pickListText.text = item.text

                // The checkbox styling follows the item's own multiSelectAble flag.
                SelectionIconHelper.applyTo(pickListCheckbox, item.multiSelectAble)
                // 先判断是否是必选项
                val isRequiredItem = item.required

                // 获取当前项的选中状态
                var isCurrentItemSelected = if (isRequiredItem) {
                    // 必选项需要更新text属性，显示"必选"字样
                    true
                } else {
                    // The state comes from the originValue entry with the same key, not from the
                    // item; if there is no match or originValue is null, the row is unchecked.
                    originValue?.find {
                        it.key == item.key
                    }?.isSelected ?: false
                }
                // A required row gets the suffix and a disabled checkbox at 0.6 alpha; the else
                // branch sets full alpha and enabled explicitly.
                if(isRequiredItem){
                    pickListText.text = item.text + " (必选)"
                    pickListCheckbox.alpha = 0.6f
                    pickListCheckbox.isEnabled  = false
                }else{
                    pickListCheckbox.alpha = 1.0f
                    pickListText.alpha = 1.0f
                    pickListCheckbox.isEnabled  = true

                }
                pickListCheckbox.isChecked = isCurrentItemSelected
                pickListCheckbox.visibility = VISIBLE
            }

            override fun onItemClickEvent(item: PickListOptionValue, i: Int) {
                // Required items ignore clicks, so they stay selected.
                if (item.required) {
                    return
                }
                (data.value)?.apply {
                    // Multi-select toggles only the matching entry. Single-select sets the match
                    // to the opposite of the clicked item's own flag and clears all others, e.g. A
                    // selected, click B gives B true and A false.
                    if (item.multiSelectAble) {
                        originValue?.find { it.key == item.key }.let {
                            it?.isSelected = !(it?.isSelected ?: false)
                        }
                    } else {
                        originValue?.forEach {
                            if (it.key == item.key) {
                                it.isSelected = !item.isSelected
                            } else {
                                it.isSelected = false
                            }
                        }
                    }
                    // The rows are redrawn, and fillItemData reads the updated flags from
                    // originValue.
                    refreshList()
                }
            }

            override fun renderItemView(containerView: LinearLayout, position: Int) {

            }

            override fun updateIsCheck(data: PickListOptionValue, position: Int): Boolean {
                // Returns false for every row; the checked state is set in fillItemData instead.
                return false
            }

        })
    }

    /**
     * Returns the stored option objects whose flag is set or that are required, in originValue
     * order. The result is empty when originValue is null.
     */
    fun getSelectedItems(): List<PickListOptionValue> {
        val selectedItems = mutableListOf<PickListOptionValue>()
        originValue?.forEach {
            if (it.isSelected || it.required) {
                selectedItems.add(it)
            }
        }
        return selectedItems
    }

    /**
     * Only the reference is stored; refreshList is not called here.
     */
    fun updateValue(mLists: List<PickListOptionValue>?) {
        originValue = mLists
    }

}
