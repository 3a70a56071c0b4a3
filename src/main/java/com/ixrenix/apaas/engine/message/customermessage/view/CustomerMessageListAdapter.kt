package com.ixrenix.apaas.engine.message.customermessage.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.ixrenix.apaas.base.component.util.ColorUtil
import com.ixrenix.apaas.engine.message.R
import com.ixrenix.apaas.engine.message.customermessage.CustomerMessageViewHolder
import com.ixrenix.apaas.engine.message.customermessage.ItemContainerView
import com.ixrenix.apaas.engine.message.customermessage.model.AbstractCustomerMessageModel
import com.ixrenix.apaas.engine.message.template.MessageTemplateModel
import com.ixrenix.apaas.engine.message.template.MessageTemplateParserException
import com.ixrenix.apaas.engine.message.util.DateValue
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.manager.IconDataManager

/**
 * Each adapter position is one group of conversations, drawn into that holder's item views. An
 * empty model list still yields a single placeholder row.
 */
class CustomerMessageListAdapter(
    private val mContext: Context,
    models: List<List<AbstractCustomerMessageModel>>,
    private val onItemClick: ((position: Int, data: AbstractCustomerMessageModel) -> Unit)?
) : RecyclerView.Adapter<CustomerMessageViewHolder>() {

    private var customerMessageModels: List<List<AbstractCustomerMessageModel>> = models
    private var childContainer: LinearLayout? = null
    private var noDataBtn: TextView? = null
    private var placeholder: String? = null
    /**
     * Maps a conversation title to its palette index, so every conversation with the same title
     * keeps one color for the adapter's lifetime.
     */
    private var groupColor = mutableMapOf<String, String>()
    /**
     * Rotating palette: the head is taken and moved to the tail. Titles get "0" to "6" in order of
     * first appearance, and the eighth title reuses "0".
     */
    private var defaultColor = arrayListOf("0", "1", "2", "3", "4", "5", "6")
    private lateinit var itemHeadView: ConstraintLayout

    override fun getItemViewType(position: Int): Int {
        return 0
    }

    /**
     * childContainer and noDataBtn always refer to the views of the most recently created holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomerMessageViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_customermessage_view_container, parent, false)
        itemHeadView = view as ConstraintLayout
        val holder = CustomerMessageViewHolder(itemHeadView)
        childContainer = itemHeadView.findViewById<View>(R.id.item_message_child) as LinearLayout
        noDataBtn = itemHeadView.findViewById<View>(R.id.item_message_nodata) as TextView
        // The placeholder is read only here, so setPlaceholder takes effect only for holders
        // created after it is called.
        noDataBtn?.text = placeholder
        return holder
    }

    override fun onBindViewHolder(holder: CustomerMessageViewHolder, position: Int) {
        if (customerMessageModels.isNotEmpty()) {
            childContainer?.visibility = View.VISIBLE
            noDataBtn?.visibility = View.GONE
            val customerMessageSize = customerMessageModels[position].size
            for (i in 0 until customerMessageSize) {
                val itemData = customerMessageModels[position][i]
                val itemView = holder.getItemView(i)
                itemView?.let {
                    // The icon string is "name" or "name,color". "bell" gives the name "bell".
                    // "bell,#FF0000" gives "bell", tinted in the branch below. With three or more
                    // parts only the first is used, and the palette is applied.
                    val icons = itemData.icon.split(",").toTypedArray()
                    val iconStr = if (icons.size == 1 || icons.size == 0) {
                        itemData.icon.replace(",", "")
                    } else {
                        icons[0]
                    }
                    //将icon设置到视图上
                    var bitmap: Bitmap? =
                        IconDataManager.getIcon(mContext, iconStr, android.graphics.Color.WHITE, 30)
                    // Icons that cannot be resolved fall back to "loudspeaker".
                    if (bitmap == null) {
                        bitmap = IconDataManager.getIcon(
                            mContext,
                            "loudspeaker",
                            android.graphics.Color.WHITE,
                            30
                        )
                    }
                    itemView.itemIcon?.setImageBitmap(bitmap)
                    // Exactly two parts tint the announce drawable with the second part. An
                    // unparsable color falls back to black.
                    if (icons.size == 2) {
                        itemView.itemIconColor?.visibility = View.GONE
                        itemView.itemIconColor1?.visibility = View.VISIBLE
                        itemView.itemIconColor1?.setImageResource(R.drawable.img_message_announce)
                        itemView.itemIconColor1?.setColorFilter(
                            ColorUtil.parseColor(
                                icons[1],
                                android.graphics.Color.BLACK
                            ), PorterDuff.Mode.SRC_IN
                        )
                    } else {
                        itemView.itemIconColor?.visibility = View.VISIBLE
                        itemView.itemIconColor1?.visibility = View.GONE
                        saveAndSetIcon(itemView, itemData)
                    }
                    itemView.itemTitle?.text = itemData.title
                    val lastMsg = itemData.lastMessage
                    try {
                        val model: MessageTemplateModel
                        // Without a last message most parts of the item are hidden, but the unread
                        // count and the click handler are still set.
                        if (lastMsg == null) {
                            hiddenItemView(itemView)
                        } else {
                            model = MessageTemplateModel(lastMsg.dispalytemplate, lastMsg.jsondata)
                            val date = DateValue(lastMsg.senddatetime)
                            itemView.itemLastMsgTime?.text = date.customText
                            val msg = if (model.data == null) {
                                ""
                            } else {
                                model.data.text
                            }
                            itemView.itemLastMsg?.text = msg ?: ""
                            itemView.itemLastMsg?.visibility = View.VISIBLE
                        }
                        val unReadNum = itemData.unReadCount
                        itemView.itemNotice?.setUnreadV2(unReadNum)
                        itemView.itemChildView?.setOnClickListener(object : OnSafeClickListener() {
                            override fun onSafeClick(v: View) {
                                // The callback gets the index within the group, not the adapter
                                // position.
                                onItemClick?.invoke(i, itemData)
                            }
                        })
                    } catch (e: MessageTemplateParserException) {
                        e.printStackTrace()
                    }
                }
            }
            // Reused holders may hold more item views than this group has entries, so the extras
            // are hidden.
            holder.hideItemViewFromPos(customerMessageSize)
        } else {
            childContainer?.visibility = View.GONE
            noDataBtn?.visibility = View.VISIBLE
        }
    }

    private fun hiddenItemView(itemView: ItemContainerView) {
        itemView.itemIconColor?.visibility = View.GONE
        itemView.itemIconColor1?.visibility = View.GONE
        itemView.itemIcon?.visibility = View.GONE
        itemView.itemTitle?.visibility = View.GONE
        itemView.itemNotice?.visibility = View.GONE
        itemView.itemLastMsgTime?.visibility = View.GONE
        itemView.itemLastMsg?.visibility = View.GONE
    }

    override fun getItemCount(): Int {
        // One extra row carries the no-data placeholder.
        if (customerMessageModels.isEmpty())
            return 1
        return customerMessageModels.size
    }

    fun notifyAllDataSetChanged(models: List<List<AbstractCustomerMessageModel>>) {
        this.customerMessageModels = models
        notifyDataSetChanged()
    }

    /**
     * A title's first appearance takes the palette head. The index becomes a drawable name one
     * higher: "2" maps to list_icon_color3.
     */
    private fun saveAndSetIcon(itemView: ItemContainerView, itemData: AbstractCustomerMessageModel) {
        var color = "0"
        //按照列表icon存在的顺序来
        //相同的列表类型使用同一个颜色
        if (groupColor[itemData.title].isNullOrEmpty()) {
            if (defaultColor.first().isNotEmpty()) {
                color = defaultColor.first()
                groupColor[itemData.title] = color
                defaultColor.remove(defaultColor.first())
                defaultColor.add(color)
            }
        } else {
            groupColor[itemData.title]?.let {
                color = it
            }
        }
        val local = "list_icon_color${SafeParser.safeToInt(color) + 1}"
        // An empty name makes getIdentifier return 0, as does an unknown name. Both fall back to
        // list_icon_color1.
        val drawable = mContext.resources.getIdentifier(
            if (itemView.itemIconColor === null) "" else local, "drawable",
            mContext.packageName
        )
        val finalId = if (drawable == 0) {
            R.drawable.list_icon_color1
        } else {
            drawable
        }
        itemView.itemIconColor?.setImageResource(finalId)
    }

    fun setPlaceholder(text: String) {
        this.placeholder = text
    }
}
