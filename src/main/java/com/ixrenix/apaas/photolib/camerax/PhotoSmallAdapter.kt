/*
 * Shows a RecyclerView of small image thumbnails from a list of ImageUri, with a click callback on
 * each image and a callback on its delete button. Binding loads each image in one of two ways. If
 * a file with that name exists under PathConstant.IMAGEPATH, Glide loads it directly; otherwise
 * ImageLoader fetches a bitmap. The ImageView tag holds the file name currently shown, so repeated
 * or stale loads are skipped. Both listeners are set after construction and stay null until then,
 * so clicks before that do nothing.
 */
package com.ixrenix.apaas.photolib.camerax

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ixrenix.apaas.photolib.core.ImageLoader
import com.ixrenix.apaas.photolib.core.ImageUri
import com.ixrenix.apaas.photolib.util.setOnSafeClickListener
import com.ixrenix.apaas.utils.CompletionCallback
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.utils.PathConstant
import com.ixrenix.apaas.widget.R
import java.io.File
import java.lang.ref.WeakReference

/**
 * 小图
 */
class PhotoSmallAdapter(private val context: Context, private val list: List<ImageUri>,private val consecutive:Boolean = false) :
    RecyclerView.Adapter<PhotoSmallAdapter.ItemViewHolder>() {

    private var mOnItemClickListener: OnItemClickListener? = null
    private var mOnItemDelClickListener: OnItemDelClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        // The consecutive flag picks one of two item layouts. Both must contain R.id.imageView and
        // R.id.btn_delete, because ItemViewHolder looks those ids up and casts them to ImageView.
        return if (consecutive){
            ItemViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_card_small_view_continue, parent, false)
            )
        }else{
            ItemViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_card_small_view, parent, false)
            )
        }

    }


    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.itemView.tag = position
        val imageUri = list[position]
        loadImage(imageUri, holder.imageView)
        holder.imageView.setOnSafeClickListener {
            // The position is read when the click happens rather than captured at bind time, so it
            // follows later moves. It can be RecyclerView.NO_POSITION if the item was removed.
            mOnItemClickListener?.onItemClick(it, holder.adapterPosition)
        }
        holder.btnDel.setOnSafeClickListener {
            mOnItemDelClickListener?.onItemDelete(it, holder.adapterPosition)
        }
    }


    /**
     * 显示图片
     */
    private fun loadImage(imageUri: ImageUri, imageView: ImageView) {
        // A view already tagged with this file name keeps its current image, so rebinding the same
        // item does not reload it. A null tag with a null file name also returns here.
        if (imageView.tag == imageUri.fileName) return
        // Placeholder shown until a load finishes. Damaged items get the damage drawable instead.
        imageView.setImageDrawable(context.getDrawable(R.drawable.form_image_pictures_failed))
        //判断图片是否损坏
        if (imageUri.isDamage) {
            imageView.setImageDrawable(context.getDrawable(R.drawable.image_damage))
        }
        // The tag is set before the asynchronous load so the callbacks can tell whether the view
        // was rebound to another item in the meantime.
        imageView.tag = imageUri.fileName
        val fileName = imageUri.fileName ?: return
        // The callback holds the view weakly, so a pending load does not keep a discarded view
        // alive.
        val imageViewRef = WeakReference(imageView)
        val options = RequestOptions()
            .override(DisplayUtil.dp2px(imageView.width), DisplayUtil.dp2px(imageView.height))
        if (isFileExist(fileName)) {
            gradleImageByFile(imageUri,options,imageView)
        } else {
            ImageLoader.getImageBitmap(
                imageUri,
                options,
                object : CompletionCallback<Bitmap> {

                    override fun failHandler(e: Exception) {
                        val imageView = imageViewRef.get() ?: return
                        // Clearing the tag lets the next bind of this item retry the load instead
                        // of being skipped by the tag check.
                        imageView.tag = null
                        e.printStackTrace()
                    }

                    override fun successHandler(result: Bitmap) {
                        val imageView = imageViewRef.get() ?: return
                        // The bitmap is applied only if the view still shows this file. A recycled
                        // view now bound to another item keeps its own image.
                        if (imageView.tag != null && imageView.tag == imageUri.fileName) {
                            imageView.setImageBitmap(result)
                        }
                    }
                })
        }
    }

    private fun gradleImageByFile(
        imageUri: ImageUri,
        options: RequestOptions?,
        targetView: ImageView?
    ) {
        val imageFile = File(PathConstant.IMAGEPATH, imageUri.fileName)
        // Glide shows the damage drawable if the file cannot be loaded.
        Glide.with(targetView!!.context)
            .load(imageFile)
            .apply(options!!)
            .error(R.drawable.image_damage)
            .into(targetView)
    }

    private fun isFileExist(fileName: String): Boolean {
        val file = File(PathConstant.IMAGEPATH, fileName)
        return file.exists()
    }

    override fun getItemCount(): Int {
        return list.size
    }

    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView
        val btnDel: ImageView

        init {
            imageView = view.findViewById<View>(R.id.imageView) as ImageView
            btnDel = view.findViewById<View>(R.id.btn_delete) as ImageView
        }
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        mOnItemClickListener = listener
    }

    fun setOnItemDelClickListener(mOnItemDelClickListener: OnItemDelClickListener) {
        this.mOnItemDelClickListener = mOnItemDelClickListener
    }

    interface OnItemDelClickListener {
        fun onItemDelete(view: View, position: Int)
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

}
