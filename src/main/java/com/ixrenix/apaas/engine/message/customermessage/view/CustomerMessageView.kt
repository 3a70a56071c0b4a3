package com.ixrenix.apaas.engine.message.customermessage.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import com.ixrenix.apaas.engine.message.customermessage.model.CustomerMessageManager

/**
 * The customer message page (native:appcustomermessagelistpage): the MessageFragment of every
 * first-level message category, one below the other.
 */
class CustomerMessageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val fragments = mutableListOf<MessageFragment>()

    init {
        orientation = VERTICAL
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val activity = context as? FragmentActivity ?: return
        if (fragments.isNotEmpty()) return
        val transaction = activity.supportFragmentManager.beginTransaction()
        CustomerMessageManager.findMessageFirstCategory().forEach { nav ->
            val tag = "CustomerMessageView:${nav.id}"
            activity.supportFragmentManager.findFragmentByTag(tag)?.let { transaction.remove(it) }
            val container = FrameLayout(context).apply { id = View.generateViewId() }
            addView(container, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
            val fragment = MessageFragment.newInstance(nav.id)
            fragments.add(fragment)
            transaction.add(container.id, fragment, tag)
        }
        transaction.commitAllowingStateLoss()
    }

    fun onExit() {
        val activity = context as? FragmentActivity ?: return
        if (activity.supportFragmentManager.isDestroyed) return
        val transaction = activity.supportFragmentManager.beginTransaction()
        fragments.forEach { transaction.remove(it) }
        transaction.commitAllowingStateLoss()
        fragments.clear()
    }
}
