/*
 * Holds the name label and the check icon of one visit-purpose row, looked up once when the row
 * view is created.
 */
package com.ixrenix.apaas.android.visitflow.spu

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixrenix.apaas.android.visitflow.R

class VisitPurposeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var nameTv:TextView = itemView.findViewById(R.id.tv_name)
    var cb_check: ImageView = itemView.findViewById(R.id.cb_check)
}
