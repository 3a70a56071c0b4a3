/*
 * Click listener that asks the detail activity to open its history screen, through onSafeClick.
 */
package com.ixrenix.apaas.engine.newapproval.ui.detail

import android.view.View
import com.ixrenix.apaas.widget.OnSafeClickListener

class HistoryClickListener(
    private val activity: DetailActivity,
) : OnSafeClickListener() {

    override fun onSafeClick(v: View) {
        activity.startHistoryActivity()
    }
}
