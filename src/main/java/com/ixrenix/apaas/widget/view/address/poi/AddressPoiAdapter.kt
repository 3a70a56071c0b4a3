/*
 * Binds POI categories into rows, each showing the category text, a grid of its child items
 * through GridAdapter, and a select-all toggle label. Tapping a grid cell flips that child's
 * checked flag and recomputes the label; tapping the label checks or unchecks every child,
 * depending on the label's current text. The checked flags live on the item objects handed to
 * setData, so selection is written directly into the caller's objects.
 */
package com.ixrenix.apaas.widget.view.address.poi

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixrenix.apaas.lbs.PoiTypeBean
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.view.FormNoScrollGridView

class AddressPoiAdapter(context: Context) : RecyclerView.Adapter<AddressPoiAdapter.ContactsVH>() {

    /**
     * Only returns the constructor context; it is passed to each GridAdapter built in
     * onBindViewHolder.
     */
    private val mContext by lazy {
        context
    }

    private val mList: MutableList<PoiTypeBean.PoiTypeBeanItem> = mutableListOf()

    class ContactsVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var grid: FormNoScrollGridView = itemView.findViewById(R.id.grid_poi)
        var tvBig: TextView = itemView.findViewById(R.id.tv_poi_item_big)
        var tvSelectAll: TextView = itemView.findViewById(R.id.tv_select_all_poi_item)
    }

    /**
     * The list itself is copied into mList, but its elements are shared, so later checked changes
     * show up in the caller's items.
     */
    fun setData(list: List<PoiTypeBean.PoiTypeBeanItem>) {
        mList.clear()
        mList.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactsVH {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_address_poi_item, parent, false)
        return ContactsVH(view)
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onBindViewHolder(holder: ContactsVH, position: Int) {
        val realPos = mList[position]
        val big = realPos.text
        val items = realPos.items
        // First unchecked child; null means every child is checked
        var hasNoSelect = items.firstOrNull {
            it.checked == false
        }
        holder.tvBig.text = big
        // A fresh GridAdapter and listener are made on every bind, so a recycled holder never acts
        // on the previous row's items.
        val gridAdapter = GridAdapter(mContext, items)
        holder.grid.adapter = gridAdapter
        gridAdapter.setOnListener(object : GridAdapter.GridOnClickListener {
            override fun onClick(position: Int) {
                items[position].checked = !items[position].checked
                gridAdapter.notifyDataSetChanged()

                // Example: with three children where two were checked, tapping the third makes all
                // three checked, firstOrNull returns null and the label becomes "取消全选".
                hasNoSelect = items.firstOrNull { it.checked == false }
                if (hasNoSelect == null) {
                    holder.tvSelectAll.text = "取消全选"
                } else {
                    holder.tvSelectAll.text = "全选"
                }
            }
        })
        if (hasNoSelect == null) {
            holder.tvSelectAll.text = "取消全选"
        } else {
            holder.tvSelectAll.text = "全选"
        }
        // The label text is the toggle state: while it reads "全选", a tap checks every child and
        // switches the label, otherwise it unchecks them all.
        holder.tvSelectAll.setOnClickListener {
            for (item in items) {
                if (holder.tvSelectAll.text == "全选") {
                    item.checked = true
                } else {
                    item.checked = false
                }
            }
            if (holder.tvSelectAll.text == "全选") {
                holder.tvSelectAll.text = "取消全选"
            } else {
                holder.tvSelectAll.text = "全选"
            }
            gridAdapter.notifyDataSetChanged()
        }
    }
}
