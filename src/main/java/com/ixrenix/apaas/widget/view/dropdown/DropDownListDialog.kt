/*
 * Shows a bottom sheet with a wheel picker over a list of strings and reports the choice through a
 * delegate. Assigning dataSource rebuilds the picker's range and labels, so set it before calling
 * setDefaultSelected, which checks against that list's size. The confirm and delete buttons mark
 * the dismissal as user-driven, call the delegate, then dismiss. The overridden dismiss passes
 * that flag to onDismiss and resets it, so any other dismissal reports false.
 */
package com.ixrenix.apaas.widget.view.dropdown

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.NumberPicker
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.manager.IconDataManager

class DropDownListDialog constructor(context: Context) :
    BottomSheetDialog(context) {

    /**
     * Each assignment, null included, resets the picker to the new list at index 0.
     */
    var dataSource: List<String>? = null
        set(value) {
            field = value
            dataDidChange()
        }

    // Getter renamed so it does not clash with AppCompatDialog.getDelegate()
    @get:JvmName("getDelegate_2")
    var delegate: DropDownListDialogDelegate? = null

    private var dismissedByUser = false

    private val picker: NumberPicker
    private val deleteBtn: ImageView
    private val confirmBtn: AppCompatTextView

    init {
        setContentView(R.layout.dialog_drop_down_list)
        picker = findViewById<NumberPicker>(R.id.drop_down_list_dialog_picker)!!
        deleteBtn = findViewById<ImageView>(R.id.drop_down_list_dialog_delete_button)!!
        confirmBtn = findViewById<AppCompatTextView>(R.id.drop_down_list_dialog_confirm_button)!!

        deleteBtn.setImageBitmap(
            IconDataManager.getIcon(
                context,
                "del",
                context.getColor(R.color.primary),
                20
            )
        )
        confirmBtn.setTextColor(context.getColor(R.color.primary))

        confirmBtn.text = translate("完成")

        picker.setDividerColor(Color.parseColor("#D3D3D3"))//修改分割线颜色
        picker.setDividerHeight(DisplayUtil.dp2px(1f))
        confirmBtn.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View) {
                dismissedByUser = true
                // With no data the picker holds only a blank placeholder, so no index is reported.
                if (dataSource.isNullOrEmpty()) {
                    dismiss()
                    return
                }
                delegate?.onConfirm(picker.value)
                dismiss()
            }
        })
        deleteBtn.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View) {
                dismissedByUser = true
                delegate?.onDelete()
                dismiss()
            }
        })
    }

    override fun dismiss() {
        super.dismiss()
        delegate?.onDismiss(dismissedByUser)
        dismissedByUser = false
    }

    fun setDefaultSelected(position: Int) {
        // Positions at or past the list size are ignored; with three items, 3 is dropped and 2 is
        // selected.
        if ((dataSource?.size ?: 0) <= position) return
        picker.value = position
    }

    var canCleanable = true
        set(value) {
            field = value
            deleteBtn.visibility = if (value) View.VISIBLE else View.GONE
        }

    private fun dataDidChange() {
        val sources = dataSource ?: emptyList()
        // Labels are cleared before the range changes so the picker never reads the previous,
        // possibly shorter array.
        picker.displayedValues = null
        picker.minValue = 0
        // Three items give 0..2; an empty list keeps 0..0 with one blank label.
        picker.maxValue = if (sources.isNotEmpty()) sources.size - 1 else 0
        picker.displayedValues =
            if (sources.isNotEmpty()) sources.toTypedArray() else listOf(" ").toTypedArray()
        picker.value = 0
        picker.wrapSelectorWheel = false
        // Keeps the picker's inner text field from taking focus, so values change only by
        // scrolling.
        picker.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
    }
}
