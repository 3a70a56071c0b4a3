/*
 * Turns a flat list of photo items into the rows of a vertical list, where each row is a group
 * title or a horizontal strip of photos. updateData rebuilds both groups and orderedPhotos from
 * the new items and then refreshes the whole list. buildGroups sets the row order: in progress,
 * failed, other, then a recognized header followed by one row per scene. Every row uses the same
 * layout. Binding shows or hides its parts by group type and gives each photo strip a new nested
 * PhotoItemAdapter.
 */
package com.ixrenix.apaas.photolib.camerax

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.manager.IconDataManager

/**
 * 多分组照片预览适配器
 *
 * 分组顺序和样式：
 * - 识别中（识别中 + 入队中合并，分组内按 processing > queued 排队）
 * - 识别失败（红色，失败在识别中之后）
 * - 其他
 * - 已识别（绿色，按场景名分行）
 */
class PhotoReviewAdapter(
    private val context: Context,
    private var sceneList: List<SmartScene> = emptyList(),
    private val adjustablescene: Boolean = true,
    private val onEditScene: (SmartPhotoItem) -> Unit,
    private val onDeletePhoto: (SmartPhotoItem) -> Unit,
    private val onRetryFailed: () -> Unit = {},
    private val onRetryPhoto: (SmartPhotoItem) -> Unit = {},
    private val onPhotoClick: (SmartPhotoItem) -> Unit = {}
) : RecyclerView.Adapter<PhotoReviewAdapter.GroupViewHolder>() {

    // 分组类型枚举，对应三种视图状态
    enum class GroupType {
        NORMAL,           // 识别中/失败/其他
        RECOGNIZED_HEADER, // "已识别"标题行
        RECOGNIZED_ROW    // 场景行（包含该场景的所有照片）
    }

    // A header group always has an empty photos list, and a scene row always has an empty title.
    data class Group(
        val type: GroupType,
        val title: String,
        val photos: List<SmartPhotoItem>
    )

    // Only buildGroups assigns this, and only when updateData is called; orderedPhotos is derived
    // from it right after.
    private var groups: List<Group> = emptyList()
    // 缓存扁平化的有序照片列表 — 用于预览
    private var orderedPhotos: List<SmartPhotoItem> = emptyList()

    fun updateData(items: List<SmartPhotoItem>, newSceneList: List<SmartScene>) {
        sceneList = newSceneList
        buildGroups(items)
        /**
         * This must run after buildGroups because it reads the new groups. Header groups add
         * nothing here, so the flat list holds exactly the photos shown in the strips, top to
         * bottom. For example, groups [识别中: P1, Q1], [header], [row: A1, A2] give [P1, Q1, A1,
         * A2].
         */
        orderedPhotos = groups.flatMap { it.photos }
        notifyDataSetChanged()
    }

    /** 返回扁平化的有序照片列表（与预览顺序一致） */
    fun getOrderedPhotos(): List<SmartPhotoItem> = orderedPhotos

    /**
     * 构建分组数据
     * 顺序：识别中(识别中 > 入队中) > 识别失败 > 其他 > 已识别(按场景名分行)
     */
    private fun buildGroups(items: List<SmartPhotoItem>) {
        val result = mutableListOf<Group>()

        // 1. 识别中 = 识别中(PROCESSING) + 入队中(QUEUED)
        // 分组内按 processing > queued 排队
        val processing = items
            .filter { it.state == PhotoState.PROCESSING || it.state == PhotoState.QUEUED }
            .sortedByDescending { it.state == PhotoState.PROCESSING }
        // Empty groups are left out, so no title with a count of 0 is ever shown.
        if (processing.isNotEmpty()) {
            result.add(Group(GroupType.NORMAL, "识别中", processing))
        }

        // 2. 识别失败
        val failed = items.filter { it.state == PhotoState.FAILED }
        if (failed.isNotEmpty()) {
            result.add(Group(GroupType.NORMAL, "识别失败", failed))
        }

        // 其他分组
        val other = items.filter { it.state == PhotoState.OTHER }
        if (other.isNotEmpty()) {
            result.add(Group(GroupType.NORMAL, "其他", other))
        }

        // 3. 已识别 — 按场景分行展示
        val recognized = items.filter { it.state == PhotoState.RECOGNIZED && it.scene != null }
        if (recognized.isNotEmpty()) {
            // LinkedHashMap keeps scenes in the order each first appears. Because the key is the
            // scene name, two scenes with the same name are merged into one row.
            val sceneMap = LinkedHashMap<String, MutableList<SmartPhotoItem>>()
            for (item in recognized) {
                // The filter above guarantees the scene is non-null here.
                val name = item.scene!!.name
                sceneMap.getOrPut(name) { mutableListOf() }.add(item)
            }
            // 总标题
            val total = sceneMap.values.sumOf { it.size }
            result.add(Group(GroupType.RECOGNIZED_HEADER, "已识别 ($total)", emptyList()))
            // 每个场景一行
            for ((_, photos) in sceneMap) {
                // The title is blank because scene rows hide their title view when bound.
                result.add(Group(GroupType.RECOGNIZED_ROW, "", photos))
            }
        }

        groups = result
    }

    override fun getItemCount(): Int = groups.size

    override fun getItemViewType(position: Int): Int {
        val type = groups[position].type
        // All types inflate the same layout in onCreateViewHolder, so the view type only decides
        // which recycle pool a holder goes back to.
        return type.ordinal  // 0=NORMAL, 1=HEADER, 2=ROW
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupViewHolder {
        return GroupViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_photo_group, parent, false)
        )
    }

    override fun onBindViewHolder(holder: GroupViewHolder, position: Int) {
        val group = groups[position]

        when (group.type) {
            // ===== 识别中/失败/其他 =====
            GroupType.NORMAL -> {
                holder.ivGroupDot.visibility = View.VISIBLE
                val dotBg = GradientDrawable().apply {
                    shape = GradientDrawable.OVAL
                    // The dot colour is chosen by matching the title text, so these literals must
                    // stay identical to the titles set in buildGroups.
                    setColor(context.getColor(when (group.title) {
                        "识别失败" -> R.color.error
                        "识别中" -> R.color.primary
                        else -> R.color.scene_tag
                    }))
                    // This makes an 8dp circle, converted to pixels.
                    setSize(DisplayUtil.dp2px(8f), DisplayUtil.dp2px(8f))
                }
                holder.ivGroupDot.background = dotBg
                holder.tvGroupTitle.visibility = View.VISIBLE
                // The count is added here when the row is bound, while the header's count is
                // already part of its title.
                holder.tvGroupTitle.text = "${group.title} (${group.photos.size})"
                holder.tvGroupTitle.setTextColor(context.getColor(R.color.white))
                val isFailed = group.title == "识别失败"
                holder.tvRetryInFailed.visibility = if (isFailed) View.VISIBLE else View.GONE
                // The listener is set on every bind because a recycled holder can carry a listener
                // from a different group.
                holder.tvRetryInFailed.setOnClickListener {
                    if (isFailed) onRetryFailed()
                }
                holder.rvPhotos.visibility = View.VISIBLE
                // Each bind creates a new layout manager and inner adapter, so the strip's scroll
                // position is not kept when the holder is recycled.
                holder.rvPhotos.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                holder.rvPhotos.adapter = PhotoItemAdapter(
                    context, group.photos, adjustablescene,
                    group.title == "识别中",
                    onEditScene, onDeletePhoto, onRetryPhoto, onPhotoClick
                )
            }

            // ===== "已识别"标题行 =====
            GroupType.RECOGNIZED_HEADER -> {
                holder.ivGroupDot.visibility = View.VISIBLE
                val dotBg = GradientDrawable().apply {
                    shape = GradientDrawable.OVAL
                    setColor(context.getColor(R.color.success))
                    setSize(DisplayUtil.dp2px(8f), DisplayUtil.dp2px(8f))
                }
                holder.ivGroupDot.background = dotBg
                holder.tvGroupTitle.visibility = View.VISIBLE
                holder.tvGroupTitle.text = group.title
                holder.tvGroupTitle.setTextColor(context.getColor(R.color.white))
                // The retry button and strip are hidden explicitly because a recycled holder may
                // still show them from an earlier NORMAL bind.
                holder.tvRetryInFailed.visibility = View.GONE
                holder.rvPhotos.visibility = View.GONE
            }

            // ===== 场景名 + 该场景所有照片 =====
            GroupType.RECOGNIZED_ROW -> {
                // Scene rows show only their photo strip, with no dot or title.
                holder.ivGroupDot.visibility = View.GONE
                holder.tvGroupTitle.visibility = View.GONE
                holder.tvRetryInFailed.visibility = View.GONE
                holder.rvPhotos.visibility = View.VISIBLE
                holder.rvPhotos.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                holder.rvPhotos.adapter = PhotoItemAdapter(
                    context, group.photos, adjustablescene, false,
                    onEditScene, onDeletePhoto, onRetryPhoto, onPhotoClick
                )
            }
        }
    }

    class GroupViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivGroupDot: View = view.findViewById(R.id.ivGroupDot)
        val tvGroupTitle: TextView = view.findViewById(R.id.tvGroupTitle)
        val tvRetryInFailed: View = view.findViewById(R.id.tvRetryInFailed)
        val rvPhotos: RecyclerView = view.findViewById(R.id.rvPhotos)

        init {
            // The retry-all icon is set once when the holder is created, as a white refresh icon
            // at size 18, instead of on every bind.
            view.findViewById<ImageView>(R.id.img_retryAll)
                .setImageBitmap(IconDataManager.getIconOrigin(view.context, "refresh-f", view.context.getColor(R.color.white), 18, false))
        }
    }
}
