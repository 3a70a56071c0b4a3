/*
 * Shows a sign-style timeline entry: time, address, remark, status and the first image from a JSON
 * list. init inflates the layout and binds its five views. refresh fills them only when the bean
 * is a TimeLineSignBean; any other bean leaves the views unchanged. The image is loaded through
 * ImageMerchant with memory and disk caching both turned off.
 */
package com.ixrenix.quarora.timeline.view

import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.gson.JsonParser
import com.ixrenix.apaas.servicese.storageservice.ImageURI
import com.ixrenix.apaas.widget.service.ImageMerchant
import com.ixrenix.quarora.timeline.bean.TimeLineBaseBean
import com.ixrenix.quarora.timeline.bean.TimeLineSignBean
import com.ixrenix.quarora.widget_master.R

class TimeLineSubAtt : TimeLineItemView.TimeLineItemSubView {
    lateinit var tvTime: TextView
    lateinit var tvAddr: TextView
    lateinit var tvRemark: TextView
    lateinit var img: ImageView
    lateinit var status: TextView
    /**
     * Binds the lateinit fields, so this must run before refresh, which would otherwise throw on
     * first access.
     */
    override fun init(parent: ViewGroup): View {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_item_timeline_att, parent, false)
        tvTime = view.findViewById(R.id.tv_time)
        tvAddr = view.findViewById(R.id.tv_lbs)
        tvRemark = view.findViewById(R.id.tv_remark)
        img = view.findViewById(R.id.img_att)
        status = view.findViewById(R.id.tv_status)
        return view
    }

    override fun refresh(data: TimeLineBaseBean) {
        if (data is TimeLineSignBean) {
            tvTime.text = data.time
            tvAddr.text = "定位:" + data.address
            tvRemark.text = "备注:" + data.mark
            status.text = data.status
            // INVISIBLE rather than GONE keeps the status slot's space, so the row does not shift.
            // TextUtils.isEmpty also treats null as empty.
            status.visibility = if (TextUtils.isEmpty(data.status)) View.INVISIBLE else View.VISIBLE
            try {
                var uri = ImageURI("", "", "")

                // data.image is read as a JSON array of objects carrying "source" and "datetime"
                // strings, and only element 0 is used. Malformed JSON, a non-array value or a
                // missing key throws and lands in the catch below.
                val jsonArray = JsonParser.parseString(data.image).asJsonArray
                if (jsonArray.size() > 0) {
                    val datetime =
                        jsonArray.get(0).asJsonObject.get("datetime").asString
                    val source = jsonArray.get(0).asJsonObject.get("source").asString
                    uri = ImageURI.from(source, datetime)
                } else {
                    // With an empty array the image is hidden and the method returns before any
                    // load starts.
                    img.visibility = View.INVISIBLE
                    return
                }
                // Both caches are skipped, so every refresh fetches the image again from its
                // source.
                val options = RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                img.visibility = View.VISIBLE
                var imgHolder: Drawable? = null
                imgHolder = img.context.getDrawable(R.drawable.icon_image)
                ImageMerchant.setImageIntoView(
                    uri,
                    img,
                    options,
                    imgHolder
                )
            } catch (e: Exception) {
                // A failure here hides only the image. The text fields set above keep their
                // values.
                img.visibility = View.INVISIBLE
                e.printStackTrace()
            }

        }
    }
}
