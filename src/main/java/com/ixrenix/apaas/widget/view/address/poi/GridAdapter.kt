package com.ixrenix.apaas.widget.view.address.poi

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.ixrenix.apaas.base.component.ThemeColor
import com.ixrenix.apaas.lbs.PoiTypeBean

/**
 * Grid of one POI category's items: a checked item is shown in blue, and a tap is handed to the
 * listener, which flips the item.
 */
class GridAdapter(private val context: Context, private val items: List<PoiTypeBean.PoiItem>) : BaseAdapter() {

    interface GridOnClickListener {
        fun onClick(position: Int)
    }

    private var listener: GridOnClickListener? = null

    fun setOnListener(listener: GridOnClickListener) {
        this.listener = listener
    }

    override fun getCount() = items.size

    override fun getItem(position: Int) = items[position]

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val tv = convertView as? TextView ?: TextView(context).apply {
            gravity = Gravity.CENTER
            setPadding(0, 16, 0, 16)
        }
        tv.text = items[position].text
        tv.setTextColor(if (items[position].checked) ThemeColor.xpeBlue() else ThemeColor.xpeBlack())
        tv.setOnClickListener { listener?.onClick(position) }
        return tv
    }
}
