/*
 * Shows a vertical list of visit step cards, taking all its data from an outside Callback. The
 * inner adapter asks the callback for the row count and for a ViewHolderConfig per row, and
 * reports taps on selectable rows back through it. Nothing is cached here, so after the callback's
 * data changes the owner must call refresh() to rebind every row. The view returns itself as its
 * form view.
 */
package com.ixrenix.apaas.vm.scene.visitflow.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.view.OnSafeClickListener

class VisitStepListView(context: Context) : RecyclerView(context), FormViewBehavior<Any> {

    class ViewHolderConfig(
        val status: StatueType,
        val title: String,
        val dateTime: String,
        val isMustDo: Boolean,
        val isSelectable: Boolean
    ){
        /**
         * Each value holds the label text written into the status view; UNKNOW's empty label is
         * never visible because that case hides the status view.
         */
        enum class StatueType(val value: String){
            FINISH("完成"), SKIP("跳过"), UNKNOW("")
        }
    }

    /**
     * Supplies the row count, each row's display settings and the handling of taps; the adapter
     * calls it again on every bind.
     */
    interface Callback{
        fun viewHolderConfigForIndex(index: Int): ViewHolderConfig
        fun numberItemOfList(): Int
        fun clickedItemAtIndex(index: Int)
    }

    /**
     * Setting this does not redraw the list by itself; call refresh() afterwards so the rows are
     * fetched again.
     */
    var callback: Callback? = null

    inner class VisitStepAdapter(context: Context) : RecyclerView.Adapter<VisitStepAdapter.StepVH>() {
        private var inflater: LayoutInflater = LayoutInflater.from(context)

        inner class StepVH(itemView: View): ViewHolder(itemView) {
            // 步骤的卡片背景
            val contentCard: CardView = itemView.findViewById(R.id.content_card)
            // 禁止卡片背景色
            val cardViewBG: ImageView = itemView.findViewById(R.id.step_card_bg)

            val visitStepTitle: TextView = itemView.findViewById(R.id.visit_step_title)
            // 完成或者跳过的标记图标
            val markIcon: ImageView = itemView.findViewById(R.id.mark_icon)
            // 完成时的日期
            val visitStepTime: TextView = itemView.findViewById(R.id.visit_step_finish_time)


            val visitStepStatus: TextView = itemView.findViewById(R.id.visit_step_status)

            // 必做图标
            val starIcon: ImageView = itemView.findViewById(R.id.star)
        }

        /**
         * Every row shares one view type, so all rows use the same layout.
         */
        override fun getItemViewType(position: Int): Int {
            return super.getItemViewType(position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StepVH {
            // attachToRoot is false because RecyclerView attaches the row itself.
            val view = inflater.inflate(R.layout.visit_step_item_backup, parent, false)
            return StepVH(view)
        }

        override fun onBindViewHolder(holder: StepVH, position: Int) {
            // With no callback set, binding stops here and the holder keeps whatever it showed
            // before.
            val vhc = callback?.viewHolderConfigForIndex(position) ?: return

            val status = vhc.status
            val title = vhc.title
            val mustDo = vhc.isMustDo

            // Holders are recycled, so shared views are reset first; the status branches below
            // then change only what differs.
            holder.visitStepTitle.text = title
            holder.starIcon.visibility = if (mustDo) View.VISIBLE else View.GONE
            holder.markIcon.visibility = View.VISIBLE
            holder.cardViewBG.visibility = View.GONE
            holder.visitStepStatus.visibility = View.VISIBLE

            when(status){
                // A skipped step shows the skip icon and label but no finish time.
                ViewHolderConfig.StatueType.SKIP -> {
                    holder.visitStepStatus.visibility = View.VISIBLE
                    holder.markIcon.setImageResource(R.drawable.step_jump)
                    holder.visitStepTime.visibility = View.GONE
                    holder.visitStepStatus.text = status.value
                }
                // A finished step also shows its finish time, taken from dateTime.
                ViewHolderConfig.StatueType.FINISH -> {
                    holder.markIcon.visibility = View.VISIBLE
                    holder.visitStepTime.visibility = View.VISIBLE
                    holder.visitStepStatus.text = status.value
                    holder.markIcon.setImageResource(R.drawable.step_finish)
                    holder.visitStepTime.text = vhc.dateTime
                }
                else -> {
                    // Any other status hides the mark icon, time and status label.
                    holder.markIcon.visibility = GONE
                    holder.visitStepTime.visibility = View.GONE
                    holder.visitStepStatus.text = ""
                    holder.visitStepStatus.visibility = GONE
                    holder.visitStepTime.visibility = GONE
                }
            }

            // Selectable cards hide the grey overlay and report taps through the callback.
            if(vhc.isSelectable){
                holder.cardViewBG.visibility = View.GONE
                holder.contentCard.isClickable = true
                holder.contentCard.setOnClickListener(object: OnSafeClickListener(){
                    override fun onSafeClick(v: View) {
                        // Uses the position captured at bind time, so it stays correct only until
                        // the list is rebound.
                        callback?.clickedItemAtIndex(position)
                    }
                })
            }else{
                // Non-selectable steps show the overlay image over the card and stop taking
                // clicks.
                holder.cardViewBG.visibility = View.VISIBLE
                holder.contentCard.isClickable = false
            }
        }

        override fun getItemCount(): Int {
            // With no callback the list is empty.
            return callback?.numberItemOfList() ?: 0
        }
    }

    private fun createLayoutManager(): LayoutManager {
        return LinearLayoutManager(context).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
    }

    private val adapter: VisitStepAdapter

    init {
        // The layout manager is set before the adapter, so rows lay out vertically from the first
        // pass.
        layoutManager = createLayoutManager()
        adapter = VisitStepAdapter(context)
        setAdapter(adapter)
    }


    override fun refresh(data: FormViewData<Any>?) {
        TODO("Not yet implemented")
    }

    override fun getView(): View {
        return this
    }

    override fun setBackgroundColor(color: Int) {
        TODO("Not yet implemented")
    }

    fun refresh(){
        // Rebinds every row, which asks the callback again for the count and each config.
        adapter.notifyDataSetChanged()
    }

}
