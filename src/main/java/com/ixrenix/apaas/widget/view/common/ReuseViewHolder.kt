/*
 * Adds to a RecyclerView view holder a single untyped slot for a row view model, which callers set
 * and read.
 */
package com.ixrenix.apaas.widget.view.common

import android.view.View
import androidx.recyclerview.widget.RecyclerView

open class ReuseViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private var rowVM: Any? = null

    fun setRowVM(rowVM: Any) {
        this.rowVM = rowVM
    }

    fun getRowVM(): Any? {
        return rowVM
    }
}
