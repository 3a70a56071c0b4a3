/*
 * RecyclerView adapter that shows purpose items, each with a name and a checkbox image chosen by
 * its selectStatus. It keeps its own list, which setNewData replaces and addData appends to, and
 * each change is followed by a full rebind. Taps are passed to the VisitCheckClickListener, and no
 * state changes here.
 */
package com.ixrenix.apaas.android.visitflow.spu

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixrenix.apaas.android.visitflow.R
import com.ixrenix.apaas.android.visitflow.model.VisitPurposeModel

/**
 *
 * 拜访目的adapter
 *
 *
 *
 *
 *
 */
class VisitPurposeAdapter(private var visitCheckClickListener: VisitCheckClickListener) :
    RecyclerView.Adapter<VisitPurposeViewHolder>() {

    private var visitPurposeModel = mutableListOf<VisitPurposeModel>()
    private var selectStatus = 0

    fun setNewData(list: MutableList<VisitPurposeModel>) {
        visitPurposeModel.clear()
        visitPurposeModel.addAll(list)
        notifyDataSetChanged()
    }

    fun addData(list: MutableList<VisitPurposeModel>) {
        visitPurposeModel.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Returns the live internal list, so changes the caller makes show up at the next bind.
     */
    fun getData(): MutableList<VisitPurposeModel> {
        return visitPurposeModel
    }


    /**
     * Sets the same status on every item, such as 1 to mark all checked, then rebinds.
     */
    fun setSelectStatus(selectStatus: Int) {
        visitPurposeModel.forEach {
            it.selectStatus = selectStatus
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VisitPurposeViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_visit_purpose, parent, false)
        return VisitPurposeViewHolder(view)

    }

    override fun getItemCount(): Int = visitPurposeModel.size

    override fun onBindViewHolder(holder: VisitPurposeViewHolder, position: Int) {

        if (visitPurposeModel.size > 0) {
            val visitPurposeByLocalBean = visitPurposeModel[position]
            holder.nameTv.text = visitPurposeByLocalBean.purposename
            // Only 1 counts as selected; any other value shows the unchecked image.
            if (visitPurposeByLocalBean.selectStatus == 1) {
                holder.cb_check.isSelected = true
                holder.cb_check.setImageResource(R.drawable.checkbox_sel)
            } else {
                holder.cb_check.isSelected = false
                holder.cb_check.setImageResource(R.drawable.checkbox_nor)
            }

            // The listener is set again on each bind, so a recycled holder reports its current
            // item.
            holder.cb_check.setOnClickListener {
                visitCheckClickListener.checkBoxClick(visitPurposeByLocalBean,holder.cb_check)
            }
        }

    }

}
