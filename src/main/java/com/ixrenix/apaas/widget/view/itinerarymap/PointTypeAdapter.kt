/*
 * A RecyclerView adapter for legend entries. Each entry shows either a point type, drawn with the
 * map icon maker, or a path type, drawn as a solid or dashed line sample, followed by its text.
 * The list is fetched through the typeDatas lambda on every count and bind. Selection lives in
 * each data item's isSelected flag, which controls the full or dimmed style. A click calls
 * onItemClick, flips that flag, restyles the row, and rebinds the whole list when the callback
 * returns true.
 */
package com.ixrenix.apaas.widget.view.itinerarymap

import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ixrenix.apaas.base.component.util.ColorUtil
import com.ixrenix.apaas.lbs.map.QuaroraMapIconMaker
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.util.WidgetUtil

/**
 * Because typeDatas is a function, the adapter always reads the caller's current list, so a change
 * only needs a notify call.
 */
class PointTypeAdapter(
    val typeDatas: () -> List<FormItineraryMap.BasePointData> = { emptyList() },
    val onItemClick: (String, Int) -> Boolean,
    val itemClickable: Boolean,
    val isHorizontal: Boolean = true
) : RecyclerView.Adapter<PointTypeAdapter.ViewHolder>() {
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icContainer = itemView.findViewById<FrameLayout>(R.id.ic_container)
        val typeText = itemView.findViewById<TextView>(R.id.tv_type)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.layout_itinerary_map_type_points, parent, false)
        val holder = ViewHolder(view)
        // In vertical mode each row fills the width, is 46 dp tall with an 8 dp gap below, and
        // stays flat.
        if (!isHorizontal) {
            val params = view.layoutParams as RecyclerView.LayoutParams
            params.width = MATCH_PARENT
            params.height = WidgetUtil.dpToPixel(parent.context, 46)
            params.marginEnd = 0
            params.bottomMargin = WidgetUtil.dpToPixel(parent.context, 8)
            view.layoutParams = params

            // item会突出
            holder.itemView.elevation = 0f
            holder.itemView.translationZ = 0f
        }
        return holder
    }

    override fun getItemCount(): Int {
        return typeDatas().size
    }

    // Selected style. Elevation is raised only in horizontal mode, so vertical rows keep the zero
    // elevation set in onCreateViewHolder.
    private fun resetViewHolder(holder: ViewHolder) {
        if (isHorizontal) {
            holder.itemView.elevation = 4f
            holder.itemView.translationZ = 2f
        }
        holder.itemView.alpha = 1f
        holder.icContainer.alpha = 1f
        holder.typeText.alpha = 1f
    }

    // Unselected style: the whole row at 0.87 alpha, the icon and text further dimmed to 0.5, and
    // no elevation in either mode.
    private fun setViewHolderOnCancel(holder: ViewHolder) {
        holder.itemView.elevation = 0f
        holder.itemView.translationZ = 0f
        holder.itemView.alpha = 0.87f
        holder.icContainer.alpha = 0.5f
        holder.typeText.alpha = 0.5f
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = typeDatas()[position]
        val context = holder.itemView.context
        // Recycled holders still hold the icon from their last item, so the container is cleared
        // before a new one is added.
        holder.icContainer.removeAllViews()

        // Both branches set every alpha value, so a recycled row never keeps the previous item's
        // look.
        if (data.isSelected) {
            resetViewHolder(holder)
        } else {
            setViewHolderOnCancel(holder)
        }

        if (data is FormItineraryMap.PointTypeData) {
            val icon = data.icon
            val iconText = data.iconText
            val color = data.color
            val mapIconMaker =
                QuaroraMapIconMaker(context, "", icon, iconText, color, false, false)
            val layoutParams = FrameLayout.LayoutParams(
                WRAP_CONTENT,
                WRAP_CONTENT,
                Gravity.CENTER
            )
            holder.icContainer.addView(mapIconMaker, layoutParams)
        } else if (data is FormItineraryMap.PathTypeData) {
            if (data.dashed) {
                val styleView = View(context)
                // mutate gives this view its own drawable state, so setStroke below does not
                // change other views that use the same resource.
                styleView.background = ContextCompat.getDrawable(context, R.drawable.map_dash_line)?.mutate()
                val background =
                    styleView.background as GradientDrawable
                // The dashed sample is a stroke 2 dp wide, with 4 dp dashes and 4 dp gaps, inside
                // a 22 by 4 dp view.
                background.setStroke(
                    WidgetUtil.dpToPixel(context, 2),
                    ColorUtil.parseColor(data.color),
                    WidgetUtil.dpToPixel(context, 4).toFloat(),
                    WidgetUtil.dpToPixel(context, 4).toFloat()
                )
                val styleWidth =
                    WidgetUtil.dpToPixel(context, 22)
                val styleHeight =
                    WidgetUtil.dpToPixel(context, 4)
                val layoutParams = FrameLayout.LayoutParams(styleWidth, styleHeight)
                layoutParams.gravity = Gravity.CENTER
                styleView.layoutParams = layoutParams
                holder.icContainer.addView(styleView)
            } else {
                // The solid sample is a plain 20 by 2 dp bar filled with the path colour.
                val styleView = View(context)
                styleView.setBackgroundColor(ColorUtil.parseColor(data.color))
                val styleWidth = WidgetUtil.dpToPixel(context, 20)
                val styleHeight = WidgetUtil.dpToPixel(context, 2)
                val layoutParams = FrameLayout.LayoutParams(styleWidth, styleHeight)
                layoutParams.gravity = Gravity.CENTER
                styleView.layoutParams = layoutParams
                holder.icContainer.addView(styleView)
            }
        }

        holder.typeText.text = data.text
        holder.itemView.setOnClickListener {
            if (itemClickable) {
                // The callback runs before the flag flips, so it sees the item's old selection
                // state. Its result only decides whether every row is rebound.
                val filterVisible = onItemClick(data.key, data.type)
                if (data.isSelected) {
                    setViewHolderOnCancel(holder)
                    // The flag is changed on the shared data item, so later binds and the caller's
                    // list both show the new state.
                    data.isSelected = false
                } else {
                    resetViewHolder(holder)
                    data.isSelected = true
                }
                if (filterVisible) {
                    this.notifyDataSetChanged()
                }
            }
        }

    }

}
