/*
 * Hides the soft keyboard for the table's window when the user starts dragging the list.
 */
package com.ixrenix.apaas.widget.table2

import android.content.Context
import android.view.inputmethod.InputMethodManager
import androidx.recyclerview.widget.RecyclerView

/**
 * 滚动时自动隐藏键盘。
 */
internal class KeyboardHidingScrollListener(
    private val table: com.ixrenix.apaas.widget.table2.XWTableRecyclerView2
) : RecyclerView.OnScrollListener() {

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        // Only the start of a drag triggers this, not flings or settling; the input service comes
        // from the table's context.
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            (table.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
                ?.hideSoftInputFromWindow(recyclerView.windowToken, 0)
        }
    }
}
