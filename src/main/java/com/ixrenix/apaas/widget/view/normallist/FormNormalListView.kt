/*
 * XRecyclerView subclass that owns the adapter and a ListLayoutManager, creates both at
 * construction, and starts with pull refresh and load more disabled. A single wrapper
 * LoadingListener is registered once and forwards to whichever load-more or refresh listener is
 * currently set, while setting either listener turns the matching feature on or off.
 * notifyDataSetChanged refreshes the adapter, rebuilds the divider decoration from the current
 * item count, then notifies the view observable of a height change. Delegate, row background and
 * row style are forwarded to the adapter.
 */
package com.ixrenix.apaas.widget.view.normallist

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.jcodecraeer.xrecyclerview.LoadingMoreFooter
import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.ViewObservable
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.view.MyDecoration

internal class FormNormalListView(context: Context, private val checkAble: Boolean) : XRecyclerView(context) ,FormViewBehavior<Any?> {

    private lateinit var adapter: FormNormalListAdapter
    private var decoration: MyDecoration? = null

    private var viewObservable: ViewObservable? = null

    private var divide: Boolean = true
    private var styleMode = ""       //样式
    private var rowbgcolor = ""
    override fun refresh(data: FormViewData<Any?>) {
    }

    override fun setBackgroundColor(backgroundColor: Int) {
    }

    override fun getView(): View {
        return this
    }

    var onLoadMoreListener: OnLoadMoreListener? = null
        set(value) {
            // A non-null listener enables load more and null disables it; the wrapper reads this
            // field at callback time, so nothing is re-registered.
            setLoadingMoreEnabled(value!=null)
            field = value
            reset()
        }

    var onPullRefreshListener: OnPullRefreshListener? = null
        set(value) {
            // Same rule for pull refresh: enabled only while a listener is set.
            setPullRefreshEnabled(value!=null)
            field = value
        }

    var canScroll: Boolean = true
        set(value) {
            field = value
            (layoutManager as? ListLayoutManager)?.canScroll = value
        }

    /**
     * Registered once in initView; forwarding through the fields lets listeners be swapped or
     * cleared at any time.
     */
    private val wrapperListener = object : LoadingListener{
        override fun onRefresh() {
            onPullRefreshListener?.onRefresh()
        }

        override fun onLoadMore() {
            onLoadMoreListener?.onLoadMore()
        }
    }

    init {
        initView(context)
    }

    private fun initView(context: Context) {
        val layoutManager = createLayoutManager(context)
        setLayoutManager(layoutManager)
        setLoadingMoreEnabled(false)
        setPullRefreshEnabled(false)
        setLoadingListener(wrapperListener)
        adapter = FormNormalListAdapter(context,checkAble)
        setAdapter(adapter)
        //主要为了覆写移除onLoadMoreListener文本提示
        (footView as? LoadingMoreFooter)?.setNoMoreHint(" ")
    }

    /**
     * 改变分割线
     */
    fun setDivide(divide: Boolean) {
        // The old decoration is removed first so repeated calls from notifyDataSetChanged don't
        // stack dividers.
        decoration?.apply {
            removeItemDecoration(this)
        }
        this.divide = divide
        if (divide) {
            // With no items no decoration is added, though the old one is already removed; the
            // last argument passes whether a load-more listener is set.
            if (adapter.itemCount > 0) {
                decoration = MyDecoration(context, DividerItemDecoration.VERTICAL, R.drawable.formlistview_divider, onLoadMoreListener!=null)
                decoration?.apply {
                    addItemDecoration(this)
                }
            }
        }
    }


    private fun createLayoutManager(context: Context): LinearLayoutManager {
        val manager = ListLayoutManager( context)
        manager.setOrientation(VERTICAL)
        manager.setAutoMeasureEnabled(true)
        return manager
    }

    fun notifyDataSetChanged(){
        adapter.notifyDataSetChanged()
        // The divider is rebuilt on every data change because it is only added while the item
        // count is above zero.
        setDivide(divide)
        viewObservable?.onViewHeightChange()
    }

    fun setViewObservable(viewObservable: ViewObservable) {
        this.viewObservable = viewObservable
    }

    fun setDelegate(delegate: FormNormalListDelegate) {
        adapter.setDelegate(delegate)
    }

    // 设置行背景色
    fun setBgColor(bgcolor: String) {
        rowbgcolor = bgcolor
        adapter.setBgColor(rowbgcolor)
    }

    fun setRowStyle(style: String) {
        styleMode = style
        adapter.setRowstyle(style)
    }
}
