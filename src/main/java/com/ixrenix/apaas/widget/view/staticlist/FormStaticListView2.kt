/*
 * Shows form rows as FormDynamicView children of a vertical LinearLayout laid over a placeholder,
 * capped at MAX_ROWS rows however long the list is. rowViews mirrors the container's children
 * one-to-one and in the same order, and every change path keeps the two in step. refresh resizes
 * and rebinds everything, while the insert and remove notifications patch a single row when the
 * new list size matches and otherwise fall back to a full resync. Content and clicks go through
 * FormStaticListView's VmOperDelegate, and because nothing here scrolls, data changes and
 * container height changes are all reported to the ViewObservable.
 */
package com.ixrenix.apaas.widget.view.staticlist

import android.content.Context
import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.ViewObservable
import com.ixrenix.apaas.base.component.view.ArrayPlaceholderView
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.base.component.view.PlaceholderType
import com.ixrenix.apaas.base.component.viewmodel.base.FormDynamicView
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.widget.R

/**
 * Static-list container that lays out its rows in a vertical LinearLayout
 * instead of a RecyclerView, showing at most MAX_ROWS rows.
 */
class FormStaticListView2(context: Context) : FrameLayout(context), FormViewBehavior<Any?> {
    companion object {
        private const val MAX_ROWS = 20
    }

    private val placeholder = ArrayPlaceholderView(context).apply {
        placeholderType = PlaceholderType.Empty
    }
    private val dataContainer = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
    }
    /**
     * Kept in the same order as dataContainer's children, so index i here is child i there.
     */
    private val rowViews = mutableListOf<FormDynamicView>()
    private var viewObservable: ViewObservable? = null
    private var vmOperDelegate: FormStaticListView.VmOperDelegate? = null
    private var radius = 0f

    init {
        addView(placeholder, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(dataContainer, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))

        // oldHeight > 0 skips the first layout up from zero height. Posting defers the report and
        // re-layout until the current layout pass ends.
        dataContainer.addOnLayoutChangeListener { _, left, top, right, bottom, _, oldTop, _, oldBottom ->
            val newHeight = bottom - top
            val oldHeight = oldBottom - oldTop
            if (newHeight != oldHeight && oldHeight > 0) {
                post {
                    notifyChildHeightChanged()
                    dataContainer.requestLayout()
                    requestLayout()
                }
            }
        }
    }

    fun notifyChildHeightChanged() {
        viewObservable?.onViewHeightChange()
    }

    fun setListObservable(observable: ViewObservable) {
        viewObservable = observable
    }

    fun setListBg(color: Int) {
        setBackgroundColor(color)
    }

    fun setVmOperDelegate(delegate: FormStaticListView.VmOperDelegate) {
        vmOperDelegate = delegate
    }

    override fun getView(): View = this

    fun loading() {
        placeholder.placeholderType = PlaceholderType.Loading
        placeholder.visibility = View.VISIBLE
        dataContainer.visibility = View.GONE
    }

    fun empty() {
        placeholder.placeholderType = PlaceholderType.Empty
    }

    /**
     * Reuses existing row views and rebinds them instead of recreating them. Items beyond MAX_ROWS
     * get no row, so a 25-item list shows 20 rows.
     */
    override fun refresh(data: FormViewData<Any?>) {
        @Suppress("UNCHECKED_CAST")
        val list = data.value as List<Any>
        syncRowViews(list.size)
        bindAll()
        updateVisibility(list.isNotEmpty())
        viewObservable?.onViewHeightChange()
    }

    fun notifyDataSetChanged(data: FormViewData<List<Any>>) {
        // Casts FormViewData<List<Any>> to FormViewData<Any?> so that the refresh path runs
        // unchanged.
        refresh(data as FormViewData<Any?>)
    }

    fun notifyItemInserted(position: Int, newData: FormViewData<List<Any>>) {
        // The fast path needs room under MAX_ROWS, a position from 0 to size inclusive and a list
        // exactly one longer. Only the new row is bound there, and clicks resolve their index
        // afresh through indexOf. With 20 rows and a 21-item list, the call falls to syncRowViews,
        // which keeps 20 rows and rebinds all of them.
        if (rowViews.size < MAX_ROWS && position in 0..rowViews.size && newData.value.size == rowViews.size + 1) {
            val rowView = createRowView()
            rowViews.add(position, rowView)
            dataContainer.addView(rowView, position)
            bindRow(position, rowView)
        } else {
            syncRowViews(newData.value.size)
            bindAll()
        }
        updateVisibility(newData.value.isNotEmpty())
        viewObservable?.onViewHeightChange()
    }

    fun notifyItemRemoved(position: Int, newData: FormViewData<List<Any>>) {
        // Takes the fast path only when position is a current row and the list shrank by exactly
        // one. With 20 rows and a new 20-item list the sizes don't match, so every row rebinds.
        if (position in rowViews.indices && newData.value.size == rowViews.size - 1) {
            rowViews.removeAt(position)
            dataContainer.removeViewAt(position)
        } else {
            syncRowViews(newData.value.size)
            bindAll()
        }
        updateVisibility(newData.value.isNotEmpty())
        viewObservable?.onViewHeightChange()
    }

    fun notifyItemMoved(from: Int, to: Int) {
        // Swaps the rows at from and to instead of shifting the rows between them. If either index
        // is out of range, it just rebinds every row.
        if (from == to) return
        if (from !in rowViews.indices || to !in rowViews.indices) {
            bindAll()
            viewObservable?.onViewHeightChange()
            return
        }
        val fromView = rowViews[from]
        val toView = rowViews[to]
        rowViews[from] = toView
        rowViews[to] = fromView

        // With children A,B,C,D and rowViews A,D,C,B, i=1 reinserts D to give A,D,B,C, then i=2
        // reinserts C to give A,D,C,B, and at i=3 the child already matches.
        for (i in rowViews.indices) {
            if (dataContainer.getChildAt(i) !== rowViews[i]) {
                dataContainer.removeView(rowViews[i])
                dataContainer.addView(rowViews[i], i)
            }
        }
        viewObservable?.onViewHeightChange()
    }

    fun addItemDecoration() {
        dataContainer.dividerDrawable = ContextCompat.getDrawable(context, R.drawable.formlistview_divider)
        dataContainer.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE or LinearLayout.SHOW_DIVIDER_END
    }

    /**
     * Has no effect here; height is reported on every change whatever flex is.
     */
    fun setFlex(flex: String) = Unit

    fun setRadius(radius: Int) {
        this.radius = radius.toFloat()
        resetRadius()
    }

    private fun updateVisibility(hasRows: Boolean) {
        if (hasRows) {
            placeholder.visibility = View.GONE
            dataContainer.visibility = View.VISIBLE
        } else {
            placeholder.visibility = View.VISIBLE
            placeholder.placeholderType = PlaceholderType.Empty
            dataContainer.visibility = View.GONE
        }
    }

    private fun createRowView(): FormDynamicView {
        return FormDynamicView(context).apply {
            layoutParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        }
    }

    private fun bindRow(position: Int, rowView: FormDynamicView) {
        rowView.removeAllViews() // bindContent renders the row afresh into the view
        vmOperDelegate?.bindContent(position, rowView)
        rowView.setOnClickListener {
            // Looks up the row's index at click time, so swaps and removals do not leave a stale
            // position; a result of -1 means the row was removed.
            val index = rowViews.indexOf(rowView)
            if (index >= 0) {
                vmOperDelegate?.onItemClick(index)
            }
        }
    }

    /**
     * Adds rows at the end, each bound at its index, and trims rows from the end. Going from 5
     * rows to 3, for example, removes row 4 and then row 3. After removeAt, rowViews.size equals
     * the index of the container's last child, which is why removeViewAt uses it.
     */
    private fun syncRowViews(targetSize: Int) {
        val safeTarget = minOf(targetSize, MAX_ROWS)
        while (rowViews.size < safeTarget) {
            val row = createRowView()
            bindRow(rowViews.size, row)
            rowViews.add(row)
            dataContainer.addView(row)
        }
        while (rowViews.size > safeTarget) {
            rowViews.removeAt(rowViews.size - 1)
            dataContainer.removeViewAt(rowViews.size)
        }
    }

    private fun bindAll() {
        for (i in rowViews.indices) {
            bindRow(i, rowViews[i])
        }
    }

    /**
     * Same rounded-corner clipping as FormStaticListView: the radius is converted with
     * DisplayUtil.dp2px each time the outline is queried.
     */
    private fun resetRadius() {
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                val cornerRadius = DisplayUtil.dp2px(radius)
                outline.setRoundRect(0, 0, width, height, cornerRadius.toFloat())
            }
        }
        clipToOutline = true
    }
}
