/*
 * Holds one list row whose message entries are child views added on demand to the
 * item_message_child LinearLayout and kept by index in recycleViews. A reused row only inflates
 * the entries it lacks.
 */
package com.ixrenix.apaas.engine.message.customermessage

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.ixrenix.apaas.engine.message.R

class CustomerMessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val recycleViews: MutableMap<Int, ItemContainerView> = mutableMapOf()
    private var viewGroup: View? = itemView

    fun getItemView(position: Int): ItemContainerView? {
        //判断是否超出已有View数量，超过就将viewgroup的剩余子view加载出来
        if (recycleViews.size > position) {
            return recycleViews.get(position)
        } else {
            // Example: with 2 cached entries and position 4, entries 2, 3 and 4 are inflated and
            // appended in order, so map keys match child order.
            for (i in recycleViews.size..position) {
                val childView = createItemView()
                viewGroup?.findViewById<LinearLayout>(R.id.item_message_child)?.addView(childView.itemView)
                recycleViews[i] = childView
            }
        }
        return recycleViews.get(position)
    }
    fun hideItemViewFromPos(position: Int){
        if(recycleViews.size>position){
            val startPos = position
            val endPos = recycleViews.size
            // The range includes the size itself, which has no entry, and the safe call skips it;
            // getItemView never makes hidden entries visible again.
            for (i in startPos..endPos){
                recycleViews[i]?.itemView?.visibility = View.GONE
            }
        }
    }
    private fun createItemView(): ItemContainerView {

        val childView = LayoutInflater.from(itemView.context)
            .inflate(R.layout.item_customermessage_view, null, false)
        return ItemContainerView(childView)
    }

}
