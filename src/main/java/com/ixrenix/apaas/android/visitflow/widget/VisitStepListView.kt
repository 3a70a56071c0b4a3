/*
 * Shows a vertical list of visit steps with one card per ViewHolderConfig. Each card has a status
 * mark, an optional finish time, a must-do star, and a shaded background when the step cannot be
 * picked. The owner passes a list to refresh, which gives a copy to the inner VisitStepAdapter and
 * rebinds every row. Tapping a selectable card reports its adapter position through the Callback
 * given to the constructor.
 */
package com.ixrenix.apaas.android.visitflow.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.ixrenix.apaas.android.visitflow.widget.VisitStepListView.ViewHolderConfig.StatueType
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.view.CustomLinearLayoutManager

class VisitStepListView(context: Context, callback: Callback) : RecyclerView(context),
    FormViewBehavior<Any> {
    private var adapter: VisitStepAdapter

    init {
        layoutManager = createLayoutManager()
        // The adapter starts with no rows, so nothing shows until refresh supplies data.
        adapter = VisitStepAdapter(context, emptyList(), callback)

        // With motion event splitting off, all pointers of a multi-touch gesture go to one child,
        // so two cards cannot be tapped at the same moment.
        isMotionEventSplittingEnabled = false

        setAdapter(adapter)
    }

    /**
     * 创建 LayoutManager。
     */
    private fun createLayoutManager(): LayoutManager {
        val manager = CustomLinearLayoutManager(context, RecyclerView.VERTICAL, false)
        return manager
    }

    fun refresh(newData: MutableList<ViewHolderConfig>) {
        adapter.refreshData(newData)
    }

    override fun setBackgroundColor(color: Int) {
        TODO("Not yet implemented")
    }

    override fun refresh(data: FormViewData<Any>?) {
        TODO("Not yet implemented")
    }

    override fun getView(): View {
        return this
    }

    /**
     * 适配器（Adapter）
     */
    inner class VisitStepAdapter(context: Context, data: List<ViewHolderConfig>, private val callback: Callback) :
        Adapter<VisitStepAdapter.StepVH>() {

        private var data: MutableList<ViewHolderConfig> = arrayListOf()

        private var inflater: LayoutInflater

        init {
            inflater = LayoutInflater.from(context)
            this.data.addAll(data)
        }

        /**
         * toMutableList builds a new list, so later changes to the caller's list do not show until
         * the next refresh. notifyDataSetChanged then rebinds every row.
         */
        fun refreshData(newData: MutableList<ViewHolderConfig>) {
            data = newData.toMutableList()
            this.notifyDataSetChanged()
        }

        /**
         * Keeps the default type, so all rows share one layout and any holder can be reused for
         * any row.
         */
        override fun getItemViewType(position: Int): Int {
            return super.getItemViewType(position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StepVH {
            val view = inflater.inflate(R.layout.visit_step_item_backup, parent, false)
            return StepVH(view)
        }

        /**
         * Holders are recycled, so every visibility and text that depends on the row is set again
         * here. Defaults are set first and then adjusted by the status branch.
         */
        override fun onBindViewHolder(holder: StepVH, position: Int) {
            val config = data[position]
            val status: StatueType = config.status
            val title = config.title
            val mustDo = config.isMustDo
            holder.visitStepTitle.text = title
            holder.starIcon.isVisible = mustDo

            holder.markIcon.isVisible = true
            holder.cardViewBG.isVisible = false

            holder.visitStepStatus.isVisible = true
            // FINISH shows the finish icon, dateTime and the enum's text. SKIP shows the skip icon
            // and text but hides the time. UNKNOW falls to else, which hides the mark, the time
            // and the status.
            when (status) {
                StatueType.FINISH -> {
                    holder.markIcon.isVisible = true

                    holder.visitStepTime.isVisible = true
                    holder.visitStepStatus.text = status.value
                    holder.markIcon.setImageResource(R.drawable.step_finish)
                    holder.visitStepTime.text = config.dateTime
                }
                StatueType.SKIP -> {
                    holder.visitStepStatus.isVisible = true
                    holder.markIcon.setImageResource(R.drawable.step_jump)
                    holder.visitStepTime.isVisible = false
                    holder.visitStepStatus.text = status.value
                }

                else -> {
                    holder.markIcon.isVisible = false
                    holder.visitStepTime.isVisible = false
                    holder.visitStepStatus.text = ""
                    holder.visitStepStatus.isVisible = false
                }
            }

            // A selectable row hides the shading and wires the tap, so tapping the third row calls
            // clickedItemAtIndex(2). The position is captured at bind time, which matches because
            // refreshData rebinds every row.
            val selectable = config.isSelectable
            if (selectable) {
                holder.cardViewBG.isVisible = false
                holder.contentCard.isClickable = true
                holder.contentCard.setOnClickListener(object : OnSafeClickListener() {
                    override fun onSafeClick(v: View?) {
                        callback.clickedItemAtIndex(position)
                    }
                })
            } else {
                holder.cardViewBG.isVisible = true
                // While the card is not clickable, touches do not reach a listener left from an
                // earlier selectable bind of this recycled holder.
                holder.contentCard.setClickable(false)
            }
        }

        override fun getItemCount(): Int {
            return data.size
        }

        /**
         * Each child view is looked up once per holder, so binding only sets properties.
         */
        inner class StepVH(itemView: View) : ViewHolder(itemView) {
            val contentCard: androidx.cardview.widget.CardView =
                itemView.findViewById(R.id.content_card)

            val cardViewBG: ImageView = itemView.findViewById(R.id.step_card_bg)
            val visitStepTitle: TextView = itemView.findViewById(R.id.visit_step_title)
            val markIcon: ImageView = itemView.findViewById(R.id.mark_icon)
            val visitStepTime: TextView = itemView.findViewById(R.id.visit_step_finish_time)
            val visitStepStatus: TextView = itemView.findViewById(R.id.visit_step_status)

            val starIcon: ImageView = itemView.findViewById(R.id.star)
        }
    }

    interface Callback {
        fun clickedItemAtIndex(index: Int)
    }

    /**
     * Describes one row. isSelectable decides both the shading and whether taps reach the
     * Callback.
     */
    class ViewHolderConfig(
        val status: StatueType,
        val title: String,
        val dateTime: String,
        val isMustDo: Boolean,
        val isSelectable: Boolean
    ) {
        /**
         * value is the text put in the status view for FINISH and SKIP. UNKNOW goes to the else
         * branch, which does not use it.
         */
        enum class StatueType(val value: String) {
            FINISH("完成"),
            SKIP("跳过"),
            UNKNOW("")
        }
    }

}
