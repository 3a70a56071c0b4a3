/*
 * Binds a list of PageNavigationModel entries into rows, each showing an icon, a colored tile, a
 * translated title and a hidden translated subtitle. onBindViewHolder splits the model's icon
 * string through parseIconStr into an icon name and a color key. It then picks the icon and tile
 * by one of two strategies, chosen by newNavTag. Each row view carries its model as its tag, and a
 * tap hands that model to the ItemClickListener registered through setItemClickListener.
 */
package com.ixrenix.quarora.apaas.ui.activity

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixrenix.apaas.base.component.util.ColorUtil
import com.ixrenix.apaas.engine.persistence.pagenavigation.PageNavigationModel
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.manager.IconDataManager
import com.ixrenix.smartsfa.R
import com.ixrenix.quarora.util.ColorParserUtils

/**
 * mDatas is kept by reference and read at bind time, so a caller that changes the same list and
 * then notifies the adapter sees its changes.
 */
class ModuleListAdapter(private val mContext: Context, var newNavTag: Boolean,
                        var mDatas: List<PageNavigationModel>?) : RecyclerView.Adapter<ModuleListViewHolder>() {
    /**
     * Stays null until setItemClickListener is called, and while it is null taps do nothing.
     */
    private var itemClickListener: ItemClickListener? = null

    fun setItemClickListener(itemClickListener: ItemClickListener?) {
        this.itemClickListener = itemClickListener
    }

    /**
     * name,color
     */
    private fun parseIconStr(icon: String, position: Int): List<String> {
        var name = ""
        var key = 0
        val strArr = icon.split(",").toTypedArray()
        if (strArr.size == 1 || strArr.isEmpty()) {
            name = icon.replace(",".toRegex(), "")
            // The key stays 0 when mDatas is null or empty.
            if (mDatas != null && !mDatas!!.isEmpty()) {
                key = position % 7
            }
        } else {
            name = strArr[0]
            key = ColorUtil.parseColor(strArr[1])
        }
        return listOf(name, key.toString())

    }

    /**
     * Inflates with attachToRoot false, because the RecyclerView attaches the row view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ModuleListViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_liststyle_application_expense, parent, false)
        return ModuleListViewHolder(view)
    }

    override fun onBindViewHolder(holderModuleList: ModuleListViewHolder, position: Int) {
        // On a null or empty list nothing is bound and the row keeps its inflated state.
        if (!mDatas.isNullOrEmpty()) {
            val pageNavigationModel = mDatas!![position]
            // The model is stored as the row's tag so the click listener reads the model bound at
            // tap time rather than a captured position.
            holderModuleList.itemView.tag = pageNavigationModel
            val icon = pageNavigationModel.icon
            val iconName = icon ?: ""
            val title = pageNavigationModel.title
            val name = title.translate()
            val description = pageNavigationModel.description
            // A null description becomes an empty subtitle instead of being translated.
            val subTitle = if (description == null) "" else description.translate()
            // Passing position + 1 makes the fallback key run 1, 2, ..., 6, 0 down the rows; the
            // seventh row (position 6) gets 7 % 7 = 0.
            val iconList = parseIconStr(iconName, position + 1)
            // In this branch the icon library is tried first at size 30, then a drawable named
            // list_<name>, then tile_ic_default.
            if (newNavTag) {
                val iconId = mContext.resources.getIdentifier("list_" + iconList[0], "drawable", mContext.packageName) //资源id
                var curBitmap = IconDataManager.getIcon(mContext, iconList[0], Color.WHITE, 30)
                // Auto-matching by the translated title happens only when the icon string had no
                // name. A named icon that the library cannot find falls through to the drawable
                // lookups instead.
                if (curBitmap == null && TextUtils.isEmpty(iconList[0])) {
                    curBitmap = IconDataManager.autoMatchIcon(mContext, name, Color.WHITE, 30)
                }
                if (curBitmap != null) {
                    holderModuleList.titleView.setImageBitmap(curBitmap) //用图标库比对出最终要展示的bitMap
                } else if (iconId != 0) {
                    holderModuleList.titleView.setImageResource(iconId) //使用与系统相同的图标资源
                } else {
                    holderModuleList.titleView.setImageResource(R.drawable.tile_ic_default) //使用默认的图标资源
                }
                // The tile background is a 5dp rounded rectangle. Its fill comes from parsing the
                // whole raw icon string with the argument "#FF", not from the key returned by
                // parseIconStr.
                val colorListColor = GradientDrawable()
                colorListColor.cornerRadius = DisplayUtil.dp2px(5F).toFloat()
                colorListColor.shape = GradientDrawable.RECTANGLE;
                colorListColor.setColor(ColorParserUtils.parseColorAlpha(iconName, "#FF"));
                holderModuleList.iconColor.background = colorListColor
            } else {
                // For a plain name this is the position key 0 to 6; for a "name,color" string it
                // is the parsed color.
                val color =  SafeParser.safeToInt(iconList[1])
                val iconId = mContext.resources.getIdentifier("list_" + iconList[0], "drawable", mContext.packageName)//资源id
                if (iconId != 0) {
                    holderModuleList.titleView.setImageResource(iconId) //使用与系统相同的图标资源
                } else {
                    var curBitmap = IconDataManager.getIcon(mContext, iconList[0], Color.WHITE, 18)
                    if (curBitmap == null && TextUtils.isEmpty(iconList[0])) {
                        curBitmap = IconDataManager.autoMatchIcon(mContext, name, Color.WHITE, 18)
                    }
                    if (curBitmap == null) {
                        holderModuleList.titleView.setImageResource(R.drawable.list_ic_default) //这里根据项目定制默认表单填写图标
                    } else {
                        holderModuleList.titleView.setImageBitmap(curBitmap) //这里使用表单图标
                    }
                }
                // Example: key 3 looks for the drawable list_icon_color3.
                val iconColor = "list_icon_color$color"//最终所期望的资源名称
                //使用getIdentifier得到资源id
                val resId = mContext.resources.getIdentifier(iconColor, "drawable", mContext.packageName)
                // When no drawable has that name, list_icon_color7 is shown and tinted with color.
                // The other branch clears the filter so a tint left by a recycled row does not
                // carry over.
                if (resId == 0) {
                    holderModuleList.iconColor.setImageResource(R.drawable.list_icon_color7)
                    holderModuleList.iconColor.setColorFilter(color)
                } else {
                    holderModuleList.iconColor.clearColorFilter()
                    holderModuleList.iconColor.setImageResource(resId)
                }
            }
            holderModuleList.mainTitle.text = name
            holderModuleList.subTitle.text = subTitle
            // The subtitle text is still set, but the view is always hidden.
            holderModuleList.subTitle.visibility = View.GONE

            // A new listener is attached on each bind, replacing the one left from the row's
            // previous use.
            holderModuleList.itemView.setOnClickListener(object: OnSafeClickListener(){
                override fun onSafeClick(v: View) {
                    if (null != itemClickListener) {
                        itemClickListener!!.itemClick(v.tag as PageNavigationModel)
                    }
                }
            })

        }

    }

    /**
     * A null list counts as zero rows.
     */
    override fun getItemCount(): Int = mDatas?.size ?: 0

    /**
     * Receives the PageNavigationModel of the tapped row.
     */
    interface ItemClickListener {
        fun itemClick(node: PageNavigationModel)
    }
}
