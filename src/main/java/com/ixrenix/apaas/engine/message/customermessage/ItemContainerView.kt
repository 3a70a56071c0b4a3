/*
 * Wraps one inflated item_customermessage_view layout and resolves its icon views, title, unread
 * badge, last message time, last message text and inner container once, at construction. A holder
 * can then fill an entry without repeated lookups.
 */
package com.ixrenix.apaas.engine.message.customermessage

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.ixrenix.apaas.engine.message.R
import com.ixrenix.apaas.engine.message.ui.UnreadView
import com.ixrenix.apaas.widget.view.photo.RoundImageView

class ItemContainerView(childView:View){
    var itemIconColor : RoundImageView? = null
    var itemIconColor1 : ImageView? = null
    var itemIcon : ImageView? = null
    var itemTitle : TextView? = null
    var itemNotice : UnreadView? = null
    var itemLastMsgTime : TextView? = null
    var itemLastMsg : TextView? = null
    var itemChildView : ConstraintLayout? = null
    var itemView:View? = null
    init {
        itemView = childView
        // Each lookup uses a non-null cast, so a layout lacking one of these ids, or holding
        // another view type under it, throws here instead of leaving the field null.
        itemIconColor = childView.findViewById<View>(R.id.item_message_icon_color) as RoundImageView
        itemIconColor1 = childView.findViewById<View>(R.id.item_message_icon_color1) as ImageView
        itemIcon = childView.findViewById<View>(R.id.item_message_icon) as ImageView
        itemTitle = childView.findViewById<View>(R.id.item_message_title) as TextView
        itemNotice = childView.findViewById<View>(R.id.item_message_notice) as UnreadView
        itemLastMsgTime = childView.findViewById<View>(R.id.item_message_lastmsgtime) as TextView
        itemLastMsg = childView.findViewById<View>(R.id.item_message_lastmsg) as TextView
        itemChildView = childView.findViewById<View>(R.id.item_message_child_view) as ConstraintLayout
    }
}
