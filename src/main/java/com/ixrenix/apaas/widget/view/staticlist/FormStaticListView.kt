/*
 * Shows a list of form rows in a RecyclerView stacked over a placeholder that stands in when the
 * list is empty or loading. refresh builds a fresh layout manager and ListAdapter from the list,
 * and it must run before the notify methods because they cast the adapter that refresh set. Each
 * row is a FormDynamicView, and its content and clicks are handed to the VmOperDelegate. When flex
 * is not "1" the list cannot scroll by itself, so height changes go to the ViewObservable both
 * after data changes and when a row's laid-out height changes.
 */
package com.ixrenix.apaas.widget.view.staticlist

import android.content.Context
import android.graphics.Outline
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.ViewObservable
import com.ixrenix.apaas.base.component.view.ArrayPlaceholderView
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.base.component.view.PlaceholderType
import com.ixrenix.apaas.base.component.viewmodel.base.FormDynamicView
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.view.MyDecoration

/**
 * Native container for static-list components, backed by a RecyclerView.
 */
class FormStaticListView(context: Context) : FrameLayout(context), FormViewBehavior<Any?> {
    private val dataListView = RecyclerView(context)
    private val placeholder = ArrayPlaceholderView(context)
    /**
     * Only the value "1" lets the RecyclerView scroll vertically. Any other value makes it
     * non-scrolling and turns on height reports to viewObservable.
     */
    private var flex = "0"
    private var viewObservable: ViewObservable? = null
    private var vmOperDelegate: VmOperDelegate? = null
    private var radius = 0f

    init {
        placeholder.placeholderType = PlaceholderType.Empty
        // The placeholder is added first and the list second, so the list draws on top; the
        // visibility toggles keep only one of them shown at a time.
        addView(placeholder, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        addView(dataListView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    }

    fun setListObservable(observable: ViewObservable) {
        viewObservable = observable
    }

    fun setListBg(color: Int) {
        setBackgroundColor(color)
    }

    fun setVmOperDelegate(delegate: VmOperDelegate) {
        vmOperDelegate = delegate
    }

    override fun getView(): View = this

    fun setFlex(flex: String) {
        this.flex = flex
    }

    fun loading() {
        placeholder.placeholderType = PlaceholderType.Loading
        placeholder.visibility = View.VISIBLE
        dataListView.visibility = View.GONE
    }

    /**
     * Changes only the placeholder type and leaves visibility as the last call set it. After
     * loading(), for example, the placeholder switches to the empty state while the list stays
     * hidden.
     */
    fun empty() {
        placeholder.placeholderType = PlaceholderType.Empty
    }

    /**
     * Replaces the layout manager and adapter on every call, so rows are rebuilt from the new
     * list. data.value must be a List, because a null or non-list value fails the cast.
     */
    override fun refresh(data: FormViewData<Any?>) {
        @Suppress("UNCHECKED_CAST")
        val list = (data.value as List<Any>)
        if (list.isEmpty()) {
            placeholder.visibility = View.VISIBLE
            placeholder.placeholderType = PlaceholderType.Empty
            dataListView.visibility = View.GONE
        } else {
            placeholder.visibility = View.GONE
            dataListView.visibility = View.VISIBLE
        }
        // With flex "1" the list scrolls by itself. Otherwise canScrollVertically returns false,
        // and the row layout listener checks that before it asks for a re-measure.
        dataListView.layoutManager = if (flex == "1") {
            LinearLayoutManager(context)
        } else {
            object : LinearLayoutManager(context) {
                override fun canScrollVertically(): Boolean = false
            }
        }
        dataListView.adapter = ListAdapter(context, list, vmOperDelegate!!)
        if (flex != "1") viewObservable?.onViewHeightChange()
    }

    /**
     * Requires the adapter that refresh set, since a null adapter fails the cast. It swaps in the
     * new list, redraws all rows, and then reports the height when the list does not scroll.
     */
    fun notifyDataSetChanged(data: FormViewData<List<Any>>) {
        if (data.value.isEmpty()) {
            placeholder.visibility = View.VISIBLE
            placeholder.placeholderType = PlaceholderType.Empty
            dataListView.visibility = View.GONE
        } else {
            placeholder.visibility = View.GONE
            dataListView.visibility = View.VISIBLE
        }
        (dataListView.adapter as ListAdapter).update(data.value)
        if (flex != "1") viewObservable?.onViewHeightChange()
    }

    /**
     * The adapter stores newData as its list and animates only the row at position, so newData
     * must already contain the inserted item.
     */
    fun notifyItemInserted(position: Int, newData: FormViewData<List<Any>>) {
        if (newData.value.isEmpty()) {
            placeholder.visibility = View.VISIBLE
            placeholder.placeholderType = PlaceholderType.Empty
            dataListView.visibility = View.GONE
        } else {
            placeholder.visibility = View.GONE
            dataListView.visibility = View.VISIBLE
        }
        (dataListView.adapter as ListAdapter).insertItem(position, newData.value)
        if (flex != "1") viewObservable?.onViewHeightChange()
    }

    fun notifyItemRemoved(position: Int, newData: FormViewData<List<Any>>) {
        if (newData.value.isEmpty()) {
            placeholder.visibility = View.VISIBLE
            placeholder.placeholderType = PlaceholderType.Empty
            dataListView.visibility = View.GONE
        } else {
            placeholder.visibility = View.GONE
            dataListView.visibility = View.VISIBLE
        }
        (dataListView.adapter as ListAdapter).removeItem(position, newData.value)
        if (flex != "1") viewObservable?.onViewHeightChange()
    }

    /**
     * Passes the move straight to the adapter without a new list. Later binds call
     * delegate.bindContent with the new positions.
     */
    fun notifyItemMoved(from: Int, to: Int) {
        (dataListView.adapter as ListAdapter).notifyItemMoved(from, to)
    }

    fun addItemDecoration() {
        dataListView.addItemDecoration(MyDecoration(context, LinearLayoutManager.VERTICAL, R.drawable.formlistview_divider, false))
    }

    fun setRadius(radius: Int) {
        this.radius = radius.toFloat()
        resetRadius()
    }

    fun notifyChildHeightChanged() {
        viewObservable?.onViewHeightChange()
    }

    /**
     * The outline reads radius and the view size each time it is queried, so a later resize keeps
     * the rounded rect in step. clipToOutline clips both the list and the placeholder to it.
     */
    private fun resetRadius() {
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                val cornerRadius: Int = DisplayUtil.dp2px(radius)
                outline.setRoundRect(0, 0, width, height, cornerRadius.toFloat())
            }
        }
        clipToOutline = true
    }

    /**
     * Keeps only the list, which it uses for its size; delegate.bindContent fills each
     * FormDynamicView by position.
     */
    private class ListAdapter(
        val context: Context,
        var data: List<Any>,
        val delegate: VmOperDelegate,
    ) : RecyclerView.Adapter<ListAdapter.ViewHolder>() {
        fun update(data: List<Any>) { this.data = data; notifyDataSetChanged() }
        fun insertItem(position: Int, newData: List<Any>) { data = newData; notifyItemInserted(position) }
        fun removeItem(position: Int, newData: List<Any>) { data = newData; notifyItemRemoved(position) }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = FormDynamicView(context)
            view.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            delegate.bindContent(position, holder.itemView as FormDynamicView)
            // Runs on every bind because holders are recycled; the listener is replaced, not
            // stacked.
            holder.bindHeightFixListener()
            holder.itemView.setOnClickListener {
                // Reads the position at click time, so after inserts, removals or moves the
                // delegate gets the row's current index. NO_POSITION means the row has no adapter
                // position, and the click is dropped.
                val currentPosition = holder.adapterPosition
                if (currentPosition != RecyclerView.NO_POSITION) delegate.onItemClick(currentPosition)
            }
        }

        override fun getItemCount() = data.size

        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private var itemListener: View.OnLayoutChangeListener? = null

            // A non-scrolling list must be re-measured when a row's height changes.
            fun bindHeightFixListener() {
                // Detaches the listener left by this holder's previous bind.
                itemListener?.let { itemView.removeOnLayoutChangeListener(it) }
                itemListener = View.OnLayoutChangeListener { view, _, top, _, bottom, _, oldTop, _, oldBottom ->
                    val newHeight = bottom - top
                    val oldHeight = oldBottom - oldTop
                    // oldHeight > 0 skips a row's first layout from zero height. For example, a
                    // row going from 120 to 180 px triggers the update, while a first layout from
                    // 0 to 120 does not.
                    if (newHeight != oldHeight && oldHeight > 0) {
                        (view.parent as? RecyclerView)?.let { recycler ->
                            if (recycler.layoutManager?.canScrollVertically() == false) {
                                // Posting defers the height report and the re-layout until the
                                // current layout pass ends.
                                recycler.post {
                                    (recycler.parent as? FormStaticListView)?.notifyChildHeightChanged()
                                    recycler.requestLayout()
                                    (recycler.parent as? FormStaticListView)?.requestLayout()
                                }
                            }
                        }
                    }
                }
                itemView.addOnLayoutChangeListener(itemListener!!)
            }
        }
    }

    interface VmOperDelegate {
        fun bindContent(position: Int, dynamicView: FormDynamicView)
        fun onItemClick(position: Int)
    }
}
