/*
 * Shows each ImageUri from its localPath with a delete button, and reports taps on the image or on
 * the button to listeners that the owner registers. When waterMarkBean.showPreview is set, each
 * image is drawn through a watermark transformation built from that image's own watermark data and
 * the shared waterMarkOption, with caching turned off. Otherwise the image loads plainly. The list
 * is fixed at construction. updateWaterMarkBean swaps the bean that supplies the flag, and the
 * change shows only when rows are next bound.
 */
package com.ixrenix.apaas.photolib.camerax

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.ixrenix.apaas.photolib.core.ImageUri
import com.ixrenix.apaas.photolib.util.WaterMarkTransformationUtil
import com.ixrenix.apaas.photolib.util.setOnSafeClickListener
import com.ixrenix.apaas.widget.R

class PhotoBigAdapter(private val mContext: Context,private val mList: List<ImageUri>,private var waterMarkBean: WaterMarkBean,private val waterMarkOption: CameraXWaterMarkOption): RecyclerView.Adapter<PhotoBigAdapter.ItemViewHolder>() {
    /**
     * Both listeners stay null until set, and taps are dropped while they are unset.
     */
    private var mOnItemClickListener: OnItemClickListener? = null
    private var mOnItemDelClickListener: OnItemDelClickListener? = null

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

    interface OnItemDelClickListener {
        fun onItemDelete(view: View, position: Int)
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val imageView: ImageView = itemView.findViewById(R.id.imageView)

        val btnDel: ImageView = itemView.findViewById(R.id.btn_delete)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_card_big_view, parent, false)
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.itemView.tag = position
        if(waterMarkBean.showPreview) {
            // The transformation is rebuilt on every bind. It uses a fresh WaterMarkBean when the
            // image carries none of its own.
            val waterMarkTransformation = WaterMarkTransformationUtil.Builder().setContext(mContext)
                .setGlobal(waterMarkOption.preview)
                .setWaterMarkDes(mList[position].waterMark.waterMarkDes)
                .setWaterMarkBean(mList[position].waterMark.waterMarkBean ?: WaterMarkBean())
                .setWaterMarkPosition(waterMarkOption.position)
                .setWaterMarkStyle(waterMarkOption.style)
                .build()
            // With memory and disk caching off, each bind decodes the file again and applies the
            // current watermark settings instead of reusing a stored result.
            val options = RequestOptions()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
            // Damaged images get the image_damage error drawable and no fitCenter. Undamaged
            // images get fitCenter and no error drawable.
            if (mList[position].isDamage) {
                Glide.with(mContext).load(mList[position].localPath)
                    .apply(RequestOptions.bitmapTransform(waterMarkTransformation))
                    .apply(options)
                    .error(R.drawable.image_damage)
                    .into(holder.imageView)
            } else {
                Glide.with(mContext).load(mList[position].localPath)
                    .apply(RequestOptions.bitmapTransform(waterMarkTransformation))
                    .apply(options)
                    .fitCenter()
                    .into(holder.imageView)
            }
        }else{
            // Without the preview flag the same damaged/undamaged split applies, but with no
            // transformation and with default caching.
            if (mList[position].isDamage) {
                Glide.with(mContext).load(mList[position].localPath)
                    .error(R.drawable.image_damage)
                    .into(holder.imageView)
            } else {
                Glide.with(mContext).load(mList[position].localPath)
                    .fitCenter()
                    .into(holder.imageView)
            }
        }

        // adapterPosition is read at click time, so the listener receives the item's current
        // position even if rows have shifted since binding.
        holder.imageView.setOnSafeClickListener {
            if (mOnItemClickListener != null) {
                mOnItemClickListener!!.onItemClick(it, holder.adapterPosition)
            }
        }

        // The adapter itself removes nothing on delete. The registered listener decides what
        // happens to the item.
        holder.btnDel.setOnSafeClickListener {
            if (mOnItemDelClickListener != null) {
                mOnItemDelClickListener!!.onItemDelete(it, holder.adapterPosition)
            }
        }
    }

    override fun getItemCount(): Int = mList.size

    /**
     * No notify call is made, so rows already on screen keep their old watermark state until they
     * are rebound.
     */
    fun updateWaterMarkBean(waterMarkBean: WaterMarkBean){
        this.waterMarkBean = waterMarkBean
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        mOnItemClickListener = listener
    }

    fun setOnItemDelClickListener(mOnItemDelClickListener: OnItemDelClickListener) {
        this.mOnItemDelClickListener = mOnItemDelClickListener
    }
}
