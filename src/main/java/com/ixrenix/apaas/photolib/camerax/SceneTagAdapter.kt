/*
 * Binds a list of scene tags to RecyclerView rows, each showing a label, a count and a thumbnail
 * of its last photo, with text colours chosen by tag type. The whole list is replaced through
 * updateTags, which redraws every row. Each row's click calls the same callback with no tag
 * argument. Thumbnails load through Glide from a local file, and the request is cleared when a row
 * is recycled.
 */
package com.ixrenix.apaas.photolib.camerax

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.ixrenix.apaas.widget.R

import java.io.File

/**
 * 场景标签适配器
 */
class SceneTagAdapter(
    private val context: Context,
    private var tags: List<SceneTag> = emptyList(),
    private val onTagClick: () -> Unit
) : RecyclerView.Adapter<SceneTagAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivTagThumbnail: ImageView = view.findViewById(R.id.ivTagThumbnail)
        val tvTagCount: TextView = view.findViewById(R.id.tvTagCount)
        val tvSceneTag: TextView = view.findViewById(R.id.tvSceneTag)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_scene_tag, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val tag = tags[position]

        val tagText = when (tag.type) {
            TagType.PROCESSING -> "识别中"
            TagType.FAILED -> "失败"
            TagType.OTHER -> "其他"
            // A SCENE tag whose scene is null shows an empty label.
            TagType.SCENE -> tag.scene?.name ?: ""
        }

        holder.tvSceneTag.text = tagText
        holder.tvTagCount.text = "${tag.count}"

        // Rows are reused, so the thumbnail is set to null when there is no path or the file is
        // missing; otherwise the previous row's image would stay.
        if (!tag.lastPhotoPath.isNullOrEmpty()) {
            val file = File(tag.lastPhotoPath)
            if (file.exists()) {
                Glide.with(context)
                    .load(file)
                    .centerCrop()
                    .into(holder.ivTagThumbnail)
            } else {
                holder.ivTagThumbnail.setImageBitmap(null)
            }
        } else {
            holder.ivTagThumbnail.setImageBitmap(null)
        }

        // 重置 tvSceneTag 背景为透明
        holder.tvSceneTag.setBackgroundColor(android.graphics.Color.TRANSPARENT)

        // 根据类型设置颜色
        when (tag.type) {
            TagType.PROCESSING -> {
                holder.tvTagCount.setTextColor(context.getColor(R.color.primary))
                holder.tvSceneTag.setTextColor(context.getColor(R.color.primary))
            }
            TagType.FAILED -> {
                holder.tvTagCount.setTextColor(context.getColor(R.color.error))
                holder.tvSceneTag.setTextColor(context.getColor(R.color.error))
            }
            TagType.OTHER -> {
                holder.tvTagCount.setTextColor(context.getColor(R.color.white))
                holder.tvSceneTag.setTextColor(context.getColor(R.color.white))
            }
            TagType.SCENE -> {
                holder.tvTagCount.setTextColor(context.getColor(R.color.white))
                holder.tvSceneTag.setTextColor(context.getColor(R.color.white))
            }
        }

        // The listener does not use position or tag, so the callback cannot tell which tag was
        // tapped.
        holder.itemView.setOnClickListener {
            onTagClick()
        }
    }

    override fun getItemCount(): Int = tags.size

    /**
     * 更新标签列表
     */
    fun updateTags(newTags: List<SceneTag>) {
        tags = newTags
        // Every row is rebound, because no diff against the old list is computed.
        notifyDataSetChanged()
    }

    /**
     * 当 View 被回收时，清除 Glide 请求
     */
    override fun onViewRecycled(holder: ViewHolder) {
        super.onViewRecycled(holder)
        // Cancels any pending load so that a late result does not land in a view now showing
        // another tag.
        Glide.with(context).clear(holder.ivTagThumbnail)
    }
}
