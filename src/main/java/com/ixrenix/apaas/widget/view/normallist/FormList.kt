/*
 * Wraps the normal list view in a FrameLayout together with an empty-state placeholder, and passes
 * listeners, styling, delegate and paging calls straight through to the inner list. The delegate
 * is also held here so that notifyDataSetChanged can show the placeholder when the delegate
 * reports no items and hide it otherwise, before the inner list refreshes. refresh and
 * setBackgroundColor from FormViewBehavior do nothing here. With no delegate set, the count is
 * treated as zero and the placeholder stays visible.
 */
package com.ixrenix.apaas.widget.view.normallist

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.ViewObservable
import com.ixrenix.apaas.base.component.view.ArrayPlaceholderView
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.base.component.view.PlaceholderType

class FormList(context: Context, checkAble: Boolean) : FrameLayout(context),FormViewBehavior<Any?> {

    private val placeholder = ArrayPlaceholderView(context)
    private val listView = FormNormalListView(context,checkAble)
    private var delegate: FormNormalListDelegate? = null

    init {
        addView(placeholder, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        // Added second, so the list sits above the placeholder in drawing order; both fill the
        // whole frame.
        addView(listView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
    }

    override fun getView(): View {
        return this
    }

    override fun refresh(data: FormViewData<Any?>) {

    }

    override fun setBackgroundColor(backgroundColor: Int) {

    }

    var onLoadMoreListener: OnLoadMoreListener? = null
        set(value) {
            field = value
            listView.onLoadMoreListener = value
        }

    var onPullRefreshListener: OnPullRefreshListener? = null
        set(value) {
            field = value
            listView.onPullRefreshListener = value
        }

    fun setDivide(divide: Boolean) {
         listView.setDivide(divide)
    }

    fun notifyDataSetChanged() {
        // Example: a delegate reporting 3 items gives GONE, while a null delegate or 0 items gives
        // VISIBLE.
        placeholder.visibility = (if ((delegate?.getItemCount()?:0) > 0) View.GONE else View.VISIBLE)
        listView.notifyDataSetChanged()
    }

    fun setViewObservable(viewObservable: ViewObservable) {
        listView.setViewObservable(viewObservable)
    }

    fun setDelegate(delegate: FormNormalListDelegate) {
        // Kept here only so notifyDataSetChanged can read the item count; the list gets the same
        // delegate.
        this.delegate = delegate
        listView.setDelegate(delegate)
    }


    fun setBgColor(bgcolor: String) {
        listView.setBgColor(bgcolor)
    }

    fun setRowStyle(style: String) {
        listView.setRowStyle(style)
    }

    fun loadMoreComplete() {
        listView.loadMoreComplete()
    }

    fun refreshComplete() {
        listView.refreshComplete()
    }

    /**
     * No backing field; reads and writes go directly to the inner list's no-more state.
     */
    var noMore: Boolean
        get() = listView.getNoMore()
        set(value) {
            listView.setNoMore(value)
        }

    /**
     * Stored locally and mirrored into the inner list, which hands it on to its layout manager.
     */
    var canScroll: Boolean = true
        set(value) {
            field = value
            listView.canScroll = value
        }

    /**
     * Only changes the placeholder's type; whether it is visible is still decided by
     * notifyDataSetChanged.
     */
    fun emptyPlaceholder() {
        placeholder.placeholderType = PlaceholderType.Empty
    }
}
