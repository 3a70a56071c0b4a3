/*
 * Base screen for a paged list of approval items. It pairs a swipe-to-refresh RecyclerView backed
 * by PullToRefreshAdapter with a search view whose filter values are cached in fields and reused
 * by every reload. Subclasses supply the layout, texts, adapter mode, flow type and the page fetch
 * in loadData. On the first resume, refresh loads page 1, stores the server total and replaces the
 * list; after that, load-more fetches further pages from mCurrentCounter until that total is
 * reached. Tapping an item opens either an SPU page or a fetched detail screen, and onDestroy
 * cancels requests and drops the global observer.
 */
package com.ixrenix.apaas.engine.newapproval.ui.base

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.Gson
import com.ixrenix.apaas.engine.newapproval.ApprovalSPUHandler
import com.ixrenix.apaas.engine.newapproval.R
import com.ixrenix.apaas.engine.newapproval.model.detail.ProcessDetail
import com.ixrenix.apaas.engine.newapproval.model.existprocess.ProcessItem
import com.ixrenix.apaas.engine.newapproval.model.existprocess.ProcessList
import com.ixrenix.apaas.engine.newapproval.network.ApprovalManager
import com.ixrenix.apaas.engine.newapproval.ui.detail.DetailActivity
import com.ixrenix.apaas.engine.newapproval.ui.home.ApprovalCenterDataMgr
import com.ixrenix.apaas.engine.newapproval.ui.newdo.ProcessingActivity
import com.ixrenix.apaas.engine.newapproval.ui.processtype.CategoryType
import com.ixrenix.apaas.engine.newapproval.ui.todo.PullToRefreshAdapter
import com.ixrenix.apaas.engine.newapproval.ui.view.NuListSearchView
import com.ixrenix.apaas.servicese.exceptioninteraction.ExceptionAlert
import com.ixrenix.apaas.servicese.exceptioninteraction.showExceptionAlert
import com.ixrenix.apaas.utils.CompletionCallback
import com.ixrenix.apaas.utils.GlobalObservable
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.activity.NavigationActivity
import com.ixrenix.apaas.widget.progressdialog.ProgressDialog

abstract class BaseApprovalListActivity : NavigationActivity(), BaseQuickAdapter.RequestLoadMoreListener,
    SwipeRefreshLayout.OnRefreshListener {
    /**
     * Server-reported total item count, set by each successful refresh; -1 means no refresh has
     * succeeded yet, and while it is -1 load-more never fetches.
     */
    protected var TOTAL_COUNTER = -1

    // each page need 20 items
    protected var mCurrentCounter = 0

    protected val approvalManager = ApprovalManager()

    /**
     * Passed to loadMoreEnd once every page is loaded; false keeps the adapter's end-of-list
     * footer visible rather than hiding it.
     */
    protected val mLoadMoreEndGone = false

    abstract fun getLayoutResId(): Int

    abstract fun getPageTitle(): String

    abstract fun getDateSearchTitle(): String

    abstract fun getEmptyTips(): String

    abstract fun getAdapterMode(): Int

    /**
     * Read only in initSearchView during onCreate, so a subclass must give it its final value
     * before super.onCreate runs.
     */
    protected var isLimited = false

    /**
     * Current filter values, written by the search view callback and passed unchanged to every
     * refresh, retry and load-more request.
     */
    protected var queryStr: String = ""
    protected var beginDate: String = ""
    protected var endDate: String = ""
    protected var types: String = ""
    protected var status: String = ""

    protected lateinit var mRecyclerView: RecyclerView
    protected lateinit var mSwipeRefreshLayout: SwipeRefreshLayout
    protected var pullToRefreshAdapter: PullToRefreshAdapter? = null
    protected lateinit var btnRefresh: Button
    protected lateinit var searchView: NuListSearchView
    protected lateinit var emptyLayout: RelativeLayout
    protected var tvEmptyTips: TextView? = null

    /**
     * Order matters: initViews creates the views that refresh touches, and initAdapter needs
     * mRecyclerView from initRecyclerView before it can register load-more.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutResId())
        initViews()
        initSearchView()
        initRecyclerView()
        initObserve()
        // On recreation from saved state the filter categories are not fetched again.
        if (savedInstanceState != null) return
        approvalManager.getFlowCategoryDetail(true, object : CompletionCallback<Array<CategoryType>> {
            override fun successHandler(result: Array<CategoryType>) = ApprovalCenterDataMgr.refreshFilterCategory(result)
        })
    }

    protected open fun initViews() {
        btnRefresh = findViewById(R.id.btnRefresh)
        emptyLayout = findViewById(R.id.empty_layout)
        tvEmptyTips = findViewById(R.id.emptyTips)
        emptyLayout.visibility = View.GONE
        mSwipeRefreshLayout = findViewById(R.id.swipeLayout)
        mSwipeRefreshLayout.setOnRefreshListener(this)
        mSwipeRefreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189))
        mSwipeRefreshLayout.visibility = View.VISIBLE

        // Retries the load with whatever filters are currently cached.
        btnRefresh.setOnClickListener {
            refresh(queryStr, beginDate, endDate, types, status)
        }
        navigationBar.setTitle(translate(getPageTitle()))
    }

    protected open fun initSearchView() {
        searchView = findViewById(R.id.view_search)
        // The date limit is applied before initSearch, so it is in place before the search
        // callback is registered.
        if (isLimited) searchView.setSearchDateLimitAndDefault()
        searchView.initSearch { queryStr, beginDate, endDate, types, status, isCallBack ->
            this.queryStr = queryStr
            this.beginDate = beginDate
            this.endDate = endDate
            this.types = types
            this.status = status
            // With isCallBack false the new filters are only stored, and the next refresh or
            // load-more picks them up.
            if (isCallBack) refresh(queryStr, beginDate, endDate, types, status)
        }
        searchView.setDateSearchTitle(getDateSearchTitle())
    }

    protected open fun initRecyclerView() {
        mRecyclerView = findViewById(R.id.approval_pull_to_refresh_rv_list)
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        initAdapter()
    }

    protected open fun initAdapter() {
        pullToRefreshAdapter = PullToRefreshAdapter(getAdapterMode())
        pullToRefreshAdapter!!.setOnLoadMoreListener(this, mRecyclerView)
        mRecyclerView.adapter = pullToRefreshAdapter
        // Keeps the counter in step with whatever the fresh adapter already holds.
        mCurrentCounter = pullToRefreshAdapter!!.data.size
        pullToRefreshAdapter!!.setOnItemClickListener { _, view, i -> handleOnItemClick(view, i) }
    }

    /**
     * Empty hook, run when the global flow callback event fires; subclasses override it to react,
     * for example by reloading.
     */
    protected open fun onSPUViewCallback() {

    }

    protected open fun initObserve() {
        // The observer is registered against this activity, so removeObserve in onDestroy can
        // remove it by owner.
        GlobalObservable.addObserver(this, "litheform-fromscene-callback-flow") {
            android.util.Log.d(getLogTag(), "litheform-fromscene-callback-flow has been called")
            onSPUViewCallback()
        }
    }

    protected open fun removeObserve() {
        GlobalObservable.deleteObserverWithObserver(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops pending manager requests so their callbacks do not touch views of a destroyed
        // activity.
        approvalManager.cancel()
        removeObserve()
    }

    /**
     * Only the first resume triggers a full refresh; later resumes go to onResumeNotFirst, which
     * does nothing unless overridden, so returning from a detail screen keeps the list as it is by
     * default.
     */
    override fun onResumeLoadData(isFirst: Boolean) {
        if (!isFirst) {
            onResumeNotFirst()
            return
        }
        onResumeFirst()
    }

    protected open fun onResumeNotFirst() {}

    protected open fun onResumeFirst() {
        refresh(queryStr, beginDate, endDate, types, status)
    }

    abstract fun getDetailFlowType(): String

    override fun onLoadMoreRequested() {
        android.util.Log.d(getLogTag(), "on Load more requested!")
        // Fewer than 20 items means the first page was not full, so there is nothing more to fetch
        // and the footer is hidden.
        if (pullToRefreshAdapter!!.data.size < 20) {
            pullToRefreshAdapter!!.loadMoreEnd(true)
            return
        }
        // Example: TOTAL_COUNTER 45 and mCurrentCounter 20 give page 2; after 20 more items the
        // counter is 40 and the page is 3; after the last 5 it is 45, so the else branch ends
        // loading.
        if (TOTAL_COUNTER != -1 && mCurrentCounter < TOTAL_COUNTER) {
            val pageIndex = mCurrentCounter / 20 + 1
            ProgressDialog.Continue.open(this, translate("正在加载数据"))
            loadData(pageIndex, queryStr, beginDate, endDate, types, status,
                object : CompletionCallback<ProcessList> {
                    override fun successHandler(result: ProcessList) {
                        ProgressDialog.Continue.close(500)
                        val listData = result.processItems
                        addMoreData(listData)
                        // Pull-to-refresh is turned on again once a page has arrived.
                        mSwipeRefreshLayout.isEnabled = true
                    }

                    override fun failHandler(e: Exception) {
                        ProgressDialog.Continue.close()
                        // Completing rather than ending load-more leaves it active, so scrolling
                        // to the bottom again retries the same page.
                        pullToRefreshAdapter!!.loadMoreComplete()
                        this@BaseApprovalListActivity.showExceptionAlert(e)
                    }
                })
        } else {
            pullToRefreshAdapter!!.loadMoreEnd(mLoadMoreEndGone)
        }
    }

    protected open fun addMoreData(listData: ArrayList<ProcessItem>?) {
        // A null page adds nothing and leaves the counter as it was, but loadMoreComplete still
        // runs so the footer stops spinning.
        listData?.also {
            pullToRefreshAdapter!!.addData(it)
            // The counter is taken from the adapter's real size, not incremented by a page size,
            // so a short last page is counted exactly.
            mCurrentCounter = pullToRefreshAdapter!!.data.size
        }
        pullToRefreshAdapter!!.loadMoreComplete()
    }

    abstract fun loadData(
        pageIndex: Int,
        queryStr: String, beginDate: String, endDate: String, types: String, status: String,
        callback: CompletionCallback<ProcessList>
    )

    protected open fun getLogTag(): String = javaClass.simpleName

    override fun onRefresh() {
        refresh(queryStr, beginDate, endDate, types, status)
    }

    open fun refresh(
        queryStr: String, beginDate: String, endDate: String, types: String, status: String,
    ) {
        emptyLayout.visibility = View.GONE
        mSwipeRefreshLayout.visibility = View.VISIBLE
        // Load-more is off while page 1 loads, so a scroll cannot request a page from stale
        // counters; refreshTheList turns it back on, and after a failed refresh it stays off until
        // a refresh succeeds.
        pullToRefreshAdapter!!.setEnableLoadMore(false)//禁用加载更多
        // The swipe spinner is stopped at once, and the progress dialog shows the loading state
        // instead.
        mSwipeRefreshLayout.isRefreshing = false
        ProgressDialog.Continue.open(this, translate("正在加载数据"))
        loadData(
            1, queryStr, beginDate, endDate, types, status,
            object : CompletionCallback<ProcessList> {
                override fun successHandler(result: ProcessList) {
                    ProgressDialog.Continue.close(500)
                    val listData = result.processItems
                    val count = result.itemCount
                    TOTAL_COUNTER = count
                    // A null item list is treated as empty, which shows the empty-list tip.
                    if (listData != null) refreshTheList(listData)
                    else refreshTheList(ArrayList())
                }

                override fun failHandler(e: Exception) {
                    ProgressDialog.Continue.close()
                    this@BaseApprovalListActivity.showExceptionAlert(e)
                }
            }
        )
    }

    protected open fun refreshTheList(listData: ArrayList<ProcessItem>) {
        pullToRefreshAdapter!!.setNewData(listData)
        // Set to the page size whatever the list length; for a short page, such as 7 items, the
        // size check in onLoadMoreRequested still stops further loading.
        mCurrentCounter = 20
        pullToRefreshAdapter!!.setEnableLoadMore(true)
        // An empty result swaps the list for the empty layout; the next refresh hides that layout
        // again.
        if (listData.size == 0) displayEmptyListTip()
    }

    protected open fun displayEmptyListTip() {
        emptyLayout.visibility = View.VISIBLE
        mSwipeRefreshLayout.visibility = View.GONE
        tvEmptyTips!!.text = translate(getEmptyTips())
    }

    protected open fun handleOnItemClick(view: View, position: Int) {
        ProgressDialog.Continue.open(this, translate("正在加载数据"))
        // The position indexes the adapter's current data, which holds page 1 plus any appended
        // pages.
        val item = pullToRefreshAdapter!!.data[position]
        val processInstanceId = item.instanceId
        val taskId = item.taskId
        val taskKey = item.taskKey
        val defineId = item.defineId
        val statusName = item.statusName
        val applyUserCode = item.applyUserCode

        val formType = item.formtype
        // Items with form type "2" open the SPU form page directly; every other value, and null,
        // goes through the detail fetch.
        if (formType != null && formType == "2") {
            handleSPUItem(item!!, processInstanceId!!, taskId!!, taskKey!!, defineId!!)
        } else {
            val processInstanceName = item.instanceName
            handleNormalItem(
                item!!, processInstanceId!!, taskId!!, taskKey!!, defineId!!,
                statusName!!, applyUserCode!!, processInstanceName!!
            )
        }
    }

    protected open fun handleSPUItem(
        item: ProcessItem,
        processInstanceId: String,
        taskId: String,
        taskKey: String,
        processDefineId: String
    ) {
        // The query carries the item's form code and business key with the "flow" marker and the
        // process identifiers.
        val query = ApprovalSPUHandler.buildQuery(
            item.formcode, item.businessKey,
            "flow", processInstanceId, taskId, taskKey, processDefineId
        )
        ApprovalSPUHandler.toSPUPage(this, item.formtitle, "app-flow", query)
        // No request runs on this path, so the dialog opened in handleOnItemClick is closed right
        // after navigating.
        ProgressDialog.Continue.close(500)
    }

    protected open fun handleNormalItem(
        item: ProcessItem,
        processInstanceId: String,
        taskId: String,
        taskKey: String,
        processDefineId: String,
        statusName: String,
        applyUserCode: String,
        processInstanceName: String
    ) {
        // The detail is fetched first, and the screen opens only after it arrives, with the result
        // passed along in the intent.
        getItemDetail(
            processInstanceId, taskId, taskKey, processDefineId,
            object : CompletionCallback<ProcessDetail> {
                override fun successHandler(result: ProcessDetail) {
                    val intent = createDetailIntent(taskKey, statusName)
                    fillDetailIntent(
                        intent, result, applyUserCode, processInstanceId,
                        taskId, taskKey, statusName, processDefineId, processInstanceName
                    )
                    ProgressDialog.Continue.close(500)
                    startDetailActivity(intent)
                }

                override fun failHandler(e: Exception) {
                    super.failHandler(e)
                    ProgressDialog.Continue.close()
                    ExceptionAlert.show(this@BaseApprovalListActivity, e, null, null)
                }
            }
        )
    }

    protected open fun createDetailIntent(taskKey: String?, statusName: String): Intent {
        // Example: a task key with status "草稿" opens ProcessingActivity to continue the draft; any
        // other status opens DetailActivity. The null check only matters for overriding callers,
        // since handleNormalItem always passes a non-null key.
        return if (taskKey != null && statusName == "草稿") Intent(this, ProcessingActivity::class.java)
        else Intent(this, DetailActivity::class.java)
    }

    protected open fun fillDetailIntent(
        intent: Intent,
        result: ProcessDetail,
        applyUserCode: String,
        processInstanceId: String,
        taskId: String,
        taskKey: String,
        statusName: String,
        processDefineId: String,
        processInstanceName: String
    ) {
        intent.run {
            // The full detail is passed as JSON, so the target screen has to rebuild ProcessDetail
            // from this string.
            putExtra("detail_raw", Gson().toJson(result))
            putExtra("af_applyusercode", applyUserCode)
            putExtra("af_processinstanceid", processInstanceId) // 实例ID
            putExtra("af_taskid", taskId)
            putExtra("af_taskkey", taskKey) // 环节Id
            putExtra("af_statusname", statusName)
            // Each subclass supplies its own flow type, so the detail screen can tell which list
            // opened it.
            putExtra("flow_type", getDetailFlowType())
            putExtra("af_processdefineid", processDefineId)
            putExtra("af_processinstancename", processInstanceName)
        }
    }

    /**
     * This is the one launch point, so a subclass can change how the detail screen is started by
     * overriding it.
     */
    protected open fun startDetailActivity(intent: Intent) {
        startActivity(intent)
    }

    protected open fun getItemDetail(
        processInstanceId: String,
        taskId: String,
        taskKey: String,
        defineId: String,
        callback: CompletionCallback<ProcessDetail>
    ) {
        // Forwards both outcomes of the manager call unchanged; subclasses can override this to
        // fetch detail another way without changing the click handling.
        approvalManager.getFlowStepDetail(processInstanceId, taskId, taskKey, defineId, object : CompletionCallback<ProcessDetail> {
            override fun successHandler(result: ProcessDetail) {
                callback.successHandler(result)
            }

            override fun failHandler(e: Exception) {
                callback.failHandler(e)
            }

        })
    }
}
