/*
 * Builds one row per item the delegate reports, inflating a row layout with a container, a
 * checkbox and an arrow, and leaves the row content to the delegate's onBindItemView. Checkbox
 * visibility comes from the constructor flag and arrow visibility from the delegate, both decided
 * when a holder is created. At bind time it sets the check state and wires clicks: when the
 * delegate says items are clickable, tapping the row toggles the checkbox, otherwise the row
 * reports onItemClickEvent. With no delegate, the count is zero and binding does nothing.
 */
package com.ixrenix.apaas.widget.view.normallist

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixrenix.apaas.base.component.util.ColorUtil
import com.ixrenix.apaas.base.component.viewmodel.base.FormDynamicView
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.R

class FormNormalListAdapter(context: Context, private val checkAble: Boolean) : RecyclerView.Adapter<FormNormalListViewHolder>() {

    private var delegate: FormNormalListDelegate? = null

    private val mContext: Context = context

    private var rowbgcolor = ""
    private var rowstyle = ""

    fun getDelegate(): FormNormalListDelegate? {
        return delegate
    }

    fun setDelegate(delegate: FormNormalListDelegate) {
        this.delegate = delegate
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType:Int): FormNormalListViewHolder {
        val rootView = LayoutInflater.from(parent.context).inflate(R.layout.layout_form_normallist, parent, false)
        val holder = FormNormalListViewHolder(rootView, viewType)
        // Background is applied only when a holder is created, so setBgColor affects rows inflated
        // afterwards; an empty string keeps the layout's own background.
        if (rowbgcolor.isNotEmpty()) rootView.setBackgroundColor(ColorUtil.parseColor(rowbgcolor))
        val containView = rootView.findViewById<View>(R.id.form_normallist_container)
        // Null when the container is not a FormDynamicView; the row click wiring below then skips
        // this row.
        holder.layoutContainer = containView as? FormDynamicView
        holder.checkBox = rootView.findViewById(R.id.form_normallist_checkbox)
        holder.arrowView = rootView.findViewById(R.id.form_normallist_arrow)

        holder.checkBox?.visibility = if (checkAble) View.VISIBLE else View.GONE
        // Also fixed at creation; with no delegate set yet the arrow is hidden.
        holder.arrowView?.visibility = if (delegate?.canShowArrow() == true) View.VISIBLE else View.GONE

        return holder
    }

    override fun getItemCount(): Int {
        return delegate?.getItemCount() ?: 0
    }

    override fun onBindViewHolder(holder: FormNormalListViewHolder, position: Int) {
        // The local copy lets the lambdas below use a non-null delegate even if the field is
        // replaced later.
        val delegate = delegate
        if (delegate != null) {
            delegate.onBindItemView(holder,position)

            val checkstatus = delegate.isItemCheck(position)
            val canClick = delegate.isCanItemClick()
            holder.checkBox?.apply {
                isChecked = checkstatus
                // The position is captured at bind time, and isChecked here is the state after the
                // tap has toggled it.
                setOnClickListener {
                    delegate.updateItemCheck(position, isChecked)
                }
            }
            // When clickable, the row container toggles the checkbox and reports the new state,
            // and onItemClickEvent is not called; without a checkbox no row listener is set here.
            if (canClick) {
                holder.layoutContainer?.let { container ->
                    holder.checkBox?.apply {
                        isChecked = checkstatus
                        // tapping the row toggles its checkbox
                        container.setOnClickListener {
                            isChecked = !isChecked
                            delegate.updateItemCheck(position, isChecked)
                        }
                    }
                }
            } else {
                // Not clickable: the row reports a click through OnSafeClickListener instead of
                // toggling the checkbox.
                holder.layoutContainer?.apply {
                   setOnClickListener(object : OnSafeClickListener(){
                       override fun onSafeClick(v: View) {
                           delegate.onItemClickEvent(position)
                       }
                   })
                }
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Single view type; it is passed into each holder as its viewType.
        return LIST_HOLDER_TYPE_ROW
    }

    /**
     * 行背景色
     */
    fun setBgColor(bgcolor: String) {
        rowbgcolor = bgcolor
    }

    /**
     * 行样式
     */
    fun setRowstyle(style: String) {
        rowstyle = style
    }

    /**
     * 设置padding值
     */
    private fun setViewPadding(containView: FormDynamicView?) {
        val padding: Int = DisplayUtil.dp2px(10f)
        containView?.setPadding(padding, padding, padding, padding)
    }

    companion object {
        private const val LIST_HOLDER_TYPE_ROW = 1
    }
}
