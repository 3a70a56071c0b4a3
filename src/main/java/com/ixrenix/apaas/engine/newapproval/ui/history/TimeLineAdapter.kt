/*
 * Binds approval history to a RecyclerView timeline where each row is one group of ProcessTraces,
 * headed by the first trace's action name and handle time. For every trace that qualifies, the row
 * gets a detail view and then a copy-send view. After those, all review and attachment messages of
 * the group follow in date order. The marker style depends on the row position and the end flag,
 * and a set of positions keeps each copy-send toggle state across rebinding.
 */
package com.ixrenix.apaas.engine.newapproval.ui.history

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ixrenix.apaas.engine.newapproval.R
import com.ixrenix.apaas.engine.newapproval.model.detail.ProcessTraces
import com.ixrenix.apaas.engine.newapproval.step.ApprovalOptions
import com.ixrenix.apaas.engine.newapproval.ui.comm.CommDataItem
import com.ixrenix.apaas.engine.newapproval.ui.comm.COMM_ATTACHMENT
import com.ixrenix.apaas.engine.newapproval.ui.comm.COMM_COPYTO
import com.ixrenix.apaas.engine.newapproval.ui.comm.COMM_TXT
import java.text.SimpleDateFormat

/**
 * When end is true, row 0 gets the plain marker like every other row. A null feedList yields an
 * empty list.
 */
class TimeLineAdapter(private val feedList: ArrayList<ArrayList<ProcessTraces>>?, private val mWithLinePadding: Boolean, private val end: Boolean) : RecyclerView.Adapter<TimeLineViewHolder>() {

    private var mLayoutInflater: LayoutInflater? = null
    private var mContext: Context? = null

    /**
     * Shared for parsing afTime strings and formatting the message dates back, so both use the
     * same pattern.
     */
    private var formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    /**
     * Positions whose CopySendView toggle is on, fed back at bind time so recycled holders show
     * the right state.
     */
    private val statusRecList = mutableSetOf<Int>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TimeLineViewHolder {
        mContext = parent.context
        mLayoutInflater = LayoutInflater.from(mContext)
        val  mView = mLayoutInflater!!
                .inflate(R.layout.nu_item_timeline2, parent, false)
        return TimeLineViewHolder(mView, viewType)
    }

    override fun onBindViewHolder(holder: TimeLineViewHolder, position: Int) {
        // Only the first row of an unfinished history gets the active marker in the primary color.
        if (position == 0 && !end) {
            holder.mTimelineView.marker = VectorDrawableUtils.getDrawable(
                mContext,
                R.drawable.ic_marker_active,
                R.color.primary
            )
        } else {
            holder.mTimelineView.setMarker(
                ContextCompat.getDrawable(mContext!!, R.drawable.ic_marker),
                ContextCompat.getColor(mContext!!, R.color.timeline_bg)
            )
        }
        // Each inner list must be non-empty, since the header reads element 0.
        var l = feedList!![position]
        var at = l[0].actName
        var status: TimeLineStatus.NotiStatus
        holder.title.text = at
        holder.time.text = l[0].handleTime
        // Holders are recycled, so views from a previously bound row must be cleared before adding
        // new ones.
        holder.contentContainer.removeAllViews()
        // Collects messages from all traces in the group, so they appear together after every
        // trace's views rather than under their own trace.
        val commlist = mutableListOf<CommDataItem>()
        for (x in l) {
            // review traces without any review entries are skipped
            if (x.taskCategory != "review" || x.reviews.isNullOrEmpty().not()){
                // Defaults to NEGATIVE, so a null choice or an unmatched choice with another
                // choiceName stays negative. AGREE, ADD and CHANGE are the positive options.
                status = TimeLineStatus.NotiStatus.NEGATIVE
                if (x.choice != null){
                    when (x.choice) {
                        ApprovalOptions.AGREE.i.toString() -> {
                            status = TimeLineStatus.NotiStatus.POSITIVE
                        }
                        ApprovalOptions.REJECT.i.toString() -> {
                            status = TimeLineStatus.NotiStatus.NEGATIVE
                        }
                        ApprovalOptions.ABORT.i.toString() -> {
                            status = TimeLineStatus.NotiStatus.NEGATIVE
                        }
                        ApprovalOptions.ROLLBACK.i.toString() -> {
                            status = TimeLineStatus.NotiStatus.NEGATIVE
                        }
                        ApprovalOptions.WITHDRAW.i.toString() -> {
                            status = TimeLineStatus.NotiStatus.NEGATIVE
                        }
                        ApprovalOptions.ADD.i.toString() -> {
                            status = TimeLineStatus.NotiStatus.POSITIVE
                        }
                        ApprovalOptions.CHANGE.i.toString() -> {
                            status = TimeLineStatus.NotiStatus.POSITIVE
                        }
                        else -> {
                            if (x.choiceName == "提交") {
                                status = TimeLineStatus.NotiStatus.POSITIVE
                            }
                        }
                    }
                }
                // The view is added to the container before init and setData are called on it.
                ConcreteContentView(mContext).apply {
                    holder.contentContainer.addView(this)
                    this.initConcreteContentView()
                    this.setData(x, status)
                }

                CopySendView(mContext!!).apply {
                    run {
                        // Only the content (x.copySend) reaches the view. The label and -1L date
                        // are not used here.
                        val con = CommDataItem(COMM_COPYTO,"${x.assignee}(${x.postName})",-1L,x.copySend)
                        holder.contentContainer.addView(this@apply)
                        this.initCopySendView()
                        // The callback reports the new toggle state, adding or removing this
                        // position in statusRecList.
                        this.setData(con.content, statusRecList.contains(position)) {
                            if (it) statusRecList.add(position) else statusRecList.remove(position)
                        }
                    }
                }

                // A null afMsg becomes an empty string, and the timestamp is the millisecond value
                // parsed from afTime.
                commlist.addAll(x.reviews.map { CommDataItem(COMM_TXT,x.assignee,formatter.parse(it.afTime)!!.time,it.afMsg?: "")  })
                commlist.addAll(x.attachments.map { CommDataItem(COMM_ATTACHMENT,x.assignee,formatter.parse(it.afTime)!!.time,it.afMsg?: "" ) })

                // sortBy is stable, so messages with equal dates keep review-before-attachment
                // insertion order.
                if (commlist.size > 1){
                    commlist.sortBy { it.date }
                }
            }


        }

        for (x in commlist){
            // commlist only ever holds these two types, so every collected message is rendered.
            if (x.type == COMM_TXT||x.type == COMM_ATTACHMENT){
                CommunicationView(mContext!!).apply {
                    run {
                        holder.contentContainer.addView(this@apply)
                        this.initCommunicationView(x.type)
                        this.setData(x.type, x.from, x.content, formatter.format(x.date))
                    }
                }
            }
        }

    }

    override fun getItemCount(): Int {
        return feedList?.size ?: 0
    }

    override fun getItemViewType(position: Int): Int {
        return 0
    }
}
