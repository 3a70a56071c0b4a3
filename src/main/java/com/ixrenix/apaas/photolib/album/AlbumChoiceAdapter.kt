/*
 * Shows the photos of one album in a list or grid, taking its rows from the album's bitList and
 * reusing row views through the inner ViewHolder. Each row loads a thumbnail from the item's file
 * path with Glide, shows a duration label unless the duration is -1, and darkens selected items
 * with a translucent black filter. In multiple-choice mode a checkbox area toggles selection, and
 * tapping the row opens ImageViewPagerActivity read-only for that single photo. In single-choice
 * mode tapping the row selects it. An optional OnCheckBoxSelectedListener can veto each change
 * before it is applied, and the item's isSelect flag holds selection across rebinding.
 */
package com.ixrenix.apaas.photolib.album

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.ixrenix.apaas.photolib.core.ImageUri
import com.ixrenix.apaas.photolib.core.ImageUriParams
import com.ixrenix.apaas.photolib.display.ImageViewPagerActivity
import com.ixrenix.apaas.utils.TimeUtil
import com.ixrenix.apaas.widget.R

import java.io.File
import java.io.Serializable
import java.util.ArrayList

/**
 * 照片选择Adapter
 */
class AlbumChoiceAdapter(private val context: Context, private val album: AlbumIndexItem, private var isMultipleChoice: Boolean): BaseAdapter() {
    private var onCheckBoxSelectedListener: OnCheckBoxSelectedListener? = null

    override fun getCount(): Int {
        return album.bitList.size
    }

    override fun getItem(position: Int): AlbumPhotoItem {
        // The cast assumes every entry of bitList is an AlbumPhotoItem, and any other element type
        // throws ClassCastException.
        return album.bitList.get(position) as AlbumPhotoItem
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun notifyDataSetChanged() {
        super.notifyDataSetChanged()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view = convertView
        var holder: ViewHolder
        // A recycled view brings its holder in its tag, so init and the findViewById lookups run
        // once per inflated view, not once per bind.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_album_choice, null)
            holder = this.ViewHolder()
            holder.init(view!!)
            view.tag = holder
        } else {
            holder = view.tag as ViewHolder
        }
        var item = getItem(position)
        holder.setValue(view, item, position)
        return view
    }

    inner class ViewHolder {
        lateinit var photoView: ImageView
        lateinit var cbSelected: CheckBox
        lateinit var cbLayout: LinearLayout
        lateinit var tvDuration: TextView

        fun init(view: View) {
            photoView = view.findViewById(R.id.item_albumselected_photo)
            cbSelected = view.findViewById(R.id.item_albumselected_cb)
            cbLayout = view.findViewById(R.id.item_albumselected_cblayout)
            tvDuration = view.findViewById(R.id.item_video_duration)
        }

        /**
         * Views are recycled, so every branch sets visibility and click listeners again, and a row
         * keeps nothing from the item it showed before. The listeners capture this call's
         * photoItem and position.
         */
        fun setValue(view: View, photoItem: AlbumPhotoItem, position: Int) {
            // Only -1 hides the label; any other value, zero included, is formatted and shown.
            if (photoItem.duration != -1L) {
                tvDuration.visibility = View.VISIBLE
                tvDuration.text = TimeUtil.convertTimeToFormat(photoItem.duration)
            } else {
                tvDuration.visibility = View.GONE
            }

            photoView.scaleType = ImageView.ScaleType.CENTER_CROP
            Glide.with(context.applicationContext)
                .load(File(photoItem.path))
                .into(photoView)

            updateImageViewShadowLayer(photoView, photoItem.isSelect, false)

            if (isMultipleChoice) {
                cbSelected.visibility = View.VISIBLE
                cbLayout.visibility = View.VISIBLE
                cbSelected.isChecked = photoItem.isSelect
                // The box ignores its own taps, so every toggle goes through cbLayout's listener
                // and its validation.
                cbSelected.isClickable = false
                cbLayout.setOnClickListener {
                    // The new state is the opposite of what the box shows, so tapping a checked
                    // box gives false.
                    var select = !cbSelected.isChecked
                    if (onCheckBoxSelectedListener != null) {
                        // If validate returns false, the box, flag and filter stay unchanged.
                        // onSelected runs before isSelect is updated, so the listener still sees
                        // the old flag on the item.
                        if (onCheckBoxSelectedListener!!.validate(photoItem, select)) {
                            onCheckBoxSelectedListener!!.onSelected(position, select)
                            cbSelected.isChecked = select
                            photoItem.isSelect = select
                            updateImageViewShadowLayer(photoView, select, true)
                        }
                    } else {
                        cbSelected.isChecked = select
                        photoItem.isSelect = select
                        updateImageViewShadowLayer(photoView, select, false)
                    }
                }

                view.setOnClickListener {
                    val list: MutableList<ImageUri> = ArrayList<ImageUri>()
                    val imageUri = ImageUri()
                    imageUri.fileName = photoItem.name
                    imageUri.albumlocalPath = photoItem.path
                    // This is the time of the tap in milliseconds as a string, not the file's own
                    // time.
                    imageUri.createtime = (System.currentTimeMillis()).toString() + ""
                    list.add(imageUri)
                    val intent = Intent()
                    intent.setClass(context, ImageViewPagerActivity::class.java)
                    // Only one photo is passed, so index 0 always refers to it.
                    intent.putExtra("defaultPosition", 0)
                    intent.putExtra("ReadOnly", true)
                    intent.putExtra("ImageUriParams", ImageUriParams(list) as Serializable)
                    context.startActivity(intent)
                }
            } else {
                cbSelected.visibility = View.GONE
                cbLayout.visibility = View.GONE
                // Here a tap can only select, never deselect, and it does nothing if no listener
                // is set. Unlike the multiple-choice path, isSelect is set before onSelected is
                // called.
                view.setOnClickListener {
                    if (onCheckBoxSelectedListener != null) {
                        if (onCheckBoxSelectedListener!!.validate(photoItem, true)) {
                            photoItem.isSelect = true
                            onCheckBoxSelectedListener!!.onSelected(position, true)
                        }
                    }
                }
            }
        }
    }

    fun setOnCheckBoxSelectedListener(listener: OnCheckBoxSelectedListener?) {
        onCheckBoxSelectedListener = listener
    }

    /**
     * Whether isValidate is true or false, a checked image ends with the same translucent black
     * filter; the flag only adds a clear before it.
     */
    private fun updateImageViewShadowLayer(imageView: ImageView, isChecked: Boolean, isValidate: Boolean) {
        if (isChecked) {
            if (isValidate) {
                imageView.setColorFilter(0)
            }
            imageView.setColorFilter(Color.parseColor("#66000000"))
        } else {
            imageView.setColorFilter(0)
        }
    }

    /**
     * validate is asked first and can reject the change; onSelected then reports an accepted
     * change together with the row position.
     */
    interface OnCheckBoxSelectedListener {
        fun onSelected(position: Int, isCheck: Boolean)
        fun validate(photoItem: AlbumPhotoItem, isCheck: Boolean): Boolean
    }
}
