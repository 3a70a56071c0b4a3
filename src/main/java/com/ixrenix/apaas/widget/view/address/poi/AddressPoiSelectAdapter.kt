/*
 * Shows a list of strings, each split on a colon into two text views of an inflated row; setData
 * replaces the whole list and redraws every row.
 */
package com.ixrenix.apaas.widget.view.address.poi

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixrenix.apaas.widget.R

class AddressPoiSelectAdapter(context: Context) :
    RecyclerView.Adapter<AddressPoiSelectAdapter.ContactsVH>() {

    private val mContext by lazy {
        context
    }

    private val mList: MutableList<String> = mutableListOf()

    class ContactsVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var big: TextView = itemView.findViewById(R.id.tv_big_name)
        var mid: TextView = itemView.findViewById(R.id.tv_mid_name)
    }


    fun setData(list: List<String>) {
        mList.clear()
        mList.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactsVH {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_address_config_poi, parent, false)
        return ContactsVH(view)
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onBindViewHolder(holder: ContactsVH, position: Int) {
        val realPos = mList[position]
        Log.e("TAG", realPos)
        // Entries are formatted as "big:mid"
        val split = realPos.split(":")

        holder.big.text = split[0]
        holder.mid.text = split[1]
    }
}
