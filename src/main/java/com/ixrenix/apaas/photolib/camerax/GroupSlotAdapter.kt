/*
 * Shows each CameraConsecutiveImage as a slot tile. A slot with images previews its first image
 * through Glide, and an empty slot shows a placeholder with an add icon. The tile at selectedIndex
 * gets a rounded stroke border. The owner supplies data through the constructor or updateData and
 * moves the highlight with setSelectedIndex, and both of these rebind every row. A tap only
 * reports the bound position through onSlotClick, so changing the selection is left to the caller.
 */
package com.ixrenix.apaas.photolib.camerax

import android.content.Context
import android.graphics.Color
import android.graphics.Outline
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.ixrenix.apaas.photolib.core.ImageUri
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.manager.IconDataManager
import java.io.File

class GroupSlotAdapter(
    private val context: Context,
    private var slotList: List<CameraConsecutiveImage>,
    private val onSlotClick: (Int) -> Unit
) : RecyclerView.Adapter<GroupSlotAdapter.SlotViewHolder>() {

    /**
     * -1 matches no position, so no tile draws the selection border until an index is set.
     */
    private var selectedIndex: Int = -1

    /**
     * A repeated index is ignored. Otherwise every row is rebound, because both the previously
     * highlighted tile and the new one must redraw their border.
     */
    fun setSelectedIndex(index: Int) {
        if (selectedIndex != index) {
            selectedIndex = index
            notifyDataSetChanged()
        }
    }

    /**
     * The new list reference replaces the old one as given, and all rows are rebound from it.
     */
    fun updateData(slotList: List<CameraConsecutiveImage>) {
        this.slotList = slotList
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = slotList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SlotViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_group_slot, parent, false)
        return SlotViewHolder(view)
    }

    override fun onBindViewHolder(holder: SlotViewHolder, position: Int) {
        val image = slotList[position]
        // A slot counts as empty when it has no image URIs. Its title is still shown either way.
        val empty = image.imageUriList.isEmpty()

        holder.itemView.setOnClickListener { onSlotClick(position) }

        holder.tvTitle.text = image.title ?: ""
        // INVISIBLE rather than GONE keeps the title's space in the layout when the title is null
        // or blank.
        holder.tvTitle.visibility = if (image.title.isNullOrBlank()) View.INVISIBLE else View.VISIBLE

        if (!empty) {
            holder.ivImage.visibility = View.VISIBLE
            holder.placeholder.visibility = View.GONE
            // Only the first URI in the slot is previewed.
            loadImage(image.imageUriList.first(), holder.ivImage)
        } else {
            holder.ivImage.visibility = View.GONE
            holder.placeholder.visibility = View.VISIBLE
        }

        // The add icon is fetched on every bind, for empty and filled slots alike, at size 18 in
        // the bg_map_marker_text color.
        holder.placeIcon.setImageBitmap(
            IconDataManager.getIcon(context, "icon_add", context.resources.getColor(
                R.color.bg_map_marker_text), 18)
        )

        // The selected tile gets an 8dp-radius rectangle with a 2dp stroke.
        if (position == selectedIndex) {
            holder.selectedOverlay.background = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                cornerRadius = DisplayUtil.dp2px(8.0f).toFloat()
                setStroke(DisplayUtil.dp2px(2.0f), Color.parseColor("#1A85FF"))
            }
        } else {
            // Holders are recycled, so the background must be cleared. Otherwise a holder that
            // last showed the selected tile would carry its border onto another slot.
            holder.selectedOverlay.background = null
        }
    }

    /**
     * The local file is preferred, then httpUrl, then the failure drawable. For example, a photo
     * whose local file is gone but which has an httpUrl loads from the network.
     */
    private fun loadImage(imageUri: ImageUri, imageView: ImageView) {
        val file = File(imageUri.localPath)
        when {
            file.exists() -> Glide.with(context)
                .load(file)
                .centerCrop()
                .into(imageView)
            imageUri.httpUrl != null -> Glide.with(context)
                .load(imageUri.httpUrl)
                .centerCrop()
                .into(imageView)
            else -> imageView.setImageDrawable(context.getDrawable(R.drawable.form_image_pictures_failed))
        }
    }

    class SlotViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivImage: ImageView = view.findViewById(R.id.slot_image)
        val placeholder: View = view.findViewById(R.id.slot_placeholder)
        val selectedOverlay: View = view.findViewById(R.id.slot_selected_overlay)
        val tvTitle: TextView = view.findViewById(R.id.slot_title)
        val placeIcon: ImageView = view.findViewById(R.id.slot_placeholder_icon)

        init {
            // Clipping to this outline cuts the loaded bitmap to 8dp rounded corners that match
            // the overlay border. The rectangle takes the view's width and height at the time the
            // outline is computed.
            ivImage.clipToOutline = true
            ivImage.outlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(v: View?, outline: Outline?) {
                    if (outline == null) return
                    outline.setRoundRect(0, 0, v?.width ?: 0, v?.height ?: 0, DisplayUtil.dp2px(8.0f).toFloat())
                }
            }
        }
    }
}
