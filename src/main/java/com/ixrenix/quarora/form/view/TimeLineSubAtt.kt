/*
 * Sub-view for a TimeLineSignBean: it sets time, address, remark and status text, then loads an
 * image described by the bean's image field. init inflates the layout and binds the five views, so
 * it must run before refresh. Beans of any other type leave the views unchanged.
 */
package com.ixrenix.quarora.form.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.gson.JsonParser
import com.ixrenix.apaas.engine.network.imagermerchant.ImageMerchant
import com.ixrenix.apaas.engine.network.imagermerchant.ImageURI
import com.ixrenix.smartsfa.R
import com.ixrenix.quarora.timeline.bean.TimeLineBaseBean
import com.ixrenix.quarora.timeline.bean.TimeLineSignBean

class TimeLineSubAtt : TimeLineItemView.TimeLineItemSubView {

    override fun init(parent: ViewGroup): View {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_item_timeline_att, parent, false)
        tvTime = view.findViewById(R.id.tv_time)
        tvAddr = view.findViewById(R.id.tv_lbs)
        tvRemark = view.findViewById(R.id.tv_remark)
        img = view.findViewById(R.id.img_att)
        status = view.findViewById(R.id.tv_status)
        return view
    }

    lateinit var tvTime: TextView
    lateinit var tvAddr: TextView
    lateinit var tvRemark: TextView
    lateinit var img: ImageView
    lateinit var status: TextView

    override fun refresh(data: TimeLineBaseBean) {
        if (data is TimeLineSignBean) {
            tvTime.text = data.time
            tvAddr.text = "定位:${data.address}"
            tvRemark.text = "备注:${data.mark}"
            status.text = data.status
            try {
                val imgData =data.image
                var uri= ImageURI("","","")
                // The image field is parsed as a JSON array. Only the first object's datetime and
                // source are read, and they go in as the third and second ImageURI arguments. An
                // empty array keeps the blank ImageURI built above.
                val jsonArray = JsonParser.parseString(imgData).asJsonArray
                if (jsonArray.size() > 0) {
                   val time= jsonArray.get(0).asJsonObject.get("datetime").asString
                    val mark= jsonArray.get(0).asJsonObject.get("source").asString
                    uri= ImageURI("", mark, time)
                }
                // Caching is turned off in memory and on disk, so every refresh loads the image
                // again.
                val options = RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                ImageMerchant.setImageIntoView(uri, img, options,img.context.getDrawable(com.ixrenix.apaas.vm.R.drawable.icon_image))
            } catch (e: Exception) {
                e.printStackTrace()
                Glide.with(img).clear(img)
                img.setImageDrawable(img.context.getDrawable(com.ixrenix.apaas.vm.R.drawable.icon_image))
            }
        }
    }


}
