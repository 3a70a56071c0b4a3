/*
 * Declares the abstract base for a bar side item: it wraps the item's root view, which the bar
 * reads for layout, and declares extension-view, click and text operations.
 */
package com.ixrenix.apaas.widget.navigationbar

import android.view.View
import android.view.ViewGroup
import com.ixrenix.apaas.widget.OnSafeClickListener

abstract class NavigationBarItem(internal val itemView: View) {

    abstract fun addExtView(view: View, lp: ViewGroup.LayoutParams? = null)

    abstract fun setOnClickListener(listener: OnSafeClickListener?)

    abstract fun setText(text: String)
}
