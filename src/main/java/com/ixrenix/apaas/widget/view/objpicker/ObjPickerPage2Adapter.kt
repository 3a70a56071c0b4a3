/*
 * Binds Nodes to simple rows that hold only a label and a checkbox. The check flow matches
 * ObjPickerAdapter: a row click flips the checkbox, the checkbox listener toggles node.isChecked
 * and notifies nodeCheckListener, and the listener's isEnable decides whether the row responds.
 */
package com.ixrenix.apaas.widget.view.objpicker

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.view.objpicker.bean.Node

class ObjPickerPage2Adapter constructor() :
    RecyclerView.Adapter<ObjPickerPage2Adapter.CustomViewHolder>() {
    private var dataSourceList: List<Node>? = null
    var nodeCheckListener: NodeCheckListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
        val inflater = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_objpicker_page2, parent, false)
        return CustomViewHolder(inflater)
    }

    override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {
        val node: Node? = dataSourceList?.get(position)
        holder.label.text = node?.textValue
        // The click sets the checkbox opposite to the stored node state, which fires the checked
        // listener; disabled rows ignore it.
        holder.itemView.setOnClickListener { if (holder.enable) holder.cb.isChecked = !(node?.isChecked ?: false) }

        // Without a listener or node, enable keeps the value from the holder's previous bind.
        nodeCheckListener?.let { listener ->
            node?.let {
                val enable = listener.isEnable(node)
                holder.enable = enable
                holder.cb.isEnabled = enable
                holder.cb.isClickable = enable
            }
        }

        // Clearing the listener before restoring the checked state stops a recycled row from
        // reporting the old node.
        holder.cb.setOnCheckedChangeListener(null)
        holder.cb.isChecked = node?.isChecked ?: false
        if (holder.enable)
            holder.cb.setOnCheckedChangeListener { _, b ->
                node?.let {
                    node.isChecked = !node.isChecked
                    // The return value is ignored here, so the listener cannot undo the change.
                    nodeCheckListener?.onChecked(b, it)
                }
            }
    }

    override fun getItemCount() = dataSourceList?.size ?: 0

    fun setDataSource(dataSource: List<Node>?) {
        this.dataSourceList = dataSource
    }

    class CustomViewHolder constructor(val view: View) : RecyclerView.ViewHolder(view) {
        var cb: CheckBox = itemView.findViewById(R.id.cb)
        var label: TextView = itemView.findViewById(R.id.label)
        var enable = true
    }

}
