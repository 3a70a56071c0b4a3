/*
 * Renders a list of button group items in one of three layouts chosen by the stored style string:
 * a single more-actions icon that opens a popup menu, a row of joined segment buttons in a
 * FlexboxLayout, or separate tags in a TagFlowLayout. refresh copies the list into items, removes
 * the old children and builds the layout for the current style, so setStyle must come before
 * refresh to take effect. Every tap on a button, tag or menu entry goes to
 * onButtonGroupItemClickListener with the item and its index. The isEnabled flag is applied
 * inverted, so a flagged item gets a disabled view in a muted colour.
 */
package com.ixrenix.apaas.widget.view.buttongroup

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.view.menu.MenuPopupHelper
import androidx.appcompat.widget.PopupMenu
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout
import com.google.android.flexbox.JustifyContent
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.ThemeColor
import com.ixrenix.apaas.base.component.ThemeColor.Companion.xtPlaceholderTextColor
import com.ixrenix.apaas.base.component.ViewObservable
import com.ixrenix.apaas.base.component.util.ColorUtil
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.photolib.util.setOnSafeClickListener
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.manager.IconDataManager
import com.ixrenix.apaas.widget.view.layout.NotRebuildViewProtocol
import com.ixrenix.apaas.widget.view.memberpicker.tag.FlowLayout
import com.ixrenix.apaas.widget.view.memberpicker.tag.TagAdapter
import com.ixrenix.apaas.widget.view.memberpicker.tag.TagFlowLayout

/**
 * <pre>
 *     desc   : 按钮组视图，支持下拉、组合、异形三种样式
 * </pre>
 *
 */
class FormButtonGroupView(context: Context) : LinearLayout(context),
        FormViewBehavior<Any>, NotRebuildViewProtocol {
    /**
     * Notified each time the old children are cleared so the host can react to a height change;
     * while null, nobody is told.
     */
    private var viewObservable: ViewObservable? = null

    /**
     * Read only when refresh rebuilds, so a setStyle call shows up at the next refresh; an
     * unmatched value builds the group layout.
     */
    private var style = ButtonGroupStyle.GROUP.value
    /**
     * Holds this view's own copy of the last refreshed list; the group click handlers, the tag
     * adapter and the popup read it when they run, not when they were built.
     */
    private var items = mutableListOf<ButtonGroupItemValue>()
    val mContext:Context = context

    override fun refresh(data: FormViewData<Any>) {
        // A null value returns early and keeps the previous buttons on screen; any other list
        // rebuilds the whole group from scratch.
        val buttonGroupItems = data.value as List<ButtonGroupItemValue>?
        if (buttonGroupItems != null) {
            this.addButtonGroupItemViews(buttonGroupItems)
        }
    }

    override fun getView(): View {
        return this
    }

    /**
     * Clears first and then copies, so items never carries entries from an earlier refresh; an
     * empty list gives an empty layout, or in dropdown style a lone icon that opens an empty menu.
     */
    private fun addButtonGroupItemViews(buttonGroupItemValue: List<ButtonGroupItemValue>): ViewGroup {
        //清除所有
        cleanAllButtonGroupItemViews()

        for (itemValue in buttonGroupItemValue) {
            items.add(itemValue)
        }

        // For example "separate" builds tags and "dropdown" builds the icon, while an unmatched
        // value such as "grid" ends in createGroupStyleView.
        val buttonGroupStyle = ButtonGroupStyle.match(style)
        when (buttonGroupStyle) {
            ButtonGroupStyle.DROPDOWN -> {
                createDropdownStyleView()
            }
            ButtonGroupStyle.SEPARATE -> {
                createSeparateStyleView()
            }
            else -> {
                createGroupStyleView()
            }
        }

        // Layout params and the 20dp horizontal, 4dp vertical padding are reapplied on every
        // refresh, replacing any params set on this view earlier.
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        setPadding(DisplayUtil.dp2px(20f), DisplayUtil.dp2px(4f), DisplayUtil.dp2px(20f), DisplayUtil.dp2px(4f))
        requestLayout()
        return this
    }

    private fun cleanAllButtonGroupItemViews() {
        this.removeAllViews()
        this.items.clear()
        viewObservable?.onViewHeightChange()
    }

    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
    //0.下拉样式
    private fun createDropdownStyleView() {
        // Dropdown style has one 24dp icon as its only child; the menu is built from items on each
        // tap, so it shows the latest refresh.
        val imageView = ImageView(mContext)
        imageView.layoutParams =
                LinearLayout.LayoutParams(DisplayUtil.dp2px(24f), DisplayUtil.dp2px(24f))
        imageView.scaleType = ImageView.ScaleType.FIT_START
        val bitmap = IconDataManager.getIcon(mContext,"moreaction-f",Color.BLACK,24)
        imageView.setImageBitmap(bitmap)
        imageView.setOnSafeClickListener {
            initPopupMenuView(items)
        }
        addItemView(imageView)
    }

    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
    //1.组合样式
    private fun createGroupStyleView() {
        // Group style lays the buttons out in one row that never wraps, so buttons that do not fit
        // stay on that line instead of moving to a second one.
        val flexLayout = FlexboxLayout(mContext)
        flexLayout.apply {
            // JustifyContent：当一行的主轴（默认是水平轴）排列方式，  flex-start（默认值）：左对齐  flex-end：右对齐  center： 居中  space-between：两端对齐，项目之间的间隔都相等  space-around：每个项目两侧的间隔相等。所以，项目之间的间隔比项目与边框的间隔大一倍
            justifyContent = JustifyContent.FLEX_START //FLEX_START FLEX_END CENTER SPACE_BETWEEN SPACE_AROUND SPACE_EVENLY  LEFT RIGHT
            //FlexWrap：  nowrap（默认）：不换行。 wrap：换行，第一行在上方。 wrap-reverse：换行，第一行在下方。
            flexWrap = FlexWrap.NOWRAP
            //FlexDirection：row（默认值）：主轴为水平方向，起点在左端。 row-reverse：主轴为水平方向，起点在右端。 column：主轴为垂直方向，起点在上沿。 column-reverse：主轴为垂直方向，起点在下沿
            flexDirection = FlexDirection.ROW
            //AlignItems： 定义项目在交叉轴上的对齐方式  stretch（默认值）：如果项目未设置高度或设为auto，将占满整个容器的高度。  flex-start：交叉轴的起点对齐。  flex-end：交叉轴的终点对齐  center：交叉轴的中点对齐。  baseline: 项目的第一行文字的基线对齐。
            alignItems = AlignItems.CENTER
        }

        // One params instance, full width and wrap-content height, is passed for every item layout
        // added below.
        val lp = FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.MATCH_PARENT, FlexboxLayout.LayoutParams.WRAP_CONTENT)
        //创建Item
        val itemCount = items.size
        for (i in 0 until itemCount) {
            val itemLayout = LayoutInflater.from(mContext).inflate(R.layout.layout_buttongroup_group_item, flexLayout, false) as LinearLayout

            // Flagged items get the placeholder theme colour and the others black; the same bitmap
            // feeds both the text and the icon-only branch.
            val bitmap = if(items[i].isEnabled)IconDataManager.getIcon(mContext,items[i].icon,context.xtPlaceholderTextColor(),16)else IconDataManager.getIcon(mContext,items[i].icon,Color.BLACK,16)

            // Items with text become a TextView with the icon drawn left of the label; items
            // without text become an icon-only ImageView.
            if (items[i].text.isNotEmpty()) {
                val textView = TextView(mContext)
                textView.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
                // This padding is in raw pixels, unlike the dp minimum sizes set below.
                textView.setPadding(4, 2, 4, 2)

                val image = BitmapDrawable(resources, bitmap)
                // Compound drawables are drawn only with explicit bounds, so the bitmap's own size
                // is used unscaled.
                image.setBounds(0, 0, image.intrinsicWidth, image.intrinsicHeight)
                textView.setCompoundDrawables(image, null, null, null)

                textView.text = translate(items[i].text)
                textView.textSize = 13f
                textView.minWidth = DisplayUtil.dp2px(40f)
                textView.minHeight = DisplayUtil.dp2px(32f)
                val textColor = if(items[i].isEnabled) {
                    context.xtPlaceholderTextColor()
                }else{
                    Color.BLACK
                }
                textView.setTextColor(textColor)
                textView.textAlignment = TextView.TEXT_ALIGNMENT_CENTER
                textView.gravity = Gravity.CENTER
                // The flag is applied inverted: isEnabled true gives a disabled view, false an
                // enabled one.
                textView.isEnabled = !items[i].isEnabled

                updateViewBackground(textView,i)

                textView.setOnSafeClickListener {
                    // Only the index i is captured; items[i] is looked up at tap time from the
                    // current list.
                    onButtonGroupItemClickListener?.onButtonGroupItem(items[i], i)
                }
                itemLayout.addView(textView)
            }else {
                val iconView = ImageView(mContext)
                iconView.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
                iconView.scaleType = ImageView.ScaleType.CENTER
                iconView.minimumWidth = DisplayUtil.dp2px(40f)
                iconView.minimumHeight = DisplayUtil.dp2px(32f)
                iconView.setImageBitmap(bitmap)
                iconView.isEnabled = !items[i].isEnabled

                updateViewBackground(iconView,i)

                iconView.setOnSafeClickListener {
                    onButtonGroupItemClickListener?.onButtonGroupItem(items[i], i)
                }
                itemLayout.addView(iconView)
            }

            itemLayout.gravity = Gravity.CENTER
            flexLayout.addView(itemLayout, lp)
        }

        addItemView(flexLayout)
    }

    /**
     * Picks the segment shape by position: with three items index 0 gets the left shape, 1 the
     * middle and 2 the right; a lone item gets the single shape because the i == 0 check runs
     * before the last-index check.
     */
    private fun updateViewBackground(view: View,i:Int){
        if (i == 0){
            if (items.size == 1){
                view.setBackgroundResource(R.drawable.bg_group_single_item)
            }else{
                view.setBackgroundResource(R.drawable.bg_group_item_left)
            }
        }else if(i == items.size -1){
            view.setBackgroundResource(R.drawable.bg_group_item_right)
        }else{
            view.setBackgroundResource(R.drawable.bg_button_group_item)
        }
    }

    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
    //2.异形样式
    private fun createSeparateStyleView() {

        // Separate style hands items to a TagFlowLayout adapter, which builds one inflated item
        // layout for each entry.
        val tagFlowLayout = TagFlowLayout(mContext)
        tagFlowLayout.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        tagFlowLayout.adapter = object : TagAdapter<Any>(items) {
            override fun getView(parent: FlowLayout?, position: Int, t: Any?): View {
                val itemLayout = LayoutInflater.from(mContext).inflate(R.layout.layout_buttongroup_separate_item, tagFlowLayout, false) as LinearLayout
                // The adapter is typed Any, so each entry is cast back to the item type it came
                // from.
                val itemValue = t as ButtonGroupItemValue

                val bitmap = if(itemValue.isEnabled)IconDataManager.getIcon(mContext,itemValue.icon,context.xtPlaceholderTextColor(),16) else IconDataManager.getIcon(mContext,itemValue.icon,Color.BLACK,16)

                if (itemValue.text.isNotEmpty()) {
                    val textView = TextView(mContext)
                    textView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)

                    val image = BitmapDrawable(resources, bitmap)
                    image.setBounds(0, 0, image.intrinsicWidth, image.intrinsicHeight)
                    textView.setCompoundDrawables(image, null, null, null)

                    textView.text = translate(itemValue.text)
                    textView.textSize = 13f
                    val textColor = if(itemValue.isEnabled) context.xtPlaceholderTextColor() else Color.BLACK
                    textView.setTextColor(textColor)
                    textView.textAlignment = TextView.TEXT_ALIGNMENT_CENTER
                    textView.gravity = Gravity.CENTER
                    textView.isEnabled = !itemValue.isEnabled

                    textView.setOnSafeClickListener {
                        // The qualified this reaches the outer view's listener rather than
                        // anything on the adapter.
                        this@FormButtonGroupView.onButtonGroupItemClickListener?.onButtonGroupItem(itemValue, position)
                    }

                    itemLayout.addView(textView)
                } else {
                    val iconView = ImageView(mContext)
                    iconView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
                    iconView.scaleType = ImageView.ScaleType.CENTER
                    iconView.setImageBitmap(bitmap)
                    iconView.isEnabled = !itemValue.isEnabled

                    iconView.setOnSafeClickListener {
                        this@FormButtonGroupView.onButtonGroupItemClickListener?.onButtonGroupItem(itemValue, position)
                    }

                    itemLayout.addView(iconView)
                }
                itemLayout.gravity = Gravity.CENTER
                // In this style, items marked isEnabled also get a grey background. Their views
                // are disabled, as in the group style.
                if (itemValue.isEnabled) {
                    itemLayout.setBackgroundColor(ColorUtil.parseColor("#e6e6e6"))
                }
                return itemLayout
            }
        }

        addItemView(tagFlowLayout)
    }

    private fun addItemView(view: View) {
        this.addView(view)
    }

    /**
     * Builds a fresh PopupMenu anchored to this view on every call, so nothing from an earlier tap
     * carries over.
     */
    private fun initPopupMenuView(values: MutableList<ButtonGroupItemValue>) {

        val popup = PopupMenu(mContext, this)
        popup.menu.clear()
        val itemCount = values.size
        for (i in 0 until  itemCount) {
            // Group, id and order are all the index, so getItem(i) finds the entry just added and
            // the click handler maps itemId straight back to the list; the third entry gets id 2
            // and reports values[2].
            popup.menu.add(i, i, i, translate(values[i].text))
            popup.menu.getItem(i).isEnabled = !values[i].isEnabled
            // Uses the same inverted flag as the buttons; flagged entries also get a light grey
            // icon instead of black.
            val iconColor = if(values[i].isEnabled) {
                ThemeColor.flatLightGray()
            } else {
                Color.BLACK
            }
            popup.menu.getItem(i).icon = BitmapDrawable(resources, IconDataManager.getIcon(context,values[i].icon,iconColor,15))
        }

        //通过反射获取值
        try {
            // PopupMenu hides item icons by default, so its private mPopup helper is reached by
            // reflection to force them on; if the field is missing or has another type, the error
            // is printed and the menu still opens without forced icons.
            val field = popup.javaClass.getDeclaredField("mPopup")
            field.isAccessible = true
            val mHelper = field.get(popup)
            (mHelper as MenuPopupHelper).setForceShowIcon(true) //icon是否显示
        } catch (e: Exception) {
            e.printStackTrace()
        }

        popup.setOnMenuItemClickListener { menuItem->
            val position = menuItem.itemId
            val itemValue = values[position]
            this@FormButtonGroupView.onButtonGroupItemClickListener?.onButtonGroupItem(itemValue, position)
            // Returning false reports the click as not consumed by this listener.
            false
        }

        popup.show()
    }

    /**
     * Only stores the value; nothing is rebuilt until the next refresh.
     */
    fun setStyle(style: String) {
        this.style = style
    }

    fun setViewObservable(viewObservable: ViewObservable) {
        this.viewObservable = viewObservable
    }

    /**
     * 监听器管理
     */
    //按钮组item点击事件监听器
    interface OnButtonGroupItemClickListener {
        /**
         * position is the loop index in group style, the menu item id in dropdown style and the
         * adapter position in separate style.
         */
        fun onButtonGroupItem(buttonGroupItemValue: ButtonGroupItemValue, position: Int)
    }

    /**
     * Read at tap time, so a listener set after refresh still receives clicks; while null, taps
     * are dropped.
     */
    internal var onButtonGroupItemClickListener: OnButtonGroupItemClickListener? = null
    fun setButtonGroupItemClickListener(onButtonGroupItemClickListener: OnButtonGroupItemClickListener) {
        this.onButtonGroupItemClickListener = onButtonGroupItemClickListener
    }
}
