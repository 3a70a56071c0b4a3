/*
 * Shows itinerary points as a scrollable list that is filtered by one selected path type and by a
 * set of selected point types, as the list-mode counterpart to the map. Data arrives through the
 * overridden refreshData(data), is kept in originData, and each filter change recomputes the
 * visible rows through the private refreshData(), which also switches between the placeholder and
 * the list. Both filter buttons open the same anchored popup, fed by a supplier that is read when
 * the popup is built. ListAdapter draws each row as a location or event card, and when path
 * display is enabled it adds a timeline column whose line segments, start/end markers and colours
 * come from the selected path type.
 */
package com.ixrenix.apaas.widget.view.itinerarymap

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.ixrenix.apaas.base.component.view.ArrayPlaceholderView
import com.ixrenix.apaas.base.component.view.PlaceholderType
import com.ixrenix.apaas.base.component.viewmodel.base.FormDynamicView
import com.ixrenix.apaas.lbs.map.QuaroraMapIconMaker
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.manager.IconDataManager
import com.ixrenix.apaas.widget.util.WidgetUtil
import com.ixrenix.apaas.widget.xchart.bar.ColorUtil
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ItineraryListModeView @JvmOverloads constructor(
    context: Context,
    val operation: FormItineraryMap.MapViewOperation,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : FrameLayout(context, attrs, defStyle), FormItineraryMap.SubViewOperation {

    /**
     * Full unfiltered point list from the last refreshData(data) call; null until then, which the
     * filters treat as an empty list.
     */
    private var originData: List<FormItineraryMap.ViewPoint>? = null
    /**
     * Key of the single selected path type; stays empty when operation has no path types, and then
     * no path filter is applied.
     */
    private var pathKeySelected: String = ""
    /**
     * Keys of the point types whose rows are shown; updateFilter toggles entries, so it holds a
     * key at most once.
     */
    private var pointKeySelected: MutableList<String> = mutableListOf()
    /**
     * Holds operation.pathTypes, so the isSelected flags changed here are the ones the popup list
     * renders.
     */
    private val filterPathTypes: List<FormItineraryMap.PathTypeData> = operation.pathTypes

    /**
     * Runs when a path type is picked in the popup: stores the new key, updates the label, passes
     * both the new path and the refiltered rows to the adapter, then closes the popup, because
     * only one path can be active.
     */
    private val pathTypeSelectorOnClick: (String, Int, PopupWindow) -> Boolean = { key, _, popupView ->
        filterPathTypes.forEach {
            it.isSelected = false
        }
        filterPathTypes.find {
            it.key == pathKeySelected
        }?.isSelected = true
        pathKeySelected = key
        tvPathTypeSelector?.text = filterPathTypes.find {
            it.key == pathKeySelected
        }?.text
        listAdapter?.update(refreshPath(), refreshData())
        popupView.dismiss()
        true
    }

    /**
     * Point types allow several selections, so the popup stays open; the local filter is toggled
     * first and operation is then told which key changed, tagged as coming from the List view.
     */
    private val pointTypeSelectorOnClick: (String, Int, PopupWindow) -> Boolean = { key, type, _ ->
        updateFilter(key, type)
        operation.updateFilter(FormItineraryMap.ViewSwitchType.List, key, type)
        true
    }

    private var tvPathTypeSelector: TextView? = null
    private var pathTypeSelector: View? = null
    private var modeSwitch: View? = null
    private var pointTypeSelector: View? = null
    private var tvPointTypeSelector: TextView? = null
    private lateinit var placeholder: ArrayPlaceholderView
    private lateinit var dataList: XRecyclerView
    private var listAdapter: ListAdapter? = null

    /**
     * Builds the toolbar and list, then sets the initial filters from the operation's path and
     * point types; the adapter is created before any data has arrived, so the first refreshData()
     * yields no rows and shows the empty placeholder.
     */
    init {
        inflate(context, R.layout.layout_itinerary_list_mode, this)
        findViewById<ImageView>(R.id.ic_path_selector).setImageBitmap(IconDataManager.getIcon(context, "chevron-down-l-f", Color.GRAY, 14))
        findViewById<ImageView>(R.id.ic_point_selector).setImageBitmap(IconDataManager.getIcon(context, "chevron-down-l-f", Color.GRAY, 14))
        findViewById<ImageView>(R.id.ic_switch_to_list).setImageBitmap(IconDataManager.getIcon(context, "map", ColorUtil.parseColor("#191919"), 18))

        tvPathTypeSelector = findViewById(R.id.tv_path_type_selected)
        pathTypeSelector = findViewById<View?>(R.id.layout_path_type_selected)
        // The supplier resets every isSelected flag from pathKeySelected each time the popup
        // opens, so the highlighted row always matches the stored key.
        pathTypeSelector?.setOnClickListener {
            showPopup(
                pathTypeSelector!!,
                {
                    filterPathTypes.forEach {
                        it.isSelected = false
                    }
                    filterPathTypes.find {
                        it.key == pathKeySelected
                    }?.isSelected = true
                    filterPathTypes
                },
                pathTypeSelectorOnClick
            )
        }

        pointTypeSelector = findViewById<View?>(R.id.layout_point_type_selected)
        tvPointTypeSelector = findViewById(R.id.tv_point_type_selected)
        pointTypeSelector?.setOnClickListener {
            showPopup(
                pointTypeSelector!!,
                {
                    // Only Location-type point types are offered, and those whose key
                    // ItineraryMapUtil.isPathPointKey reports true are left out; any other type
                    // makes the filter return false.
                    operation.pointTypes
                        .filter { pointType ->
                            pointType.pointType
                                .takeIf { it == FormItineraryMap.TypesOfPointer.Location.value }
                                ?.let {
                                    !ItineraryMapUtil.isPathPointKey(pointType.key)
                                } ?: false
                        }
                },
                pointTypeSelectorOnClick,
            )
        }

        // Hide the point type selector when legend toggling is disabled
        if (operation.vmDelegate?.isLegendToggleEnable() == false) {
            if (pointTypeSelector != null) {
                pointTypeSelector?.visibility = GONE
            }
            if (pathTypeSelector != null) {
                (pathTypeSelector?.layoutParams as? MarginLayoutParams)?.also {
                    // With the point selector hidden, the path selector gets a 16dp right margin;
                    // assigning layoutParams back to itself makes the view apply the changed
                    // margin.
                    it.rightMargin = DisplayUtil.dp2px(16f)
                }
                pathTypeSelector?.layoutParams = pathTypeSelector?.layoutParams
            }
        }

        // The first path type is selected by default, so when path types exist the path filter is
        // always active.
        if (operation.pathTypes.isNotEmpty()) {
            pathKeySelected = operation.pathTypes.first().key
            tvPathTypeSelector?.text = operation.pathTypes.find { it.key == pathKeySelected }?.text
        } else {
            // Without path types the path selector is hidden and the point selector gets a 16dp
            // left margin, reapplied by assigning its layoutParams again.
            pathTypeSelector?.visibility = GONE
            tvPathTypeSelector?.text = ""
            (pointTypeSelector?.layoutParams as? MarginLayoutParams)?.also {
                it.leftMargin = DisplayUtil.dp2px(16f)
            }
            pointTypeSelector?.layoutParams = pointTypeSelector?.layoutParams
        }

        // Initial point filter and label are taken from the isSelected flags of
        // operation.pointTypes, with labels joined by commas in list order.
        pointKeySelected = operation.pointTypes.filter { it.isSelected }.map { it.key }.toMutableList()
        tvPointTypeSelector?.text = operation.pointTypes.filter { it.isSelected }.joinToString(",") { it.text }

        placeholder = findViewById(R.id.ic_placeholder)
        dataList = findViewById(R.id.list_itinerary_data)
        // Paging and pull-to-refresh are turned off, because the whole list is supplied at once
        // through refreshData(data).
        dataList.setLoadingMoreEnabled(false)
        dataList.setPullRefreshEnabled(false)
        dataList.layoutManager = LinearLayoutManager(context)
        // The adapter receives operation through a lambda and reads it at bind time.
        listAdapter = ListAdapter(context, refreshPath(), refreshData()) { operation }
        modeSwitch = findViewById(R.id.layout_switch_to_list)
        // This button leaves list mode by asking operation to show the Map view.
        modeSwitch?.setOnClickListener {
            operation.switchView(FormItineraryMap.ViewSwitchType.Map)
        }

        dataList.adapter = listAdapter

        // Puts the placeholder into its Empty state until data arrives.
        setEmpty()
    }

    /**
     * Placeholder and list are mutually exclusive: each state helper makes one visible and hides
     * the other.
     */
    private fun setLoading() {
        placeholder.visibility = VISIBLE
        placeholder.placeholderType = PlaceholderType.Loading
        dataList.visibility = GONE
    }

    private fun setEmpty() {
        placeholder.visibility = VISIBLE
        placeholder.placeholderType = PlaceholderType.Empty
        dataList.visibility = GONE
    }

    private fun setHasData() {
        placeholder.visibility = GONE
        dataList.visibility = VISIBLE
    }

    /**
     * Returns the path type whose key equals pathKeySelected, or null when none matches.
     */
    private fun refreshPath(): FormItineraryMap.PathTypeData? {
        return operation.pathTypes.find {
            it.key == pathKeySelected
        }
    }

    /**
     * Filters in two stages: by path key when one is selected, then keeps only non-path points
     * whose pointKey is selected. Example: A(path p1, type k1), B(path p2, type k1), C(path p1,
     * path point) with p1 and k1 selected gives [A].
     */
    private fun refreshData(): List<FormItineraryMap.ViewPoint> {
        val pathFilterdData = if (pathKeySelected.isNotBlank()) {
            originData?.filter { it.pathKey == pathKeySelected } ?: emptyList()
        } else {
            originData ?: emptyList()
        }
        return pathFilterdData.filter {
            !it.isPathPoint && pointKeySelected.contains(it.pointKey)
        }.also {
            // Side effect: every call updates the placeholder, so callers never set the empty or
            // data state themselves.
            if (it.isEmpty()) {
                setEmpty()
            } else {
                setHasData()
            }
        }
    }

    /**
     * Toggles key in the point filter, so calling it twice with the same key restores the earlier
     * state; type is not used here.
     */
    fun updateFilter(key: String, type: Int) {
        if (pointKeySelected.contains(key)) {
            pointKeySelected.remove(key)
        } else {
            pointKeySelected.add(key)
        }
        // The label lists the selected types in the order of operation.pointTypes, not in the
        // order they were clicked.
        tvPointTypeSelector?.text = operation.pointTypes.filter {
            pointKeySelected.contains(it.key)
        }.joinToString(",") { it.text }
        // Passing null as the path keeps the adapter's current path and updates only the rows.
        listAdapter?.update(null, refreshData())
    }

    /**
     * Stores the new data and builds a new adapter instead of calling update, so that isTimeline,
     * which is fixed when an adapter is created, is read again from operation.
     */
    override fun refreshData(data: List<FormItineraryMap.ViewPoint>) {
        originData = data
        listAdapter = ListAdapter(context, refreshPath(), refreshData()) { operation }
        dataList.adapter = listAdapter
    }

    /**
     * Opens a filter list directly below container with the same width; pointData is passed on to
     * PointTypeAdapter, and onItemClick also receives the popup so the handler can close it.
     */
    private fun showPopup(container: View, pointData: () -> List<FormItineraryMap.BasePointData>, onItemClick: (String, Int, PopupWindow) -> Boolean) {
        // The popup width is taken from container, so before container is laid out (width 0) the
        // call is posted and retried on a later frame.
        if (container.width == 0) {
            container.post {
                showPopup(container, pointData, onItemClick)
            }
            return
        }

        val view: View = LayoutInflater.from(context).inflate(R.layout.pop_map_list_mode_filter, null)
        // The final true makes the popup focusable, so it takes key and touch input while it is
        // shown.
        val window = PopupWindow(view, container.width, LayoutParams.WRAP_CONTENT, true)

        val popupList = view.findViewById<RecyclerView>(R.id.list_pop_map_list_mode)

        val data = mutableListOf<String>()
        for (i in 0..19) {
            data.add("Item $i")
        }

        popupList.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(context)
        (popupList.layoutManager as androidx.recyclerview.widget.LinearLayoutManager).orientation = androidx.recyclerview.widget.LinearLayoutManager.VERTICAL

        // Row clicks carry a key and an index; the popup window is added here so the handler can
        // dismiss it.
        popupList.adapter = PointTypeAdapter(
            typeDatas = pointData,
            onItemClick = { it, index ->
                onItemClick(it, index, window)
            },
            itemClickable = true,
            isHorizontal = false,
        )

        window.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.bg_popup_map_list_mode))
        window.isOutsideTouchable = true
        window.elevation = 20f
        // Clipping is turned off, so the popup may extend past the screen edge rather than being
        // moved to fit.
        window.isClippingEnabled = false

        // Set the touch interceptor to handle touch events
        window.setTouchInterceptor { _, event ->
            if (event.action == MotionEvent.ACTION_OUTSIDE) {
                // Close the PopupWindow when touching outside
                window.dismiss()
                // Returning true consumes the outside touch after dismissing; every other event
                // returns false and reaches the popup normally.
                true
            } else {
                false
            }
        }

        // Positioning is posted so it runs after pending layout, when the anchor's screen position
        // is final; the popup is placed 8dp below the anchor's bottom edge and aligned with its
        // left edge.
        container.post {
            val location = IntArray(2)
            container.getLocationOnScreen(location)

            window.showAtLocation(
                container,
                Gravity.NO_GRAVITY,
                location[0],
                location[1] + container.height + WidgetUtil.dpToPixel(context, 8)
            )
        }
    }

    /**
     * Binds filtered points to location or event rows; filterPath supplies line colour, dash style
     * and whether start and end markers are shown, and startKey/endKey mark the first and last
     * location rows.
     */
    private class ListAdapter(
        val context: Context,
        var filterPath: FormItineraryMap.PathTypeData?,
        var filterData: List<FormItineraryMap.ViewPoint>,
        val operation: () -> FormItineraryMap.MapViewOperation
    ) : RecyclerView.Adapter<ViewHolder>() {

        /**
         * Keys of the rows that get the start and end markers; both are empty when markers are off
         * or no location row exists.
         */
        var startKey = ""
        var endKey = ""
        /**
         * True only when the delegate allows paths and operation has at least one path type; read
         * once, so a later change needs a new adapter.
         */
        private val isTimeline = (operation().vmDelegate?.isPathEnable() ?: false) && operation().pathTypes.isNotEmpty()

        init {
            identifyStartAndEnd()
        }

        /**
         * A null newPath keeps the current path. Start and end markers are recomputed before the
         * whole list is redrawn, because any row can gain or lose a marker.
         */
        fun update(newPath: FormItineraryMap.PathTypeData?, newData: List<FormItineraryMap.ViewPoint>) {
            newPath?.also {
                filterPath = it
            }
            filterData = newData
            identifyStartAndEnd()
            notifyDataSetChanged()
        }

        /**
         * Takes the first and last rows whose point type is Location, in filterData order.
         * Example: rows [event E, location L1, location L2] give startKey L1 and endKey L2; with a
         * single location row both keys are that row's key.
         */
        private fun identifyStartAndEnd() {
            if (filterPath?.identifyStartAndEnd == true) {
                val locationPointKey = operation().pointTypes
                    .filter {
                        it.pointType == FormItineraryMap.TypesOfPointer.Location.value
                    }
                    .map {
                        it.key
                    }
                val locationData = filterData
                    .filter {
                        it.pointKey in locationPointKey
                    }

                if (locationData.isNotEmpty()) {
                    startKey = locationData.first().key
                    endKey = locationData.last().key
                } else {
                    startKey = ""
                    endKey = ""
                }
            } else {
                startKey = ""
                endKey = ""
            }
        }

        /**
         * View type 1 uses the event layout; every other type uses the location layout.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            when (viewType) {
                1 -> {
                    return EventViewHolder(
                        LayoutInflater.from(parent.context).inflate(R.layout.layout_item_map_list_event_mode, parent, false)
                    )
                }

                else -> {
                    return LocationViewHolder(
                        LayoutInflater.from(parent.context).inflate(R.layout.layout_item_map_list_mode, parent, false)
                    )
                }
            }
        }

        override fun getItemViewType(position: Int): Int {
            // Event point types map to 1; Location types and point keys with no matching type map
            // to 0 and are drawn as locations.
            when (operation().pointTypes.find { it.key == filterData[position].pointKey }?.pointType) {
                FormItineraryMap.TypesOfPointer.Location.value -> {
                    return 0
                }
                FormItineraryMap.TypesOfPointer.Event.value -> {
                    return 1
                }
                else -> return 0
            }
        }

        override fun getItemCount(): Int {
            return filterData.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val point = filterData[position]
            // The location card is made visible again on each bind, because row views are reused.
            if (holder is LocationViewHolder) {
                holder.layoutPointCard.visibility = VISIBLE
                parseLoacationView(holder, position, point)
            } else if (holder is EventViewHolder) {
                parseEventView(holder, position, point)
            }
        }

        /**
         * Draws an event row: optional timeline column with two line segments and a coloured dot,
         * the point-type title, an icon image or icon text, and the dynamic card.
         */
        private fun parseEventView(holder: EventViewHolder, position: Int, item: FormItineraryMap.ViewPoint) {
            parseEventItemStyle(holder, isTimeline)
            // Only the first row of a list without a timeline gets a 16dp top margin; the others
            // are reset to 0 because the row view may be reused from position 0.
            if (position == 0 && !isTimeline) {
                val layoutParams = holder.itemView.layoutParams as RecyclerView.LayoutParams
                layoutParams.topMargin = WidgetUtil.dpToPixel(context, 16)
                holder.itemView.layoutParams = layoutParams
            } else {
                val layoutParams = holder.itemView.layoutParams as RecyclerView.LayoutParams
                layoutParams.topMargin = WidgetUtil.dpToPixel(context, 0)
                holder.itemView.layoutParams = layoutParams
            }

            val point = operation().pointTypes.find {
                it.key == item.pointKey
            }

            if (isTimeline) {
                holder.tvLineTitle.text = point?.text ?: ""
                // This first visibility pass is partly overridden below. Final result: the top
                // segment is INVISIBLE on row 0 and the bottom segment is INVISIBLE on the last
                // row; a single row hides both, and INVISIBLE keeps their space so the dot stays
                // aligned.
                if (position == 0) {
                    holder.timelineTop.visibility = GONE
                    holder.timeline.visibility = VISIBLE
                } else if (position == filterData.size - 1) {
                    holder.timelineTop.visibility = VISIBLE
                    holder.timeline.visibility = GONE
                } else {
                    holder.timelineTop.visibility = VISIBLE
                    holder.timeline.visibility = VISIBLE
                }

                // The dot is built with empty icon values and only the row colour, and it replaces
                // whatever a reused row held before.
                val timelineIcon = QuaroraMapIconMaker(
                    context,
                    "",
                    "",
                    "",
                    item.color,
                    false,
                    false
                )

                holder.timelineIcon.removeAllViews()
                holder.timelineIcon.addView(timelineIcon, FrameLayout.LayoutParams(-1, -1))
                // A non-blank image icon takes priority over icon text; with neither, both icon
                // views are hidden.
                if (item.icon.isNotBlank()) {
                    holder.tvItemIcon.visibility = GONE
                    holder.imgItemIcon.visibility = VISIBLE
                    holder.imgItemIcon.setImageBitmap(IconDataManager.getIcon(context, item.icon))
                } else if (item.iconText.isNotBlank()) {
                    holder.tvItemIcon.visibility = VISIBLE
                    holder.imgItemIcon.visibility = GONE
                    holder.tvItemIcon.text = item.iconText
                } else {
                    holder.tvItemIcon.visibility = GONE
                    holder.imgItemIcon.visibility = GONE
                }
                holder.timeline.visibility = VISIBLE
                if (position == 0) {
                    holder.timelineTop.visibility = View.INVISIBLE
                }
                if (position == filterData.size - 1) {
                    holder.timeline.visibility = View.INVISIBLE
                }

                // Both segments use the path colour. Only the solid branch falls back to black
                // when no path is set.
                if (filterPath?.dashed == true) {
                    holder.timelineTop.lineColor = ColorUtil.parseColor(filterPath?.color)
                    holder.timelineTop.setLineStyle(DashedLineView.LineStyle.DASHED)

                    holder.timeline.lineColor = ColorUtil.parseColor(filterPath?.color)
                    holder.timeline.setLineStyle(DashedLineView.LineStyle.DASHED)
                } else {
                    holder.timelineTop.lineColor = ColorUtil.parseColor(filterPath?.color ?: "#000000")
                    holder.timelineTop.setLineStyle(DashedLineView.LineStyle.SOLID)

                    holder.timeline.lineColor = ColorUtil.parseColor(filterPath?.color ?: "#000000")
                    holder.timeline.setLineStyle(DashedLineView.LineStyle.SOLID)
                }
            }

            // The card gets the row key and the point-type key, which is empty when the type is
            // not found, so the delegate can fill the card.
            operation().vmDelegate?.apply {
                bindCardContent(
                    filterData[position].key,
                    point?.key ?: "",
                    holder.layoutPointCard
                )
            }
            // The click reads filterData at click time using the position captured at bind;
            // notifyDataSetChanged rebinds rows, so the listener is replaced after each update.
            holder.layoutPointCard.setOnClickListener {
                operation().vmDelegate?.apply {
                    cardClick(
                        filterData[position].key,
                        filterData[position].pointKey
                    )
                }
            }
            holder.layoutPointCard.layout.setListResueMode()
            holder.layoutPointCard.layout.markChildNodesDirty()
        }

        /**
         * Draws a location row: timeline column with date and time, three line segments, an icon
         * that shows start/end text on the marked rows, and the dynamic card.
         */
        private fun parseLoacationView(holder: LocationViewHolder, position: Int, item: FormItineraryMap.ViewPoint) {
            parseItemStyle(holder, isTimeline)
            if (position == 0 && !isTimeline) {
                val layoutParams = holder.itemView.layoutParams as RecyclerView.LayoutParams
                layoutParams.topMargin = WidgetUtil.dpToPixel(context, 16)
                holder.itemView.layoutParams = layoutParams
            } else {
                val layoutParams = holder.itemView.layoutParams as RecyclerView.LayoutParams
                layoutParams.topMargin = WidgetUtil.dpToPixel(context, 0)
                holder.itemView.layoutParams = layoutParams
            }

            val point = operation().pointTypes.find {
                it.key == item.pointKey
            }

            if (isTimeline) {
                holder.tvLineTitle.text = point?.text ?: ""
                // The date is read as epoch milliseconds; a blank date clears both labels so a
                // reused row does not keep an old value.
                item.date.takeIf { it.isNotBlank() }?.also {
                    val result = parseWithSimpleDateFormat(it)
                    holder.tvLineData.text = result.first
                    holder.tvLineTime.text = result.second
                } ?: also {
                    holder.tvLineData.text = ""
                    holder.tvLineTime.text = ""
                }

                var icon = item.icon
                var iconText = item.iconText
                holder.timelineTop.visibility = VISIBLE
                holder.timelineMiddle.visibility = VISIBLE
                holder.timelineBottom.visibility = VISIBLE
                // All segments are shown first, then the top one is hidden on row 0 and the bottom
                // one on the last row; INVISIBLE keeps the spacing.
                if (holder.timelineTop.visibility == VISIBLE && position == 0) {
                    holder.timelineTop.visibility = View.INVISIBLE
                }
                if (position == filterData.size - 1) {
                    holder.timelineBottom.visibility = View.INVISIBLE
                }

                // Marked rows show text instead of an icon. The start check runs after the end
                // check, so when a single location row is both start and end it shows the start
                // text.
                if (item.key == endKey) {
                    iconText = "终"
                    icon = ""
                }
                if (item.key == startKey) {
                    iconText = "起"
                    icon = ""
                }

                val timelineIcon = QuaroraMapIconMaker(
                    context,
                    "",
                    icon,
                    iconText,
                    item.color,
                    false,
                    false
                )

                holder.timelineIcon.removeAllViews()
                holder.timelineIcon.addView(timelineIcon, FrameLayout.LayoutParams(-1, -1))

                // All three segments share the path colour and dash style; only the solid branch
                // falls back to black when no path is set.
                if (filterPath?.dashed == true) {
                    holder.timelineTop.lineColor = ColorUtil.parseColor(filterPath?.color)
                    holder.timelineTop.setLineStyle(DashedLineView.LineStyle.DASHED)

                    holder.timelineMiddle.lineColor = ColorUtil.parseColor(filterPath?.color)
                    holder.timelineMiddle.setLineStyle(DashedLineView.LineStyle.DASHED)

                    holder.timelineBottom.lineColor = ColorUtil.parseColor(filterPath?.color)
                    holder.timelineBottom.setLineStyle(DashedLineView.LineStyle.DASHED)
                } else {
                    holder.timelineTop.lineColor = ColorUtil.parseColor(filterPath?.color ?: "#000000")
                    holder.timelineTop.setLineStyle(DashedLineView.LineStyle.SOLID)

                    holder.timelineMiddle.lineColor = ColorUtil.parseColor(filterPath?.color ?: "#000000")
                    holder.timelineMiddle.setLineStyle(DashedLineView.LineStyle.SOLID)

                    holder.timelineBottom.lineColor = ColorUtil.parseColor(filterPath?.color ?: "#000000")
                    holder.timelineBottom.setLineStyle(DashedLineView.LineStyle.SOLID)
                }
            }

            operation().vmDelegate?.apply {
                bindCardContent(
                    filterData[position].key,
                    point?.key ?: "",
                    holder.layoutPointCard
                )
            }
            holder.layoutPointCard.setOnClickListener {
                operation().vmDelegate?.apply {
                    cardClick(
                        filterData[position].key,
                        filterData[position].pointKey
                    )
                }
            }
            holder.layoutPointCard.layout.setListResueMode()
            holder.layoutPointCard.layout.markChildNodesDirty()
        }

        /**
         * Formats epoch milliseconds with the device's default locale and time zone. Example: "0"
         * in a UTC zone gives ("1970-01-01", "00:00"). A non-numeric string makes toLong throw
         * NumberFormatException.
         */
        private fun parseWithSimpleDateFormat(timestamp: String): Pair<String, String> {
            val timestampLong = timestamp.toLong()
            val date = Date(timestampLong)
            val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
            return Pair(dateFormat.format(date), timeFormat.format(date))
        }

        /**
         * Sets the base visibility of the timeline views for event rows; parseEventView then
         * refines it per position when isTimeline is true.
         */
        private fun parseEventItemStyle(holder: EventViewHolder, isTimeline: Boolean) {
            holder.timelineTop.visibility = if (isTimeline) VISIBLE else GONE
            holder.timeline.visibility = if (isTimeline) VISIBLE else GONE
            holder.timelineIcon.visibility = if (isTimeline) VISIBLE else GONE
            holder.tvItemIcon.visibility = if (isTimeline) VISIBLE else GONE
            holder.imgItemIcon.visibility = if (isTimeline) VISIBLE else GONE
            holder.tvLineTitle.visibility = if (isTimeline) VISIBLE else GONE
        }

        /**
         * Sets the base visibility for location rows; without a timeline the bottom segment is
         * INVISIBLE rather than GONE, so it keeps its space in the row layout.
         */
        private fun parseItemStyle(holder: LocationViewHolder, isTimeline: Boolean) {
            holder.timelineTop.visibility = if (isTimeline) VISIBLE else GONE
            holder.timelineMiddle.visibility = if (isTimeline) VISIBLE else GONE
            holder.timelineBottom.visibility = if (isTimeline) VISIBLE else INVISIBLE
            holder.timelineIcon.visibility = if (isTimeline) VISIBLE else GONE
            holder.tvLineTime.visibility = if (isTimeline) VISIBLE else GONE
            holder.tvLineData.visibility = if (isTimeline) VISIBLE else GONE
            holder.tvLineTitle.visibility = if (isTimeline) VISIBLE else GONE
        }

        /**
         * Looks up the location row's views once per holder, so binding does not repeat
         * findViewById.
         */
        class LocationViewHolder(itemView: View) : ViewHolder(itemView) {
            val timelineTop: DashedLineView = itemView.findViewById(R.id.line_timeline_top)
            val timelineMiddle: DashedLineView = itemView.findViewById(R.id.line_timeline_middle)
            val timelineBottom: DashedLineView = itemView.findViewById(R.id.line_timeline_bottom)
            val layoutPointCard: FormDynamicView = itemView.findViewById(R.id.layout_point_card)
            val timelineIcon: FrameLayout = itemView.findViewById(R.id.img_timeline_icon)
            val tvLineTime: TextView = itemView.findViewById(R.id.tv_timeline_time)
            val tvLineData: TextView = itemView.findViewById(R.id.tv_timeline_date)
            val tvLineTitle: TextView = itemView.findViewById(R.id.tvTimelineTitle)
        }

        /**
         * Looks up the event row's views once per holder; it has only a top and a bottom segment,
         * plus separate image and text icon views.
         */
        class EventViewHolder(itemView: View) : ViewHolder(itemView) {
            val timelineTop: DashedLineView = itemView.findViewById(R.id.line_timeline_top)
            val timeline: DashedLineView = itemView.findViewById(R.id.line_timeline)
            val timelineIcon: FrameLayout = itemView.findViewById(R.id.img_timeline_icon)
            val tvItemIcon: TextView = itemView.findViewById(R.id.tv_item_icon)
            val imgItemIcon: ImageView = itemView.findViewById(R.id.img_item_icon)
            val tvLineTitle: TextView = itemView.findViewById(R.id.tvTimelineTitle)
            val layoutPointCard: FormDynamicView = itemView.findViewById(R.id.layout_point_card)
        }
    }
}
