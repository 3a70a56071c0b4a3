/*
 * Binds a list of Node objects to checkbox rows that show a label and title/value property lines.
 * Each view holder builds its property lines when it is created, counting them from the first node
 * in the list. onBindViewHolder then fills those lines by index from the node being bound. A row
 * click flips the checkbox, and the checkbox listener toggles the node's isChecked and reports to
 * nodeCheckListener, which also decides whether a row is enabled. setDataSource must come before
 * rows are created, because holders read the list in their constructor.
 */
package com.ixrenix.apaas.widget.view.objpicker

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.manager.SelectionIconHelper
import com.ixrenix.apaas.widget.view.objpicker.bean.Node

class ObjPickerAdapter constructor() : RecyclerView.Adapter<ObjPickerAdapter.CustomViewHolder>() {
    /**
     * The list is kept as given, and setDataSource triggers no notify call, so the caller must
     * refresh the adapter after changing it.
     */
    private var dataSourceList: List<Node>? = null
    var nodeCheckListener: NodeCheckListener? = null
    /**
     * Passed to SelectionIconHelper on every bind to set the checkbox style.
     */
    var multiSelectable = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
        val inflater = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_objpicker, parent, false)
        // The holder gets the list so it can size its property lines; holders created while the
        // list is null or empty get none.
        return CustomViewHolder(inflater, dataSourceList)
    }

    override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {
        val node: Node? = dataSourceList?.get(position)
        SelectionIconHelper.applyTo(holder.cb, multiSelectable)
        holder.label.paint?.isFakeBoldText = true
        holder.label.text = node?.textValue

        // Fills the lines by index: if the node has fewer properties than lines, getOrNull gives
        // null and the extra lines show empty text; properties beyond the line count are not
        // shown.
        for ((index, item) in holder.itemLayoutList.withIndex()) {
            item.tvTitle?.text = node?.extraProperties?.getOrNull(index)?.title
            item.tvValue?.text = node?.extraProperties?.getOrNull(index)?.value
        }

        val density = holder.itemView.context.resources.displayMetrics.density
        val lp0 = holder.firstLayoutContainer.layoutParams as LinearLayout.LayoutParams
        val lp1 = holder.dynamicLayout.layoutParams as LinearLayout.LayoutParams
        // Example with density 2: rows with property lines wrap their first line, add a 12px top
        // margin to it and a 24px bottom margin under the lines; rows without them get a fixed
        // 96px first line and hide the list.
        if (holder.dynamicLayout.childCount > 0) {
            lp0.height = ViewGroup.LayoutParams.WRAP_CONTENT
            lp0.topMargin = (6 * density).toInt()
            lp1.bottomMargin = (12 * density).toInt()
            holder.dynamicLayout.visibility = View.VISIBLE
        } else {
            lp0.height = (48 * density).toInt()
            lp1.topMargin = 0
            lp1.bottomMargin = 0
            holder.dynamicLayout.visibility = View.GONE
        }
        // Reassigning the params makes the changed heights and margins take effect.
        holder.firstLayoutContainer.layoutParams = lp0
        holder.dynamicLayout.layoutParams = lp1

        // A click sets the checkbox to the opposite of the node's stored state, which runs the
        // checked listener below; the click does nothing while the row is disabled.
        holder.itemView.setOnClickListener { if (holder.enable) holder.cb.isChecked = !(node?.isChecked ?: false) }

        // enable is recomputed only when both a listener and a node exist; otherwise the holder
        // keeps its value from the previous bind, initially true.
        nodeCheckListener?.let { listener ->
            node?.let {
                val enable = listener.isEnable(node)
                holder.enable = enable
                holder.cb.isEnabled = enable
                holder.cb.isClickable = enable
            }
        }

        // The old listener is removed first so restoring a recycled row's state does not fire a
        // callback for the previous node.
        holder.cb.setOnCheckedChangeListener(null)
        holder.cb.isChecked = node?.isChecked ?: false
        if (holder.enable)
            holder.cb.setOnCheckedChangeListener { _, b ->
                node?.let {
                    node.isChecked = !node.isChecked
                    // A false return from onChecked makes the listener uncheck the box.
                    if (nodeCheckListener?.onChecked(b, it) == false)
                        holder.cb.isChecked = false
                }
            }
    }

    override fun getItemCount() = dataSourceList?.size ?: 0

    fun setDataSource(dataSource: List<Node>?) {
        this.dataSourceList = dataSource
    }

    class CustomViewHolder constructor(val view: View, val dataSourceList: List<Node>?) :
        RecyclerView.ViewHolder(view) {
        var cb: CheckBox = itemView.findViewById(R.id.cb)
        var label: TextView = itemView.findViewById(R.id.label)
        var enable = true
        var firstLayoutContainer: View = itemView.findViewById(R.id.firstLayoutContainer)
        var dynamicLayout: LinearLayout = itemView.findViewById(R.id.dynamicLayout)
        var itemLayoutList: MutableList<ItemLayout> = mutableListOf()

        /**
         * Only the first node's extraProperties decide how many lines every holder gets.
         */
        init {
            if (dataSourceList?.isNotEmpty() == true) {
                val nodeSample = dataSourceList[0]
                nodeSample.extraProperties.forEach { property ->

                    val smallTextView = LayoutInflater.from(itemView.context).inflate(
                        R.layout.item_objpicker_smalltext, null
                    )
                    dynamicLayout.addView(smallTextView)
                    val itemLayout = ItemLayout()

                    // 寻找布局
                    itemLayout.tvTitle = smallTextView.findViewById(R.id.title)

                    // 调整左右权重
                    if (property.title.isBlank()) {
                        // When the title is blank, the title view gets weight 0 and wraps its
                        // content, so it takes no weighted share of the line.
                        val lpLeft = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f
                        )
                        itemLayout.tvTitle?.layoutParams = lpLeft
                    }

                    itemLayout.tvValue = smallTextView.findViewById(R.id.value)
                    itemLayoutList.add(itemLayout)
                }
            }
        }
    }

    /**
     * Holds one property line's title and value views, both null until the holder's init finds
     * them.
     */
    class ItemLayout {
        var tvTitle: TextView? = null
        var tvValue: TextView? = null
    }
}
