/*
 * Shows a searchable pick list and reports the chosen options back. The caller must set
 * ActivityInnerService.pickItems and selectListener before this screen starts. onCreate copies the
 * handed-over items and clears the holder. Typing filters the list shown, while originalData keeps
 * every item. Confirming sends the selected and required items, required first, to the listener
 * together with the search flag. The listener is cleared after that call and again in onDestroy.
 */
package com.ixrenix.quarora.picklist.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.activity.BaseSelectionActivity
import com.ixrenix.quarora.ActivityInnerService
import com.ixrenix.quarora.picklist.model.PickListOptionValue
import com.ixrenix.quarora.picklist.view.PickListView
import com.ixrenix.quarora.widget_master.R

class PickListInnerActivity : BaseSelectionActivity() {
    private lateinit var pickListView: PickListView
    private var originalData: List<PickListOptionValue>? = null
    private var displayData: List<PickListOptionValue>? = null
    private var isSearch = false
    private var filterTitle: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (ActivityInnerService.pickItems != null && ActivityInnerService.pickItems.get() != null) {
            // Booleans become "1"/"0" strings because the constructor parses string flags. Only
            // multi-selectable items keep their required flag; single-select items are always
            // copied with required "0".
            originalData = ActivityInnerService.pickItems.get()?.map {
                if (it.multiSelectAble) {
                    PickListOptionValue(
                        key = it.key,
                        text = it.text,
                        multiSelectAble = if (it.multiSelectAble) "1" else "0",
                        isSelected = if (it.isSelected) "1" else "0",
                        required = if (it.required) "1" else "0"
                    )
                } else {
                    PickListOptionValue(
                        key = it.key,
                        text = it.text,
                        multiSelectAble = if (it.multiSelectAble) "1" else "0",
                        isSelected = if (it.isSelected) "1" else "0",
                        required = "0"
                    )
                }
            }
            // Filtered lists hold the same option objects as originalData, so a selection change
            // on an item shown in a filtered list is the same change in the full list.
            displayData = originalData
            // Clearing the holder makes the handoff one-shot. A later onCreate without a fresh
            // assignment leaves originalData null.
            ActivityInnerService.pickItems = null
        }
        filterTitle = intent.extras?.getString("filtertitle")
        intent.extras?.getString("title")?.let { title ->
            getNavigationBar().setTitle(title)
        }
        setContentView(R.layout.activity_pick_list)
        pickListView = findViewById<PickListView>(R.id.pick_list_view)
        // The view gets the currently shown subset to draw, and the full list as its value.
        pickListView.refresh(FormViewData(displayData))
        pickListView.updateValue(originalData)
        filterTitle?.let { searchEditText.hint = it.translate() }
        searchEditText.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                // 去除首尾空格
                val trimmed = s.trim().toString()
                if (trimmed.isEmpty()) {
                    // 恢复原数据
                    isSearch = false
                    displayData = originalData
                } else {
                    // 按 text 过滤（忽略大小写）
                    displayData = originalData?.filter {
                        // Matching is on the trimmed query. For example, typing " ap " matches an
                        // item with text "Apple".
                        it.text.contains(trimmed, ignoreCase = true)
                    }

                    // 用于区分是否搜索结果（即过滤后数量与原数据数量不同）
                    isSearch = displayData?.size != originalData?.size
                }

                pickListView.refresh(FormViewData(displayData))
            }
        })

    }

    override fun onSelectionConfirm() {
        clickOkPressed()
    }

    /**
     * Required items keep their selection. The refresh uses displayData, so an active filter stays
     * in place.
     */
    override fun onSelectionReset() {
        if (originalData != null) {
            for (item in originalData!!) {
                if (!item.required) {
                    item.isSelected = false
                }
            }
        }
        pickListView.refresh(FormViewData(displayData))
        pickListView.updateValue(originalData)
    }

    private fun clickOkPressed() {
        // Without a listener the screen returns here and stays open.
        if (ActivityInnerService.selectListener == null) {
            return
        }
        // Required items count as chosen even when isSelected is false. For example, A (required,
        // unselected), B (selected) and C (required, selected) give A, C, B.
        val selectedObject = originalData?.filter {
           it.isSelected  || it.required
        } ?: emptyList()
        // 分组：必选项和非必选项
        val required = ArrayList<PickListOptionValue>()
        val nonRequired = ArrayList<PickListOptionValue>()

        for (item in selectedObject) {
            if (item.required) {
                required.add(item)
            } else {
                nonRequired.add(item)
            }
        }

        // 合并：必选项优先
        val finalSelectedItems = required + nonRequired

        if (ActivityInnerService.selectListener != null){
            ActivityInnerService.selectListener?.onSelect(finalSelectedItems,isSearch)
            // The listener is cleared so it fires only once.
            ActivityInnerService.selectListener = null
        }
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // This also clears the listener when the screen closes without a confirm, so it is not
        // kept for a later launch.
        ActivityInnerService.selectListener = null
    }
}
