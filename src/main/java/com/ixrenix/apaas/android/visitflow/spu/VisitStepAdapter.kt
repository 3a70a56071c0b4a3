/*
 * Shows a list of visit-step configs as cards in a RecyclerView and reports taps on selectable
 * cards through Callback. The adapter keeps its own copy of the list, and refreshData swaps in a
 * new copy and redraws every row. For each row, onBindViewHolder asks getStepStyle for a card
 * shape from the row's position, then sets the divider and margins from that shape. It then fills
 * in the must-do tag, the status icon, the time range built by createTime and the finish time.
 * Last, it wires or disables the click depending on whether the item is selectable.
 */
package com.ixrenix.apaas.android.visitflow.spu

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixrenix.apaas.android.visitflow.R
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.widget.OnSafeClickListener
import java.text.SimpleDateFormat

/**
 * The constructor copies the caller's items into a separate mutable list, so adding to or removing
 * from the caller's list later does not change what the adapter shows.
 */
class VisitStepAdapter(context: Context,data:List<ViewHolderConfig>,callback: Callback) : RecyclerView.Adapter<VisitStepAdapter.StepVH>(){
    private var data = mutableListOf<ViewHolderConfig>()
    private var context: Context = context
    private var inflater: LayoutInflater = LayoutInflater.from(this.context)
    private var callback: Callback = callback

    init {
        this.data.addAll(data)
    }

    /**
     * The index passed in is the item's position in the adapter's current data list.
     */
    interface Callback {
        fun clickedItemAtIndex(index: Int)
    }

    /**
     * Swaps in a copy of newData and rebinds every row, with no item-level change notifications.
     */
    fun refreshData(newData:List<ViewHolderConfig>){
        data = newData.toMutableList()
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        return super.getItemViewType(position)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StepVH {
        val inflate = inflater.inflate(R.layout.visit_step_item_form_spu, parent, false)
        return StepVH(inflate)
    }

    override fun onBindViewHolder(holder: StepVH, position: Int) {
        val stepItemData: ViewHolderConfig = data.get(position)
        // New params are built on every bind, with width -1 (match_parent) and height -2
        // (wrap_content). Only the side margins are set here, so top and bottom margins stay 0
        // unless a style branch below sets them, such as the 10dp gap under FIRST and above LAST.
        val layoutParams = RelativeLayout.LayoutParams(-1, -2)
        layoutParams.leftMargin = DisplayUtil.dp2px(10f)
        layoutParams.rightMargin = DisplayUtil.dp2px(10f)
        val currentStyle: ITEM_STYLE = getStepStyle(position)
        when(currentStyle){
            ITEM_STYLE.FIRST->{
                holder.viewLine.visibility = View.GONE
                layoutParams.bottomMargin = DisplayUtil.dp2px(10f)
                holder.contentCard.setBackgroundResource(R.drawable.visit_step_item_white_bg)
            }
            ITEM_STYLE.MIDDLE_TOP->{
                holder.viewLine.visibility = View.VISIBLE
                holder.contentCard.setBackgroundResource(R.drawable.visit_step_item_white_top_bg)
            }
            ITEM_STYLE.MIDDLE_BOTTOM->{
                holder.viewLine.visibility = View.GONE
                holder.contentCard.setBackgroundResource(R.drawable.visit_step_item_white_bottom_bg)
            }
            ITEM_STYLE.MIDDLE->{
                layoutParams.topMargin = 0
                layoutParams.bottomMargin = 0
                holder.viewLine.visibility = View.VISIBLE
                holder.contentCard.setBackgroundResource(R.drawable.visit_step_item_white_middle_bg)
            }
            ITEM_STYLE.MIDDLE_INDEPENDENT->{
                holder.viewLine.visibility = View.GONE
                holder.contentCard.setBackgroundResource(R.drawable.visit_step_item_white_bg)
            }
            ITEM_STYLE.LAST->{
                holder.viewLine.visibility = View.GONE
                layoutParams.topMargin = DisplayUtil.dp2px(10f)
                holder.contentCard.setBackgroundResource(R.drawable.visit_step_item_white_bg)
            }

        }
        holder.contentCard.layoutParams = layoutParams
        val currentStatus: ViewHolderConfig.StatueType = stepItemData.status
        val stepName: String = stepItemData.title
        if (stepItemData.isMustDo) {
            holder.mustDoTv.visibility = View.VISIBLE
        } else {
            holder.mustDoTv.visibility = View.GONE
        }
        holder.visitStepTitle.text = stepName
        // The time row is hidden only when both times are empty. If just one is present,
        // createTime puts "-" in place of the missing side.
        if (TextUtils.isEmpty(stepItemData.startTime) && TextUtils.isEmpty(stepItemData.endTime)) {
            holder.timeOutTv.visibility = View.GONE
        } else {
            holder.timeOutTv.text = createTime(stepItemData.startTime, stepItemData.endTime)
            holder.timeOutTv.visibility = View.VISIBLE
        }
        holder.markIcon.visibility = View.VISIBLE
        // Any status other than FINISH or SKIP gets the unfinished icon.
        when(currentStatus){
            ViewHolderConfig.StatueType.FINISH->{
                holder.markIcon.setImageResource(R.drawable.visit_step_complete)
            }
            ViewHolderConfig.StatueType.SKIP->{
                holder.markIcon.setImageResource(R.drawable.visit_step_turn)
            }
            else->{
                holder.markIcon.setImageResource(R.drawable.visit_step_unfinish)
            }
        }
        holder.visitTime.text = stepItemData.dateTime
        // Selectable rows get a black title, a fully opaque arrow and a click listener. Other rows
        // get a grey title, an arrow at alpha 122 of 255, and are not clickable.
        if (stepItemData.isSelectable) {
            holder.visitStepTitle.setTextColor(Color.parseColor("#000000"))
            holder.contentCard.isClickable = true
            // The listener captures the position given to this bind, and that value is what gets
            // reported to the callback.
            holder.contentCard.setOnClickListener(object : OnSafeClickListener() {
                override fun onSafeClick(v: View) {
                    if (callback != null) {
                        callback!!.clickedItemAtIndex(position)
                    }
                }
            })
            holder.arrowIcon.imageAlpha = 255
        } else {
            holder.arrowIcon.imageAlpha = 122
            holder.visitStepTitle.setTextColor(Color.parseColor("#969799"))
            holder.contentCard.isClickable = false
        }

    }

    // Builds the validity range text from epoch-millisecond start and end times; a missing end shows "-".
    private fun createTime(startTime: String, endTime: String): String {
        // The date is formatted in the default locale and time zone. For example, start "0" and an
        // empty end give the start date in yyyy-MM-dd followed by "-". A non-numeric time makes
        // toLong throw NumberFormatException.
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
        var stringBuilder: String
        stringBuilder = if (!TextUtils.isEmpty(startTime)) {
            "有效期:  " + simpleDateFormat.format(startTime.toLong()) + "至"
        } else {
            "有效期:  -至"
        }
        stringBuilder =
            if (!TextUtils.isEmpty(endTime))
                // Adds the formatted end date, or "-" when the end is empty, after the start part.
                StringBuilder().append(stringBuilder).append(simpleDateFormat.format(endTime.toLong())).toString() else StringBuilder().append(stringBuilder).append("-")
                .toString()
        return stringBuilder
    }


    override fun getItemCount(): Int {
        return data.size
    }

    // Picks the card shape from the item's place in the list; the middle group gets joined cards only when it has more than one item.
    private fun getStepStyle(position: Int):ITEM_STYLE{
        // Worked sizes: with 5 items, positions 0 to 4 map to FIRST, MIDDLE_TOP, MIDDLE,
        // MIDDLE_BOTTOM, LAST. With 4 items they map to FIRST, MIDDLE_TOP, MIDDLE_BOTTOM, LAST.
        // With 3 items they map to FIRST, MIDDLE_INDEPENDENT, LAST. A single item is FIRST,
        // because this check runs before the LAST check.
        if (position == 0) {
            return ITEM_STYLE.FIRST
        }
        if (position == data.size - 1) {
            return ITEM_STYLE.LAST
        }
        if (data.size > 3) {
            if (position == 1) {
                return ITEM_STYLE.MIDDLE_TOP
            }
            return if (position == data.size - 2) {
                ITEM_STYLE.MIDDLE_BOTTOM
            } else ITEM_STYLE.MIDDLE
        } else {
            return ITEM_STYLE.MIDDLE_INDEPENDENT
        }
    }

    /**
     * Looks up each child view once when a row is inflated, so binding reuses the same references.
     */
    inner class StepVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mustDoTv:TextView = itemView.findViewById(R.id.icon_must_do)
        val contentCard:LinearLayout = itemView.findViewById(R.id.content_card)
        val visitStepTitle: TextView = itemView.findViewById(R.id.visit_step_title)
        val markIcon:ImageView = itemView.findViewById(R.id.mark_icon)
        val timeOutTv:TextView = itemView.findViewById(R.id.visit_step_time)
        val viewLine:View = itemView.findViewById(R.id.view_line)
        val arrowIcon:ImageView = itemView.findViewById(R.id.arrow_icon)
        val visitTime:TextView = itemView.findViewById(R.id.visit_step_finish_time)
    }

    /**
     * Each value selects a background drawable and divider visibility in onBindViewHolder. FIRST
     * and LAST also add a vertical margin.
     */
    enum  class ITEM_STYLE{
        FIRST,MIDDLE_TOP,MIDDLE_BOTTOM,MIDDLE,MIDDLE_INDEPENDENT,LAST
    }
}
