/*
 * Builds and shows a right-side popup of advanced search filters for a list: a quick date chip or
 * a custom date range, one status and one process type. initContent inflates the filter view once
 * and wires its three lists, and showSearchWindow puts that same view into a new dimmed popup each
 * time it opens. Clicks in the adapters stay uncommitted until OK runs saveSelection, which copies
 * them into sDate/sDateRaw or dateSelectKey, sStatus and sType. Cancelling or dismissing runs
 * refreshContent instead, which rebuilds the adapters from that saved state. Callers read the
 * get…Params methods for request values, and use toListContent with modifySelections to show and
 * remove single filter tags. setLimitAndDefault must be called before initContent, because
 * initContent reads limits to pick the chip set.
 */
package com.ixrenix.apaas.engine.newapproval.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.ixrenix.apaas.base.component.util.ColorUtil
import com.ixrenix.apaas.engine.newapproval.R
import com.ixrenix.apaas.engine.newapproval.ui.DateRangeView
import com.ixrenix.apaas.engine.newapproval.ui.home.ApprovalCenterDataMgr
import com.ixrenix.apaas.widget.view.date.DateValue
import com.ixrenix.apaas.widget.view.window.BackgroundDarkPopupWindow
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * 我发起的列表 的 高级搜索
 * */
class ListSearchPopView {

    /**
     * Quick date chips shown by dateSelectAdapter; initContent fills it and picks the set from
     * limits.
     */
    private val dateSearchList = mutableListOf<Pair<String, String>>()
    private val statusSearchList = mutableListOf<Pair<String, String>>()
    /**
     * Committed custom range as the picker's (begin, end) text. Holds a value only when no quick
     * chip was committed, so it never coexists with a non-empty dateSelectKey.
     */
    private var sDate: Pair<String, String>? = null
    /**
     * Committed raw picker values, kept so refreshContent can push the same range back into
     * datePicker.
     */
    private var sDateRaw: MutableList<DateValue>? = null
    /**
     * Quick date options. Chips and dateSelectKey match on the first element (the label);
     * getDateParams compares against these labels.
     */
    private var today = Pair("今天", "0")
    private var yesterday = Pair("昨天", "1")
    private var thisMonth = Pair("本月", "2")
    private var thisYear = Pair("今年", "3")
    private var last7Days = Pair("近7天", "4")
    private var last3Month = Pair("近3月", "5")
    private var last6Month = Pair("近6月", "6")
    private var last1Year = Pair("近1年", "7")
    /**
     * Label of the committed quick chip. An empty string means no quick date is committed.
     */
    private var dateSelectKey = ""
    /**
     * Status options. The first element is the chip label, and saveSelection parses the second
     * with toInt into the status code sent by getStatusParams.
     */
    private var draft = Pair("草稿", "8")
    private var inProgress = Pair("审批中", "1")
    private var completed = Pair("审批完成", "2")
    private var processing = Pair("处理中", "9")
    private var returned = Pair("退回", "6")
    private var recalled = Pair("撤回", "7")
    private var passed = Pair("通过", "4")
    private var notPassed = Pair("不通过", "5")
    private var terminated = Pair("已终止", "3")
    /**
     * Committed statuses as (code, label).
     */
    private val sStatus = mutableListOf<Pair<Int, String>>()
    /**
     * Committed types as (index into typeListAdapter.list, processName).
     */
    private val sType = mutableListOf<Pair<Int, String>>()
    /**
     * Set through setLimitAndDefault. It is only read in initContent, so changing it later has no
     * effect on the chips.
     */
    private var limits = false
    private lateinit var searchContent: View
    /**
     * Left public so callers can reach the title view; it is assigned only in initContent.
     */
    lateinit var dateSearchTitle: TextView
    private lateinit var datePicker: DateRangeView
    private lateinit var dateSelectAdapter: SimpleAdapter
    private lateinit var statusAdapter: SimpleAdapter
    private lateinit var typeListAdapter: SimpleListAdapter

    @SuppressLint("SimpleDateFormat")
    private val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)

    /**
     * Must run before showSearchWindow or any method that touches the adapters, since they are
     * lateinit. Each call adds the options to dateSearchList and statusSearchList again, so
     * calling it twice duplicates the chips.
     */
    fun initContent(context: Context) {
        searchContent = LayoutInflater.from(context).inflate(R.layout.nu_layout_search_mine_list, null, false)
        dateSearchTitle = searchContent.findViewById(R.id.view_date_pick_title)
        datePicker = searchContent.findViewById(R.id.date_range_picker)
        val dateList = searchContent.findViewById<RecyclerView>(R.id.fast_date_pick_list)
        val manager = FlexboxLayoutManager(context, FlexDirection.ROW)
        manager.flexWrap = FlexWrap.WRAP
        dateList.layoutManager = manager
        dateSearchList.add(today)
        dateSearchList.add(yesterday)
        dateSearchList.add(thisMonth)
        dateSelectAdapter = SimpleAdapter(dateSearchList)
        // Picking a quick chip clears the custom range, so only one date mode stays visible.
        dateSelectAdapter.listener = {
            if (dateSelectAdapter.selected.isNotEmpty()) {
                datePicker.clearDateOutside()
            }
        }
        // The quick chips are single-select; a second chip replaces the first.
        dateSelectAdapter.isMultiSelected = false
        dateList.adapter = dateSelectAdapter
        // Without limits, all eight quick dates are offered. With limits, only three are offered,
        // and the last one is preselected and committed as the default.
        if (!limits) {
            dateSearchList.add(thisYear)
            dateSearchList.add(last7Days)
            dateSearchList.add(last3Month)
            dateSearchList.add(last6Month)
            dateSearchList.add(last1Year)
        } else {
            dateSearchList.add(last7Days)
            dateSearchList.add(last3Month)
            // Preselects the last chip and commits it as dateSelectKey, so getDateParams returns
            // that range even before the user opens the window.
            dateSelectAdapter.selected.add(dateSearchList.last().first)
            dateSelectKey = dateSearchList.last().first
            datePicker.setMaxDiff("93")
        }
        // The reverse of the chip listener: picking a custom range clears every quick chip.
        datePicker.callback = object : DateRangeView.Callback {
            override fun onDateSelected(beginDate: String, endDate: String) {
                dateSelectAdapter.selected.clear()
                dateSelectAdapter.notifyDataSetChanged()
            }
        }
        val statusList = searchContent.findViewById<RecyclerView>(R.id.status_picker_list)
        statusSearchList.add(draft)
        statusSearchList.add(inProgress)
        statusSearchList.add(completed)
        statusSearchList.add(processing)
        statusSearchList.add(returned)
        statusSearchList.add(recalled)
        statusSearchList.add(passed)
        statusSearchList.add(notPassed)
        statusSearchList.add(terminated)
        statusAdapter = SimpleAdapter(statusSearchList)
        statusAdapter.isMultiSelected = false
        // Empty on purpose: a status click changes nothing else in the window.
        statusAdapter.listener = {
        }
        val manager1 = FlexboxLayoutManager(context, FlexDirection.ROW)
        manager1.flexWrap = FlexWrap.WRAP

        statusList.layoutManager = manager1
        statusList.adapter = statusAdapter
        val typeList = searchContent.findViewById<RecyclerView>(R.id.type_picker_list)
        typeList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // Rows come from ApprovalCenterDataMgr.getFilterCategory(). Only rows with a leaf can be
        // selected, and saveSelection stores their positions in sType.
        typeListAdapter = SimpleListAdapter(ApprovalCenterDataMgr.getFilterCategory())
        typeListAdapter.isMultiSelected = false
        typeList.adapter = typeListAdapter
    }

    /**
     * Day-only text in yyyy-MM-dd form, used for every date that getDateParams returns.
     */
    fun Date.toDayFormat(): String = formatter.format(this)

    /**
     * Returns (begin, end) day strings. A committed custom range comes first. Otherwise the range
     * is computed from dateSelectKey, with end always today. With neither, the method returns two
     * empty strings.
     */
    fun getDateParams(): Pair<String, String> {
        sDate?.let {
            return it
        }
        if (dateSelectKey != "") {
            val now = Calendar.getInstance().time
            var start = now.toDayFormat()
            var end = start
            // Each branch moves a fresh Calendar back from now, so the range is recomputed every
            // time the method is called. Any other key, which means the today chip, falls through
            // with start equal to end equal to today.
            if (dateSelectKey == yesterday.first) { // 昨天
                val temp = Calendar.getInstance()
                temp.add(Calendar.DATE, -1)
                start = temp.time.toDayFormat()
                end = start
            } else if (dateSelectKey == thisMonth.first) { // 本月
                val temp = Calendar.getInstance()
                temp.set(Calendar.DAY_OF_MONTH, 1)
                start = temp.time.toDayFormat()
            } else if (dateSelectKey == thisYear.first) { // 今年
                val temp = Calendar.getInstance()
                temp.set(Calendar.DAY_OF_YEAR, 1)
                start = temp.time.toDayFormat()
            } else if (dateSelectKey == last7Days.first) { // 近七天
                val temp = Calendar.getInstance()
                // Going back six days, not seven, counts today: today plus the six days before it
                // make seven days.
                temp.add(Calendar.DATE, -6)
                start = temp.time.toDayFormat()
            } else if (dateSelectKey == last3Month.first) { // 近三月
                val temp = Calendar.getInstance()
                // Goes back three months, then forward one day, so the range stays inclusive of
                // today. For example, on day 15 the range starts on day 16 of the month three
                // months earlier.
                temp.add(Calendar.MONTH, -3)
                temp.add(Calendar.DAY_OF_YEAR, 1)
                start = temp.time.toDayFormat()
            } else if (dateSelectKey == last6Month.first) { // 近六月
                val temp = Calendar.getInstance()
                temp.add(Calendar.MONTH, -6)
                temp.add(Calendar.DAY_OF_YEAR, 1)
                start = temp.time.toDayFormat()
            } else if (dateSelectKey == last1Year.first) { // 近一年
                val temp = Calendar.getInstance()
                temp.add(Calendar.YEAR, -1)
                temp.add(Calendar.DAY_OF_YEAR, 1)
                start = temp.time.toDayFormat()
            } // 今天
            return Pair(start, end)
        }
        return Pair("", "")
    }

    /**
     * Joins the status codes with the default ", " separator; for example, sStatus of (8, …) and
     * (1, …) gives "8, 1". An empty list gives an empty string.
     */
    fun getStatusParams(): String = sStatus.joinToString {
        it.first.toString()
    }

    /**
     * Maps each stored row index back to its process key, in the order the rows were committed.
     */
    fun getTypeParams(): String = sType.joinToString {
        typeListAdapter.list[it.first].leaf!!.processKey
    }

    /**
     * Builds one tag per committed filter as (kind, display text, key). The kind codes are 1 for
     * custom range, 2 for quick date, 3 for status and 4 for type. modifySelections reads the same
     * codes back.
     */
    fun toListContent(): List<Triple<Int, String, Any>> {
        val list = mutableListOf<Triple<Int, String, Any>>()
        sDate?.let {
            // The text breaks the range across two lines for display. The key holds both ends
            // joined by a comma.
            list.add(Triple(1, "${it.first}~ \n${it.second}", "${it.first},${it.second}"))
        }
        if (dateSelectKey != "") {
            list.add(Triple(2, dateSelectKey, ""))
        }
        if (sStatus.isNotEmpty()) {
            sStatus.forEach {
                // The key is the status code, which modifySelections uses to find the pair to
                // drop.
                list.add(Triple(3, it.second, it.first))
            }
        }
        if (sType.isNotEmpty()) {
            sType.forEach {
                // The key is the row index in typeListAdapter.list.
                list.add(Triple(4, it.second, it.first))
            }
        }
        return list
    }

    /**
     * Removes the filter that a tag from toListContent stands for, then syncs the adapters. The
     * change is committed at once, without saveSelection.
     */
    fun modifySelections(item: Triple<Int, String, Any?>) {

        when (item.first) {
            1 -> {
                sDate = null
                sDateRaw?.clear()
            }
            2 -> {
                dateSelectKey = ""
            }
            3 -> {
                // Collects matches first and removes them after the loop, so the list is not
                // changed while forEach walks it. The Int key is compared through equals against
                // the Any? in item.third.
                val temp = mutableListOf<Pair<Int, String>>()
                sStatus.forEach {
                    if (it.first == item.third) {
                        temp.add(it)
                    }
                }
                sStatus.removeAll(temp)
            }
            4 -> {
                val temp = mutableListOf<Pair<Int, String>>()
                sType.forEach {
                    if (it.first == item.third) {
                        temp.add(it)
                    }
                }
                sType.removeAll(temp)
            }
        }
        refreshContent()
    }

    /**
     * Makes the visible widgets match the committed state and throws away uncommitted clicks. The
     * date section follows three cases: nothing committed, a quick chip committed, or a custom
     * range committed.
     */
    private fun refreshContent() {
        if (sDate == null && dateSelectKey == "") {
            dateSelectAdapter.selected.clear()
            dateSelectAdapter.notifyDataSetChanged()
            datePicker.clearDateOutside()
        } else if (dateSelectKey != "") {
            dateSelectAdapter.selected.clear()
            dateSelectAdapter.selected.add(dateSelectKey)
            dateSelectAdapter.notifyDataSetChanged()
            datePicker.clearDateOutside()
        } else {
            dateSelectAdapter.selected.clear()
            dateSelectAdapter.notifyDataSetChanged()
            // Restores the custom range in the picker from the raw values kept at commit time.
            sDateRaw?.let {
                datePicker.refreshData(it)
            }
        }
        statusAdapter.selected.clear()
        // Status chips are selected by label, so the label stored in sStatus is what gets
        // restored.
        statusAdapter.selected.addAll(sStatus.map {
            it.second
        })
        statusAdapter.notifyDataSetChanged()
        typeListAdapter.selected.clear()
        // Type rows are selected by position, so the stored index is what gets restored.
        typeListAdapter.selected.addAll(sType.map {
            it.first
        })
        typeListAdapter.notifyDataSetChanged()
    }

    /**
     * Commits what the adapters show. A quick chip wins over the picker; only when no chip is
     * selected is the picker range read.
     */
    private fun saveSelection() {
        if (dateSelectAdapter.selected.isNotEmpty()) {
            dateSelectKey = dateSelectAdapter.selected.first()
            sDate = null
            sDateRaw?.clear()
        } else {
            dateSelectKey = ""
            sDate = datePicker.getSelectionText()
            sDateRaw = datePicker.getSelectionRaw().toMutableList()
        }
        sStatus.clear()
        statusAdapter.selected.forEach {
            // Maps the selected label back to its option to get the numeric code. Labels that
            // match no option are skipped.
            val temp = statusSearchList.find { p ->
                p.first == it
            }
            if (temp != null) {
                sStatus.add(Pair(temp.second.toInt(), it))
            }
        }
        sType.clear()
        typeListAdapter.selected.forEach {
            // If a selected row has no leaf, an empty name is stored for it.
            sType.add(Pair(it, typeListAdapter.list[it].leaf?.processName ?: ""))
        }
    }

    /**
     * Returns this so the call can be chained before initContent.
     */
    fun setLimitAndDefault(isLimit: Boolean): ListSearchPopView {
        this.limits = isLimit
        return this
    }

    fun showSearchWindow(parent: View, delegate: PopSearchAction) {
        // Set by the three buttons before they dismiss the popup, so the dismiss listener does not
        // run refreshContent and onClose a second time. A dismiss from anywhere else leaves it
        // false.
        var ref = false
        val rootDateCenter = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_filter_advance_search_window_old, null, true) as View
        val filterContent = rootDateCenter.findViewById<View>(R.id.filter_window_content) as? LinearLayout
        // -1 for width and height asks for a full-size popup (MATCH_PARENT).
        val popSearch = createWindow(rootDateCenter, -1, -1)
        val windowRoot = rootDateCenter.findViewById<View>(R.id.filter_window_root) as? View
        val reset = rootDateCenter.findViewById<View>(R.id.filter_window_reset) as? TextView
        reset?.text = "取消"
        reset?.setTextColor(ColorUtil.parseColor("darkgray"))
        val ok = rootDateCenter.findViewById<View>(R.id.filter_window_ok) as? TextView
        ok?.setTextColor(ColorUtil.parseColor("blue"))
        // A tap on the dimmed root area behaves like cancel: pending clicks are dropped and the
        // delegate is told the window closed.
        windowRoot?.setOnClickListener {
            ref = true
            // searchContent is reused every time the window opens. It must be detached here,
            // because Android refuses to add a view that still has a parent.
            filterContent?.removeAllViews()
            popSearch.dismiss()
            refreshContent()
            delegate.onClose()
        }
        reset?.setOnClickListener {
            ref = true
            filterContent?.removeAllViews()
            popSearch.dismiss()
            refreshContent()
            delegate.onClose()
        }
        // Only OK commits, and it calls saveSelection before onConfirm so the delegate reads the
        // new values.
        ok?.setOnClickListener {
            // 保存
            ref = true
            filterContent?.removeAllViews()
            popSearch.dismiss()
            saveSelection()
            delegate.onConfirm()
        }
        // Runs on every dismiss. It hides the keyboard using the content's window token, which is
        // why it runs before the views are removed.
        popSearch.setOnDismissListener {
            val imm = parent.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.hideSoftInputFromWindow(filterContent?.windowToken, 0)
            filterContent?.removeAllViews()
            if (!ref) {
                refreshContent()
                delegate.onClose()
            }
        }
        popSearch.setDarkStyle(-1)
        popSearch.setDarkColor(ColorUtil.parseColor("#a0000000"))
        popSearch.resetDarkPosition()
        popSearch.darkFillScreen()
        popSearch.animationStyle = R.style.RightAnimationWindow
        popSearch.showAtLocation(parent, Gravity.CENTER, 0, 0)
        delegate.onShow()
        // Adds the shared filter view only after the popup is shown and onShow has run.
        filterContent?.addView(searchContent, LinearLayout.LayoutParams(-1, -1))
    }

    /**
     * Builds a focusable popup so key and input events go to it while it is open.
     */
    private fun createWindow(windowView: View, width: Int, height: Int): BackgroundDarkPopupWindow {
        val popWindow = BackgroundDarkPopupWindow(windowView, width, height)
        popWindow.setFocusable(true)
        popWindow.setBackgroundDrawable(BitmapDrawable())
        popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED)
        popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        return popWindow
    }

    /**
     * Chip adapter with selection kept by label (the first element). A click on a selected chip
     * deselects it; otherwise the chip is added, or it replaces the selection when isMultiSelected
     * is false.
     */
    private class SimpleAdapter(val list: List<Pair<String, String>>) :
        RecyclerView.Adapter<SimpleAdapter.SimpleVH>() {
        val selected = mutableSetOf<String>()
        var listener: ((view: View) -> Unit)? = null
        /**
         * Never changed in the shown code, so every chip gets a click listener.
         */
        var isSelectable = true
        var isMultiSelected = false

        class SimpleVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val name = itemView.findViewById<TextView>(R.id.name)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SimpleAdapter.SimpleVH {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.nu_item_approval_simple_search_content, parent, false)
            return SimpleVH(view)
        }

        override fun getItemCount(): Int = list.size

        override fun onBindViewHolder(holder: SimpleAdapter.SimpleVH, originPosition: Int) {
            val name = list[originPosition].first
            holder.name.text = name
            // Both branches set the background and text color, because recycled holders keep the
            // state from their last bind.
            if (selected.contains(name)) {
                holder.name.background = ContextCompat.getDrawable(
                    holder.name.context,
                    R.drawable.bg_button_approval
                )
                holder.name.setTextColor(holder.name.context.resources.getColor(R.color.white_text_color, null))
            } else {
                holder.name.background = ContextCompat.getDrawable(
                    holder.name.context, R.drawable.bg_nu_button_abort
                )
                holder.name.setTextColor(holder.name.context.resources.getColor(R.color.col_approval_text, null))
            }
            if (isSelectable) {
                holder.itemView.setOnClickListener { p ->
                    if (selected.contains(name)) {
                        selected.remove(name)
                    } else if (isMultiSelected) {
                        selected.add(name)
                    } else {
                        selected.clear()
                        selected.add(name)
                    }
                    // Rebinds all items so that any chip cleared in single-select mode is redrawn,
                    // then tells the owner about the click.
                    notifyDataSetChanged()
                    listener?.invoke(p)
                }
            }
        }
    }

    /**
     * List adapter that mixes group headers (rows with no leaf) and selectable process rows.
     * Selection is kept by position.
     */
    private class SimpleListAdapter(val list: List<AppGridModel>) :
        RecyclerView.Adapter<SimpleListAdapter.SimpleVH>() {
        val selected = mutableSetOf<Int>()
        var listener: ((view: View) -> Unit)? = null
        var isMultiSelected = false

        class SimpleVH(itemView: View, var type: Int = 1) : RecyclerView.ViewHolder(itemView) {
            val name = itemView.findViewById<TextView>(R.id.name)
            val line = itemView.findViewById<View>(R.id.divider_line)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SimpleListAdapter.SimpleVH {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.nu_item_approval_list_search_content, parent, false)
            return SimpleVH(view, viewType)
        }

        override fun getItemViewType(position: Int): Int {
            // Type 1 marks a process row and type 0 a group header. onCreateViewHolder passes the
            // type into the holder so that onBindViewHolder can branch on it.
            return if (list[position].leaf != null) 1 else 0
        }


        override fun getItemCount(): Int = list.size

        override fun onBindViewHolder(holder: SimpleListAdapter.SimpleVH, originPosition: Int) {
            // Header rows get no click listener. Because of their separate view type, a header
            // holder is never reused for a process row, so headers stay unclickable.
            if (holder.type == 0) {
                holder.name.text = list[originPosition].groupName ?: ""
                holder.name.gravity = Gravity.NO_GRAVITY
                holder.line.visibility = View.INVISIBLE
            } else {
                holder.name.text = list[originPosition].leaf!!.processName
                holder.name.gravity = Gravity.CENTER
                holder.line.visibility = View.VISIBLE
                // Resets to the normal background first, because recycled holders may still show
                // the selected color.
                holder.itemView.setBackgroundColor(
                    holder.itemView.context.resources.getColor(R.color.col_box_up_line_2, null)
                )
                if (selected.contains(originPosition)) {
                    holder.itemView.setBackgroundColor(
                        holder.itemView.context.resources.getColor(R.color.primary, null)
                    )
                    holder.name.setTextColor(
                        holder.name.context.resources.getColor(R.color.white_text_color, null)
                    )
                } else {
                    holder.name.setTextColor(
                        holder.name.context.resources.getColor(R.color.col_approval_text, null)
                    )
                }
                // The same toggle rules as SimpleAdapter apply, but the stored value is the row
                // position, which is why the list must not change order while a selection is held.
                holder.itemView.setOnClickListener { p ->
                    if (selected.contains(originPosition)) {
                        selected.remove(originPosition)
                    } else if (isMultiSelected) {
                        selected.add(originPosition)
                    } else {
                        selected.clear()
                        selected.add(originPosition)
                    }
                    notifyDataSetChanged()
                    listener?.invoke(p)
                }
            }
        }
    }
}
