/*
 * Holds one list row and looks up its two image views and two text views by id once, when the
 * holder is created. ModuleListAdapter can then set them on every bind without searching the view
 * tree again.
 */
package com.ixrenix.quarora.apaas.ui.activity

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixrenix.smartsfa.R

class ModuleListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var titleView: ImageView
    var mainTitle: TextView
    var subTitle: TextView
    var iconColor: ImageView

    init {
        titleView = itemView.findViewById(R.id.app_title_img)
        mainTitle = itemView.findViewById(R.id.tv_app_title)
        subTitle = itemView.findViewById(R.id.tv_app_sub_title)
        iconColor = itemView.findViewById(R.id.list_icon_color)
    }


}
