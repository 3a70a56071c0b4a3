/*
 * Binds a checkable leaf row. The label and one value view per configured extra property show the
 * LeafNode's texts, and the "highlight" extra is tinted the same way as directory names. A
 * checkbox mirrors the node's checked flag and writes changes back to it. The optional
 * NodeCheckListener decides per node whether the row is enabled and may reject a check. Each
 * ViewHolder builds its value views once from extraData, so bindView reads the node's extra
 * properties by the same indices.
 */
package com.ixrenix.apaas.widget.view.objpicker.treeview

import android.text.Html
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.view.objpicker.NodeCheckListener
import com.ixrenix.apaas.widget.view.objpicker.bean.ExtraProperty
import com.ixrenix.apaas.widget.view.objpicker.bean.LeafNode

class LeafNodeBinder(
    val extraData: List<ExtraProperty>?,
    val nodeCheckListener: NodeCheckListener?
) : TreeViewBinder<LeafNodeBinder.ViewHolder>() {

    override fun getLayoutId(): Int {
        return R.layout.item_node_leaf
    }

    override fun provideViewHolder(itemView: View): ViewHolder {
        return ViewHolder(itemView, extraData)
    }

    override fun bindView(holder: ViewHolder, position: Int, node: TreeNode<*>) {
        val treeNode = node.content as LeafNode
        holder.label.paint.isFakeBoldText = true
        val highlight = node.getUiExtra<String>("highlight")
        if (highlight.isNullOrBlank()) {
            holder.label.text = treeNode.textValue
            // View i shows extraProperties[i], so a node needs at least as many extra properties
            // as extraData has entries or the lookup throws.
            holder.itemLayoutList.forEachIndexed { index, textView ->
                textView.text = treeNode.extraProperties[index].value
            }
        } else {
            val c = ContextCompat.getColor(holder.itemView.context, R.color.primary) and 0xffffff
            val color = String.format("#%06X", c)
            val newStr = treeNode.textValue.replace(
                highlight,
                "<font color='${color}'>${highlight}</font>", false
            )
            holder.label.setText(Html.fromHtml(newStr), TextView.BufferType.SPANNABLE)

            // Extra values get the same case-sensitive tint replacement as the label.
            holder.itemLayoutList.forEachIndexed { index, textView ->
                val extraValue = treeNode.extraProperties[index].value.replace(
                    highlight,
                    "<font color='${color}'>${highlight}</font>", false
                )
                textView.setText(Html.fromHtml(extraValue), TextView.BufferType.SPANNABLE)
            }

        }
        // Tapping an enabled row flips the checkbox, which runs the checked-change listener set
        // below.
        holder.itemView.setOnClickListener {
            if (holder.enable) {
                holder.cb.isChecked = !(treeNode.isChecked)
            }
        }

        // Without a listener, enable keeps its earlier value, which is true for a new holder.
        nodeCheckListener?.let { listener ->
            holder.enable = listener.isEnable(treeNode)
            holder.cb.isEnabled = holder.enable
            holder.cb.isClickable = holder.enable
        }

        // Detaching first stops the previous node's listener from firing when a recycled holder
        // shows this node's state.
        holder.cb.setOnCheckedChangeListener(null)
        holder.cb.isChecked = treeNode.isChecked
        if (holder.enable) {
            holder.cb.setOnCheckedChangeListener { buttonView, isChecked ->
                treeNode.isChecked = !(treeNode.isChecked)
                nodeCheckListener?.let {
                    // A false result from onChecked forces the box back to unchecked.
                    val re = it.onChecked(isChecked, treeNode)
                    if (!re) {
                        holder.cb.isChecked = false
                    }
                }
            }
        }

    }

    class ItemLayout {
        var tvTitle: TextView? = null
        var tvValue: TextView? = null
    }

    class ViewHolder(val rootView: View, val extraData: List<ExtraProperty>?) :
        TreeViewBinder.ViewHolder(rootView) {
        /**
         * Gates both the row click and the checkbox listener.
         */
        var enable: Boolean = true
        var cb: CheckBox = itemView.findViewById(R.id.cb)
        var label: TextView = itemView.findViewById(R.id.label)
        var dynamicLayout: LinearLayout = itemView.findViewById(R.id.dynamicLayout)
        var itemLayoutList: MutableList<TextView> = mutableListOf()
        var firstLayout: LinearLayout? = itemView.findViewById(R.id.firstLayoutContainer)

        /**
         * Runs once per holder, so extraData fixes the number of value views; if
         * firstLayoutContainer is absent, the views are tracked but never attached.
         */
        init {
            extraData?.let {
                if (extraData.isNotEmpty()) {
                    // one value view per extra property
                    extraData.forEach { item ->
                        val tv = TextView(itemView.context)
                        firstLayout?.addView(tv)
                        itemLayoutList.add(tv)

                    }
                }
            }
        }
    }
}
