/*
 * Binds the rows of an ordered form list to a delegate that supplies the item count, each row's
 * index text, the row contents and click handling. Every row inflates the same layout. The index
 * counter is shown only when indexAble is set, and the drag flag is hidden while the list is in
 * sort state. updateStatus switches the sort and clickable flags that binding and clicks read.
 */
package com.ixrenix.apaas.widget.view.reorderlist

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.R

/**
 * 低代码有序数据列表item适配器
 */
class FormReorderListAdapter(private val recyclerView: RecyclerView, private val mContext: Context, private val indexAble: Boolean) : RecyclerView.Adapter<FormReorderListViewHolder>() {

    /**
     * 数据源
     */
    private var delegate: FormReorderListDelegate? = null
    /**
     * 是否为排序状态
     */
    private var isSortState = false
    /**
     * 是否为可点击状态
     */
    private var isItemCanClick = true
    companion object {
        /**
         * The only view type; getItemViewType returns it for every position.
         */
        private const val REORDER = -1

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FormReorderListViewHolder {
        val holder = FormReorderListViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_form_reorderlist_item, parent, false), viewType)
        holder.layoutContainer = holder.itemView.findViewById(R.id.form_reorderlist_container)
        holder.layoutContainer?.setMatchContent(true)
        holder.layoutRow = holder.itemView.findViewById(R.id.form_reorderlist_row)
        holder.mCount = holder.itemView.findViewById(R.id.form_reorderlist_count)
        holder.mFlag = holder.itemView.findViewById(R.id.form_reorderlist_flag)
        //showIndexFlag
        val visibility: Int = if (indexAble) View.VISIBLE else View.GONE
        holder.mCount?.visibility = visibility

        //设置拖拽View
        if (isSortState){
            holder.mFlag?.visibility = View.GONE
        }
        return holder
    }

    override fun onBindViewHolder(holder: FormReorderListViewHolder, position: Int) {
        // With no delegate nothing is bound, and getItemCount already reports 0 in that case.
        if (delegate == null) return
        val title = delegate!!.getRowAutoIndex(holder, position)
        delegate!!.onBindItemView(holder, position)
        holder.layoutContainer?.tag = position

        holder.mCount?.text = title
        var visibility: Int = View.VISIBLE
        if (isSortState) {
            visibility = View.GONE
        }
        holder.mFlag?.visibility = visibility
        // A new listener is attached on each bind and captures the position from bind time.
        // isItemCanClick is read when the click happens, not when the row is bound.
        holder.layoutRow?.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View?) {
                if (isItemCanClick) {
                    delegate!!.onItemClickEvent(position)
                }
            }
        })
    }

    override fun getItemViewType(position: Int): Int {
        return REORDER
    }

    override fun getItemCount(): Int {
        return delegate?.getItemCount() ?: 0
    }

    /**
     * 设置数据源对象
     */
    fun setFormReorderListDelegate(delegate: FormReorderListDelegate?) {
        this.delegate = delegate
    }

    /**
     * 更新状态
     */
    fun updateStatus(isSortState: Boolean, isItemCanClick: Boolean) {
        // Rows are not refreshed here: click gating takes effect at once, but flag visibility only
        // changes when a row is bound again.
        this.isSortState = isSortState
        this.isItemCanClick = isItemCanClick
    }
}
