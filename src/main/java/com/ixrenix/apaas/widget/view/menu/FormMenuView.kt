/*
 * Shows a row of menu entries built from a list of MenuItemValue, either as one tappable TextView
 * per entry or as a single more button that opens a PopupMenu. refresh passes the list to
 * addMenuItemViews, which clears the old views, copies each entry with a translated title into
 * items, and picks the layout from displayMode. displayMode must be set before that call to take
 * effect. Taps from either path reach onMenuItemClickListener with the entry and its index,
 * rate-limited by the debounce listeners.
 */
package com.ixrenix.apaas.widget.view.menu

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.view.menu.MenuPopupHelper
import androidx.appcompat.widget.PopupMenu

import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.ViewObservable
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.manager.IconDataManager
import com.ixrenix.apaas.widget.theme.CustomAppTheme

class FormMenuView(context: Context) : LinearLayout(context), FormViewBehavior<Any> {

    /**
     * Receives every tap, from row views and popup entries alike; while it is null, taps only run
     * the debounce.
     */
    var onMenuItemClickListener: OnMenuItemClickListener? = null
    /**
     * Built lazily on the first more-button tap and reused while its entry count matches items;
     * cleanMenuItems drops it so the next tap rebuilds it.
     */
    private var popupMenu: PopupMenu? = null
    private var viewObservable: ViewObservable? = null
    /**
     * Copies of the entries with translated titles, in display order; popup entry ids and row
     * indexes refer to positions in this list.
     */
    private val items = mutableListOf<MenuItemValue>()
    private val moreBtn: ImageView = ImageView(context)
    /**
     * Read only inside addMenuItemViews, so changing it later has no effect on the row until the
     * next refresh.
     */
    var displayMode: MenuItemDisplay = MenuItemDisplay.INDIVIDUAL

    init {
        popupMenu?.menu?.clear()

        // The icon is tinted with the theme text color and requested at size 30.
        moreBtn.setImageBitmap(
            IconDataManager.getInternalIcon(
                context,
                "moreaction-f",
                CustomAppTheme.getThemeTextColor(context),
                30
            )
        )

        // Passes the live items list, so the popup reflects whatever the last addMenuItemViews
        // call stored.
        moreBtn.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View) {
                initPopupMenuView(items)
            }
        })
    }

    private fun initPopupMenuView(menuBeans: MutableList<MenuItemValue>) {
        // Entry count is the only change checked here; within this view, items only changes
        // through addMenuItemViews, which already clears popupMenu.
        if (popupMenu?.menu?.size() != menuBeans.size) {
            popupMenu = null
        }

        if (popupMenu == null) {
            popupMenu = PopupMenu(context, this)
            popupMenu?.let {
                it.menu.clear()
                for (i in 0 until menuBeans.size) {
                    // Group, id and order all equal the list index, so item.itemId maps straight
                    // back to menuBeans in the click handler; for example, the third entry gets id
                    // 2.
                    it.menu.add(i, i, i, menuBeans[i].title)
                    it.menu.getItem(i)
                        .icon = BitmapDrawable(
                        resources, IconDataManager.getInternalIcon(
                            context, menuBeans[i].iconName, Color.BLACK, 15
                        )
                    )
                }

                // 通过反射强制弹出菜单显示图标
                try {
                    // PopupMenu keeps its MenuPopupHelper in the private field mPopup, and forcing
                    // icons on it makes the BitmapDrawables above visible. Any failure is printed
                    // and the menu is still shown.
                    val declaredField = it.javaClass.getDeclaredField("mPopup")
                    declaredField.isAccessible = true
                    val mHelper: Any = declaredField.get(popupMenu)
                    (mHelper as MenuPopupHelper).setForceShowIcon(true)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        popupMenu?.let {
            // A new listener is attached on every tap, and its debounce disables only the tapped
            // entry, not the whole menu.
            it.setOnMenuItemClickListener(object : OnSafeMenuItemClickListener(menuBeans) {
                override fun onSafeClick(item: MenuItem) {
                    val index = item.itemId
                    val selectMenuBean = menuBeans[index]
                    onMenuItemClickListener?.onClickMenuItem(selectMenuBean, index)
                }
            })
            it.show()
        }
    }

    /**
     * A null value leaves the current row untouched, but the height change is still reported.
     */
    override fun refresh(data: FormViewData<Any>) {
        (data.value as List<MenuItemValue>?)?.let {
            addMenuItemViews(it)
        }
        viewObservable?.onViewHeightChange()
    }

    override fun getView(): View = this

    /**
     * Replaces all current content and returns this view, so a caller can add the result directly.
     */
    fun addMenuItemViews(itemValues: List<MenuItemValue>): ViewGroup {
        this.cleanMenuItems()
        itemValues.forEach {
            // The stored copy carries the translated title, while createItemView receives the
            // untranslated original and translates it again for display.
            val item = MenuItemValue(it.iconName, it.title.translate(), it.debounceInterval)
            items.add(item)
            // 平铺显示item
            if (displayMode == MenuItemDisplay.INDIVIDUAL) {
                createItemView(it)
            }
        }

        // 以弹出菜单显示
        if (displayMode == MenuItemDisplay.POP) {
            // In POP mode no row views exist; only the more button is added, and tapping it builds
            // the popup from items.
            addView(moreBtn)
        }

        gravity = Gravity.CENTER

        return this
    }

    private fun createItemView(itemValue: MenuItemValue) {
        val itemView = TextView(context)

        itemView.gravity = Gravity.RIGHT
        itemView.maxLines = 1
        itemView.ellipsize = TextUtils.TruncateAt.MIDDLE
        itemView.setTextColor(CustomAppTheme.getThemeTextColor(context))
        // The debounce interval is read from items[0] when this listener is made, so every view
        // uses the first item's interval.
        // This item was appended to items just before this call, so it sits last in the list.
        val index = items.size - 1
        itemView.setOnClickListener(object : OnSafeMenuClickListener(items) {
            override fun onSafeClick(v: View) {
                // Index is the view's position in the list.
                onMenuItemClickListener?.onClickMenuItem(itemValue, index)
            }
        })

        // An icon name takes precedence over the title. If the icon font or glyph is not found,
        // the view stays blank and does not fall back to the title.
        if (itemValue.iconName.isNotEmpty()) {
            val typeface = IconDataManager.getIconTypeFace(itemValue.iconName, context)
            val mIconName = IconDataManager.getIconUnicode(itemValue.iconName)
            if (mIconName != null && typeface != null) {
                itemView.text = mIconName
                itemView.typeface = typeface
                itemView.textSize = 25f
            }
        } else if (itemValue.title.isNotEmpty()) {
            itemView.text = itemValue.title.translate()
            itemView.textSize = 16f
            itemView.maxEms = 6
        }

        this.addView(itemView)
    }

    private fun cleanMenuItems() {
        this.removeAllViews()
        // Empties the list in place rather than replacing it, because the more-button listener
        // reads this same list object when tapped.
        this.items.removeAll { true }
        // Dropping the popup forces the next more-button tap to rebuild it from the new entries.
        this.popupMenu = null
        viewObservable?.onViewHeightChange()
    }

    fun setViewObservable(viewObservable: ViewObservable) {
        this.viewObservable = viewObservable
    }

    enum class MenuItemDisplay { INDIVIDUAL, POP }

    interface OnMenuItemClickListener {
        fun onClickMenuItem(menuItemV: MenuItemValue, index: Int)
    }
}
