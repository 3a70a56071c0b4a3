/*
 * Shows a paged, searchable list of pending approval tasks, filtered by a query string and a date
 * range, and opens the matching task screen when a row is tapped. Every full reload goes through
 * refresh, which fetches page 1 and resets the adapter in refreshTheList. onLoadMoreRequested then
 * appends further pages of 20 through addMoreData, using mCurrentCounter and TOTAL_COUNTER to pick
 * the next page or stop. The fields queryStr, beginDate and endDate hold the current filter and
 * are read by every reload path: pull-to-refresh, the retry button, Enter in the search box and a
 * date selection. The GlobalObservable observer only sets a flag that onResumeLoadData consumes,
 * and onDestroy removes that observer and cancels the manager.
 */
package com.ixrenix.apaas.engine.approval.ui.todo;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ixrenix.apaas.engine.approval.R;
import com.ixrenix.apaas.engine.approval.model.existprocess.ProcessItem;
import com.ixrenix.apaas.engine.approval.model.existprocess.ProcessList;
import com.ixrenix.apaas.engine.approval.network.ApprovalManager;
import com.ixrenix.apaas.engine.approval.ui.DateRangeView;
import com.ixrenix.apaas.engine.approval.ui.detail.DetailActivity;
import com.ixrenix.apaas.engine.approval.ui.done.ApprovalDoneListActivity;
import com.ixrenix.apaas.engine.approval.ui.newdo.NewNoApplyActivity;
import com.ixrenix.apaas.engine.approval.ui.processtype.CategoryType;
import com.ixrenix.apaas.engine.approval.ui.processtype.FlowTypeActivity;
import com.ixrenix.apaas.servicese.exceptioninteraction.ExceptionAlertKt;
import com.ixrenix.apaas.utils.CompletionCallback;
import com.ixrenix.apaas.utils.GlobalObservable;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.widget.OnSafeClickListener;
import com.ixrenix.apaas.widget.activity.NavigationActivity;
import com.ixrenix.apaas.widget.progressdialog.ProgressDialog;

import java.util.ArrayList;

public class ApprovalTodoListActivity extends NavigationActivity implements BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener
{
    private static final String TAG = "ApprovalTodoListActivity";
    private SwipeRefreshLayout               mSwipeRefreshLayout;
    private EditText                         editText;
    private Button                           btnRefresh;
    private RelativeLayout                   emptyLayout;
    private TextView                         tvEmptyTips;
    private RecyclerView                     mRecyclerView;
    private PullToRefreshAdapter             pullToRefreshAdapter;
    private DateRangeView                    dateRangeView;
    /**
     * Total item count from the last page-1 response; it stays -1 until one arrives, and while it
     * is -1 load-more never requests a page.
     */
    private int                              TOTAL_COUNTER    = -1;
    /**
     * Number of items treated as loaded, used to compute the next page: refreshTheList sets it to
     * 20, and addMoreData sets it to the adapter's real size.
     */
    private int                              mCurrentCounter  = 0;
    /**
     * Passed to loadMoreEnd once every item is loaded; false keeps the end-of-list footer visible
     * instead of removing it.
     */
    private boolean                          mLoadMoreEndGone = false;
    private String                           queryStr         = "";                // 查询字段
    private String                           beginDate        = "";                // 起始时间
    private String                           endDate          = "";
    /**
     * Set by the global observer and consumed once in onResumeLoadData, where it triggers a single
     * reload.
     */
    private boolean                          isNeedRefresh = false;
    /**
     * A single manager serves every request on this screen, so the one cancel call in onDestroy
     * reaches all of them.
     */
    private ApprovalManager                  approvalManager = new ApprovalManager();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.approval_activity_todolist);

        btnRefresh = (Button) findViewById(R.id.btnRefresh);
        emptyLayout = (RelativeLayout) findViewById(R.id.empty_layout);
        tvEmptyTips = (TextView) findViewById(R.id.emptyTips);
        // Stays hidden until a page-1 response comes back null or empty; see displayEmptyListTip.
        emptyLayout.setVisibility(View.GONE);          // by default

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        mSwipeRefreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        mSwipeRefreshLayout.setVisibility(View.VISIBLE);

        btnRefresh.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Retries with whatever filter the fields currently hold, not with fresh values
                // from the views.
                refresh(queryStr, beginDate, endDate);
            }
        });

        mRecyclerView = (RecyclerView) findViewById(R.id.approval_pull_to_refresh_rv_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        getNavigationBar().setTitle(MultiLanguageKt.translate("\u5f85\u529e\u5217\u8868"));
        getNavigationBar().setHiddenRightButton(false);
        getNavigationBar().setRightButton(MultiLanguageKt.translate("\u67e5\u770b\u5df2\u529e"));
        getNavigationBar().setRightButton(new OnSafeClickListener()
        {
            @Override
            public void onSafeClick(View v)
            {
                startCheckDoneActivity();
            }
        });

        Button newButton = (Button) findViewById(R.id.new_button);
        newButton.setText(MultiLanguageKt.translate("\u65b0\u5efa\u6d41\u7a0b"));
        LinearLayout buttonContainer = (LinearLayout) findViewById(R.id.button_container);
        // Stays hidden until the category request in onResumeLoadData returns at least one
        // category.
        buttonContainer.setVisibility(View.GONE);

        newButton.setOnClickListener(new OnSafeClickListener()
        {
            @Override
            public void onSafeClick(View v)
            {
                startNewDoActivity();
            }
        });

        // Must run after mRecyclerView is assigned, because setOnLoadMoreListener and setAdapter
        // both use it.
        this.initAdapter();

        //config search text editor
        configSearchEditText();

        // The observer does no network work; it only marks the list stale, so the reload waits for
        // the next onResumeLoadData call with a false flag.
        GlobalObservable.INSTANCE.addObserver(RefreshTodoList.observerKey, data -> {
            isNeedRefresh = true;
            return null;
        });
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Removed by key so that the lambda, which captures this activity through isNeedRefresh,
        // no longer runs after destroy.
        GlobalObservable.INSTANCE.deleteObserverWithKey(RefreshTodoList.observerKey);
        approvalManager.cancel();
    }

    @Override
    public void onResumeLoadData(boolean isInitFinish) {
        // When the flag is false, only a pending stale mark causes a reload, and the category
        // request and its dialog are skipped.
        if(!isInitFinish) {
            if(isNeedRefresh) {
                isNeedRefresh = false;
                refresh(queryStr, beginDate, endDate);
            }
            return;
        }

        // 从服务器加载流程类别后,初始化页面按钮
        ProgressDialog.Continue.INSTANCE.open(this, MultiLanguageKt.translate("\u6b63\u5728\u52a0\u8f7d\u6570\u636e"));
        // The list reloads only after the categories arrive, so if this request fails the screen
        // shows an alert and keeps its old list.
        approvalManager.getFlowCategoryDetail(new CompletionCallback<CategoryType[]>() {
            @Override
            public void successHandler(CategoryType[] flowCategoryDetailItemArray) {
                ProgressDialog.Continue.INSTANCE.close(500L);
                // An empty category array leaves the new-process button container hidden, but the
                // list still refreshes.
                if (flowCategoryDetailItemArray.length > 0) {
                    // 新建流程按钮
                    LinearLayout buttonContainer = (LinearLayout) findViewById(R.id.button_container);
                    buttonContainer.setVisibility(View.VISIBLE);
                }

                // 刷新列表
                refresh(queryStr, beginDate, endDate);
            }

            @Override
            public void failHandler(Exception e) {
                ProgressDialog.Continue.INSTANCE.close();
                ExceptionAlertKt.showExceptionAlert(ApprovalTodoListActivity.this, e);
            }
        });
    }

    @Override
    public void onLoadMoreRequested()
    {
        Log.d(TAG, "on Load more requested!");
        // 上拉加载更多
        int pageSize = 20;
        // Fewer than 20 items means the first page already held the whole list, so paging stops
        // and the footer is removed with loadMoreEnd(true).
        if (pullToRefreshAdapter.getData().size() < pageSize) //首页不足pageSize条数据
        {
            pullToRefreshAdapter.loadMoreEnd(true);  //不会加载更多
        }
        else
        {
            // 按20条读取
            if ((TOTAL_COUNTER != -1) && (mCurrentCounter < TOTAL_COUNTER))
            {
                // 加载更多数据,第一页的页码为1
                int pageIndex = mCurrentCounter / pageSize + 1;
                // Pages are 1-based. A counter of 20 requests page 20/20+1 = 2, and a counter of
                // 40 requests page 3. Because refreshTheList sets the counter to 20, the first
                // load-more always asks for page 2.
                ProgressDialog.Continue.INSTANCE.open(this, MultiLanguageKt.translate("\u6b63\u5728\u52a0\u8f7d\u6570\u636e"));
                approvalManager.getTodoList(pageIndex, queryStr, beginDate, endDate, new CompletionCallback<ProcessList>() {
                    @Override
                    public void successHandler(ProcessList processList) {
                        ProgressDialog.Continue.INSTANCE.close(500L);
                        // 显示数据列表
                        final ArrayList<ProcessItem> processItems = processList.getProcessItems();
                        addMoreData(processItems);
                    }

                    @Override
                    public void failHandler(Exception e) {
                        ProgressDialog.Continue.INSTANCE.close();
                        // loadMoreComplete resets the footer so the user can trigger load-more
                        // again after the failure.
                        pullToRefreshAdapter.loadMoreComplete();
                        ExceptionAlertKt.showExceptionAlert(ApprovalTodoListActivity.this, e);
                    }
                });
            }
            else
            {
                // Reached once every reported item is loaded (for example TOTAL_COUNTER 45 and
                // mCurrentCounter 45), or when no page-1 response has set TOTAL_COUNTER yet.
                pullToRefreshAdapter.loadMoreEnd(mLoadMoreEndGone);
            }
        }
    }

    private void addMoreData(ArrayList<ProcessItem> arrayList) {
        // A null page adds nothing, leaves the counter unchanged and does not call
        // loadMoreComplete.
        if (arrayList !=null) {
            final PullToRefreshAdapter adapter = pullToRefreshAdapter;
            adapter.addData(arrayList);
            // The counter follows the adapter's real size. A short last page of 5 after 40 items
            // gives 45, which equals a total of 45, so the next request ends paging.
            mCurrentCounter = adapter.getData().size();
            adapter.loadMoreComplete();
        }
    }

    @Override
    public void onRefresh()
    {
        refresh(queryStr, beginDate, endDate);
    }

    public void refresh(String queryStr, String beginDate, String endDate)
    {
        // Restores the list views in case an earlier empty result replaced them with the
        // empty-state layout.
        emptyLayout.setVisibility(View.GONE);
        mSwipeRefreshLayout.setVisibility(View.VISIBLE);
        // Load-more stays off while page 1 loads so no page request starts from stale counters;
        // only a successful response turns it back on in refreshTheList.
        pullToRefreshAdapter.setEnableLoadMore(false);
        // The swipe spinner stops at once, and the progress dialog shows the loading state
        // instead.
        mSwipeRefreshLayout.setRefreshing(false);
        ProgressDialog.Continue.INSTANCE.open(this, MultiLanguageKt.translate("\u6b63\u5728\u52a0\u8f7d\u6570\u636e"));
        approvalManager.getTodoList(1, queryStr, beginDate, endDate, new CompletionCallback<ProcessList>() {
            @Override
            public void successHandler(ProcessList processList) {
                ProgressDialog.Continue.INSTANCE.close(500L);
                // 显示数据列表
                final ArrayList<ProcessItem> items = processList.getProcessItems();
                final int totalItemCount = processList.getItemCount();
                // Only page-1 responses update the total; later pages leave it unchanged.
                TOTAL_COUNTER = totalItemCount;
                refreshTheList(items);
            }

            @Override
            public void failHandler(Exception e) {
                ProgressDialog.Continue.INSTANCE.close();
                ExceptionAlertKt.showExceptionAlert(ApprovalTodoListActivity.this, e);
            }
        });
    }

    private void refreshTheList(ArrayList<ProcessItem> arrayList) {
        pullToRefreshAdapter.setNewData(arrayList);
        // Set to a full page of 20 whatever the response size; a shorter first page is caught
        // instead by the size check in onLoadMoreRequested.
        mCurrentCounter = 20;
        pullToRefreshAdapter.setEnableLoadMore(true);

        // A null or empty first page swaps the list for the empty-state tip.
        if ( (null == arrayList) || (arrayList.size() == 0))
        {
            displayEmptyListTip();
        }
    }

    private void displayEmptyListTip()
    {
        emptyLayout.setVisibility(View.VISIBLE);
        mSwipeRefreshLayout.setVisibility(View.GONE);
        // The resource string passes through translate before it is shown.
        tvEmptyTips.setText(MultiLanguageKt.translate(getResources().getString(R.string.no_approvaling_data)));
    }

    private void initAdapter()
    {
        pullToRefreshAdapter = new PullToRefreshAdapter(false);
        pullToRefreshAdapter.setOnLoadMoreListener(this, mRecyclerView);
        mRecyclerView.setAdapter(pullToRefreshAdapter);
        // Starts at 0 because the adapter is built with an empty list.
        mCurrentCounter = pullToRefreshAdapter.getData().size();

        pullToRefreshAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener()
        {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position)
            {
                handleOnItemClick(view, position);
            }
        });
    }

    private void configSearchEditText()
    {
        editText = (EditText) findViewById(R.id.formview_searchbar_edt);
        editText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            // Each edit updates queryStr without reloading; the new text takes effect on the next
            // refresh from any path.
            @Override
            public void afterTextChanged(Editable s)
            {
                // 记录查询字段
                queryStr = s.toString();
            }
        });

        editText.setOnKeyListener(new View.OnKeyListener()
        {
            // Only the Enter key-down starts a search and consumes the event; key-up and every
            // other key return false, so default handling continues.
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // If the event is a key-down event on the "enter" button
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN))
                {
                    // Perform action on Enter key press
                    queryStr = editText.getText().toString();
                    refresh(queryStr, beginDate, endDate);

                    //隐藏虚拟键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

                    return true;
                }
                return false;
            }
        });
        
        dateRangeView = findViewById(R.id.date_range);
        dateRangeView.setCallback(new DateRangeView.Callback() {
            @Override
            public void onDateSelected(String begDate, String endDate) {
                // Both dates are stored before reloading so that later refreshes from other paths
                // keep the selected range.
                beginDate = begDate;
                // Qualified because the parameter endDate hides the field of the same name.
                ApprovalTodoListActivity.this.endDate = endDate;
                refresh(queryStr, begDate, ApprovalTodoListActivity.this.endDate);
            }
        });
    }

    /////////////////////////////////////////////////////////
    // 页面切换

    private void startCheckDoneActivity()
    {
        Intent intent = new Intent(ApprovalTodoListActivity.this, ApprovalDoneListActivity.class);
        startActivity(intent);
    }

    private void startNewDoActivity()
    {
        Intent intent = new Intent(ApprovalTodoListActivity.this, FlowTypeActivity.class);
        startActivity(intent);
    }

    protected void handleOnItemClick(View view, int position)
    {
        final PullToRefreshAdapter dm = pullToRefreshAdapter;
        final ArrayList<ProcessItem> arrayList = (ArrayList<ProcessItem>) dm.getData();
        // position indexes the adapter's current data directly, so it matches the row the user
        // tapped.
        ProcessItem processItem = arrayList.get(position);

        // 提前提取数据
        final String taskKey = processItem.getTaskKey();
        final String processInstanceId = processItem.getInstanceId();
        final String taskID = processItem.getTaskId();
        final String processDefineId = processItem.getDefineId();
        final String statusName = processItem.getStatusName();
        final String applyUserCode = processItem.getApplyUserCode();
        final String processInstanceName = processItem.getInstanceName();

        // 针对新发起流程,跳转到新建流程窗口
        // "af_initiatetask"
        // 否则查询流程实例详细信息

        Intent intent = null;
        // Only the key "af_initiatetask" opens NewNoApplyActivity; any other key, including null,
        // opens DetailActivity.
        if ((taskKey != null) && taskKey.equals("af_initiatetask"))
        {
            // 新建流程
            intent = new Intent(this, NewNoApplyActivity.class);
        }
        else
        {
            // 审批流程
            intent = new Intent(this, DetailActivity.class);
        }

        // 传递数据
        intent.putExtra("af_applyusercode", applyUserCode);
        intent.putExtra("af_processinstanceid", processInstanceId);
        intent.putExtra("af_taskid", taskID);
        intent.putExtra("af_taskkey", taskKey);
        intent.putExtra("af_statusname", statusName);
        // This screen always sends "0" as flow_type, whichever activity is opened.
        intent.putExtra("flow_type", "0");
        intent.putExtra("af_processdefineid", processDefineId);
        intent.putExtra("af_processinstancename", processInstanceName);

        startActivity(intent);
    }
}
