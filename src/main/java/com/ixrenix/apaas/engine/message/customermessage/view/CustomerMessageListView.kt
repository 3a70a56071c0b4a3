package com.ixrenix.apaas.engine.message.customermessage.view

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ixrenix.apaas.engine.message.customermessage.model.AbstractCustomerMessageModel

/**
 * The customer message list of one category (the root of fragment_custommessage_list): a pull to
 * refresh around the groups of CustomerMessageListAdapter.
 */
class CustomerMessageListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SwipeRefreshLayout(context, attrs) {

    interface OnPullRefreshListener {
        fun onRefresh()
    }

    private val recyclerView = RecyclerView(context).apply { layoutManager = LinearLayoutManager(context) }
    private var onItemClick: ((position: Int, data: AbstractCustomerMessageModel) -> Unit)? = null
    private var placeholder = ""
    private var adapter: CustomerMessageListAdapter? = null

    init {
        addView(recyclerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setPlaceholder(text: String) {
        placeholder = text
        adapter?.setPlaceholder(text)
    }

    fun setOnPullRefreshListener(listener: OnPullRefreshListener) {
        setOnRefreshListener { listener.onRefresh() }
    }

    fun refreshComplete() {
        isRefreshing = false
    }

    fun setOnItemClick(onItemClick: (position: Int, data: AbstractCustomerMessageModel) -> Unit) {
        this.onItemClick = onItemClick
    }

    fun initData(models: List<List<AbstractCustomerMessageModel>>) {
        adapter = CustomerMessageListAdapter(context, models) { position, data -> onItemClick?.invoke(position, data) }
        adapter!!.setPlaceholder(placeholder)
        recyclerView.adapter = adapter
    }

    fun notifyDataSetChanged(models: List<List<AbstractCustomerMessageModel>>) {
        adapter?.notifyAllDataSetChanged(models) ?: initData(models)
    }
}
