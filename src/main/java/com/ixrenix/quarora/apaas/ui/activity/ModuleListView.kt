/*
 * Wraps a vertical RecyclerView in a vertical LinearLayout to show PageNavigationModel rows
 * through ModuleListAdapter. The list and adapter are built in init, and the adapter is given this
 * view's own mCostLists instance and the newNavTag flag. updateViewData refills that shared list
 * in place and notifies the adapter. A row tap travels from the adapter's ItemClickListener
 * through onClick to callback.
 */
package com.ixrenix.quarora.apaas.ui.activity

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixrenix.apaas.engine.persistence.pagenavigation.PageNavigationModel
import com.ixrenix.quarora.form.costmanager.decoration.SpaceItemDecoration

class ModuleListView @JvmOverloads constructor(private val mContext: Context,
                     private var newNavTag: Boolean,
                     attrs: AttributeSet? = null,
                     defStyleAttr: Int = 0) : LinearLayout(mContext, attrs, defStyleAttr) {
    /**
     * Set by the host to receive row taps; while it is null, taps are dropped.
     */
    var callback: ModuleListCallback? = null
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mModuleListAdapter: ModuleListAdapter
    /**
     * Owned here and shared by reference with the adapter, so it must be changed in place rather
     * than replaced.
     */
    private val mCostLists: MutableList<PageNavigationModel> = mutableListOf()


    init {
        setContentView()
    }

    private fun setContentView() {
        mRecyclerView = RecyclerView(mContext)
        val linearLayoutManager = LinearLayoutManager(mContext)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        mRecyclerView.layoutManager = linearLayoutManager
        mRecyclerView.addItemDecoration(SpaceItemDecoration(0))
        // newNavTag is read once here, and the adapter keeps its own copy of the flag.
        mModuleListAdapter = ModuleListAdapter(mContext,newNavTag, mCostLists)
        mModuleListAdapter.setItemClickListener(object : ModuleListAdapter.ItemClickListener {
            override fun itemClick(node: PageNavigationModel) {
                this@ModuleListView.onClick(node)
            }
        })
        mRecyclerView.adapter = mModuleListAdapter
        val params = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        this.orientation = LinearLayout.VERTICAL
        addView(mRecyclerView, params)
    }

    /**
     * Clears the list, then copies in the given items, so null leaves it empty.
     * notifyDataSetChanged rebinds every row because the adapter reads this same list.
     */
    fun updateViewData(costBeanList: List<PageNavigationModel>?) {
        mCostLists.clear()
        costBeanList?.let {
            mCostLists.addAll(it)
        }
        mModuleListAdapter.notifyDataSetChanged()
    }


    private fun onClick(node: PageNavigationModel) {
        callback?.onClick(node)
    }

    interface ModuleListCallback {
        fun onClick(node: PageNavigationModel)
    }
}
