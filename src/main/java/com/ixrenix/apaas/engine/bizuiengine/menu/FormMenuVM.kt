/*
 * Builds a form's menu view from MenuBean entries, keeping only entries that are not hidden and
 * whose function code the logged-in account holds. A single entry becomes a tappable white label
 * or icon; several collapse into a "more" image that opens a PopupMenu. A tap finds the entry's
 * first "onclicked" event and passes it to formViewModelCallback.execEvent. render re-filters on
 * every call but builds the view once and then returns the cached view.
 */
package com.ixrenix.apaas.engine.bizuiengine.menu

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView
import com.ixrenix.apaas.base.component.bean.EventTriggerBean
import com.ixrenix.apaas.base.component.bizuiengine.FormViewModelCallback
import com.ixrenix.apaas.base.component.bizuiengine.bean.MenuBean
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.engine.R
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.manager.IconDataManager

class FormMenuVM(private val menuBeans: Array<MenuBean>) {

    /**
     * Read only when an entry is tapped, not when the view is rendered.
     */
    var formViewModelCallback: FormViewModelCallback? = null

    /**
     * Set by the first render that finds visible entries, then returned by later calls.
     */
    private var view: View? = null

    private val availableMenuVM = mutableListOf<MenuBean>()

    fun render(activity: Activity): View? {
        filterAvailableMenuVM(menuBeans).let {
            availableMenuVM.clear()
            availableMenuVM.addAll(it)
        }
        // With no visible entries, null is returned before the cached view is checked.
        if (availableMenuVM.isEmpty()) {
            return null
        }
        // Once built, the view is reused as is. Only availableMenuVM reflects the latest filter.
        view?.let {
            return it
        }
        if (availableMenuVM.size == 1) {
            view = renderOneMenu(activity, availableMenuVM.first())
        } else {
            view = renderMoreThanOneMenu(activity, availableMenuVM)
        }
        return view
    }

    private fun renderOneMenu(activity: Activity, menuBean: MenuBean): ViewGroup {
        val container = LinearLayout(activity).apply {
            gravity = Gravity.CENTER
        }
        if (menuBean.icon.isNotEmpty()) {
            val textView = TextView(activity).apply {
                setTextColor(Color.WHITE)
                text = menuBean.text
                textSize = 16f
                gravity = Gravity.RIGHT
            }
            // The glyph replaces the text label only when both an icon unicode and a typeface are
            // found; otherwise the label stays at size 16.
            val typeface = IconDataManager.getIconTypeFace(menuBean.icon, activity)
            val iconUnicode = IconDataManager.getIconUnicode(menuBean.icon)
            if (iconUnicode != null) {
                if (typeface != null) {
                    textView.text = iconUnicode
                    textView.typeface = typeface
                    textView.textSize = 25f
                }
            }
            container.addView(textView)
        } else {
            val textView = TextView(activity).apply {
                setTextColor(Color.WHITE)
                text = menuBean.text
                textSize = 16f
                gravity = Gravity.RIGHT
            }
            container.addView(textView)
        }
        container.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View) {
                formViewModelCallback?.let {
                    val eventList = menuBean.eventList.toMutableList()
                    var event: EventTriggerBean? = null
                    // forEach cannot break, so return@forEach only ends this iteration. The event
                    // == null check is what keeps the first match.
                    eventList.forEach {
                        if (event == null && it.trigger == "onclicked") {
                            event = it
                            return@forEach
                        }
                    }
                    // An entry without an "onclicked" event ignores the tap.
                    val e = event ?: return
                    it.execEvent(EventContext(e), null)
                }
            }
        })
        return container
    }

    private fun renderMoreThanOneMenu(activity: Activity, menuBeans: List<MenuBean>): ViewGroup {
        val container = LinearLayout(activity).apply {
            gravity = Gravity.CENTER
        }
        val imageView = ImageView(activity).apply {
            setImageResource(R.drawable.menu_more)
        }
        imageView.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View) {
                // The popup is anchored to the container and rebuilt with fresh items on every
                // tap.
                val popup = PopupMenu(activity, container)
                popup.menu.clear()
                val size = menuBeans.size
                for (i in 0 until size) {
                    // Group, item id and order are all the list index, so itemId maps straight
                    // back to menuBeans in the click listener.
                    popup.menu.add(i, i, i, menuBeans[i].text)
                }
                popup.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {

                    override fun onMenuItemClick(item: MenuItem): Boolean {
                        val id = item.itemId
                        var event: EventTriggerBean? = null
                        val eventList = menuBeans[id].eventList.toMutableList()
                        eventList.forEach {
                            if (event == null && it.trigger == "onclicked") {
                                event = it
                                return@forEach
                            }
                        }
                        val e = event ?: return false
                        formViewModelCallback!!.execEvent(EventContext(e), null)
                        // Reports false to PopupMenu whether or not an event was run.
                        return false
                    }
                })
                popup.show()
            }


        })
        container.addView(imageView)
        return container
    }

    private fun filterAvailableMenuVM(menuBeans: Array<MenuBean>): List<MenuBean> {
        val avaMenuBeans = mutableListOf<MenuBean>()
        // Without account info the code list is empty, so only entries without a function code
        // pass.
        val functionCodes = UserInfo.accountInfo?.functionCodes ?: emptyArray()
        menuBeans.map {
            // Any hidden value other than "1" or "true", including an empty one, keeps the entry.
            if (it.hidden != "1" && it.hidden != "true") {
                // The non-short-circuit and evaluates contains even for an empty code. Empty codes
                // pass through the isEmpty check on the next line instead. An entry with code "A"
                // is kept only if functionCodes contains "A".
                val fc = it.functionCode.isNotEmpty() and functionCodes.contains(it.functionCode)
                if (it.functionCode.isEmpty() || fc) {
                    avaMenuBeans.add(it)
                }
            }
        }
        return avaMenuBeans
    }

}
