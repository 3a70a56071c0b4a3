/*
 * Binds a list of SmartPhotoItem entries into review thumbnails. Each row shows an image loaded
 * with Glide, a status label derived from the item's state, and three icon buttons. Which buttons
 * show depends on the item's state and on the two constructor flags. Every tap is forwarded with
 * the bound item to one of the four callbacks, so the caller makes all changes to the list. Icons
 * are set once per holder, while listeners are set again on each bind so a recycled holder reports
 * its current item.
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
import com.ixrenix.apaas.widget.manager.IconDataManager

/**
 * 拍照后预览缩略图列表适配器
 * 支持场景修改、删除、重试和点击查看
 */
class PhotoItemAdapter(
    private val context: Context,
    private val photos: List<SmartPhotoItem>,
    private val adjustablescene: Boolean,
    private val isProcessingGroup: Boolean,
    private val onEditScene: (SmartPhotoItem) -> Unit,
    private val onDeletePhoto: (SmartPhotoItem) -> Unit,
    private val onRetryPhoto: (SmartPhotoItem) -> Unit = {},
    private val onPhotoClick: (SmartPhotoItem) -> Unit = {}
) : RecyclerView.Adapter<PhotoItemAdapter.PhotoItemViewHolder>() {

    override fun getItemCount() = photos.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoItemViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_photo_review, parent, false)
        return PhotoItemViewHolder(view)
    }

    // Reads photos by position from the list passed in, so after the caller changes that list the
    // adapter must be notified for counts and positions to match.
    override fun onBindViewHolder(holder: PhotoItemViewHolder, position: Int) {
        val item = photos[position]

        // 加载图片缩略图
        Glide.with(context)
            .load(item.imageUri.localPath)
            .override(120 * 2, 120 * 2) // 限制解码尺寸
            .centerCrop()
            .into(holder.ivThumbnail)

        // 点击缩略图查看大图
        holder.ivThumbnail.setOnClickListener {
            onPhotoClick(item)
        }

        // 设置场景名
        holder.tvSceneName.text = when (item.state) {
            PhotoState.PROCESSING -> {
                holder.tvSceneName.setTextColor(context.getColor(R.color.primary))
                ("识别中")
            }
            PhotoState.QUEUED -> {
                holder.tvSceneName.setTextColor(context.getColor(R.color.white))
                "等待识别"
            }
            PhotoState.FAILED -> {
                holder.tvSceneName.setTextColor(context.getColor(R.color.error))
                "失败"
            }
            PhotoState.RECOGNIZED -> {
                holder.tvSceneName.setTextColor(context.getColor(R.color.white))
                // A recognized item with no scene, or a scene without a name, shows an empty
                // label.
                item.scene?.name?: ""
            }
            PhotoState.OTHER -> {
                holder.tvSceneName.setTextColor(context.getColor(R.color.white))
                "其他"
            }
        }

        // 设置失败按钮显示与隐藏
        holder.btnRetryPhoto.visibility = when(item.state){
            PhotoState.FAILED -> View.VISIBLE
            else -> View.GONE
        }

        // 设置场景修改/删除按钮显示与隐藏
        holder.btnEditScene.visibility = if (adjustablescene && !isProcessingGroup) {
            View.VISIBLE
        } else {
            View.GONE
        }
        holder.btnDeletePhoto.visibility = if (isProcessingGroup) {
            View.GONE
        } else {
            View.VISIBLE
        }

        // 设置按钮点击回调
        holder.btnRetryPhoto.setOnClickListener {
            onRetryPhoto(item)
        }
        holder.btnEditScene.setOnClickListener {
            onEditScene(item)
        }
        holder.btnDeletePhoto.setOnClickListener {
            onDeletePhoto(item)
        }
    }

    class PhotoItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivThumbnail: ImageView = view.findViewById(R.id.ivThumbnail)
        val tvSceneName: TextView = view.findViewById(R.id.tvSceneName)
        val btnRetryPhoto: ImageView = view.findViewById(R.id.btnRetryPhoto)
        val btnEditScene: ImageView = view.findViewById(R.id.btnEditScene)
        val btnDeletePhoto: ImageView = view.findViewById(R.id.btnDeletePhoto)

        /**
         * Icons are drawn in white at size 18 once when the holder is created, since they do not
         * vary by item.
         */
        init {
            btnRetryPhoto.setImageBitmap(
                IconDataManager.getIconOrigin(
                    view.context, "refresh-f",
                    view.context.getColor(R.color.white), 18, false)
            )
            btnDeletePhoto.setImageBitmap(
                IconDataManager.getIconOrigin(
                    view.context, "close-f",
                    view.context.getColor(R.color.white), 18, false)
            )
            btnEditScene.setImageBitmap(
                IconDataManager.getIconOrigin(
                    view.context, "edit-square",
                    view.context.getColor(R.color.white), 18, false)
            )
        }
    }
}
