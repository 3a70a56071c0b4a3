/*
 * Shows the paged list of processes the user has already handled, fetched through
 * ApprovalManager.getDoneList with a keyword and a date range as filters, treating each page as 20
 * items. The search key, date picker, retry button and pull-to-refresh all call refresh, which
 * loads page 1 and replaces the list. Reaching the bottom calls onLoadMoreRequested, which appends
 * the next page while the loaded count is below the server's total. The filter fields are shared
 * by both paths, so every request uses the latest typed text and dates. Tapping a row opens
 * DetailActivity for that process.
 */
package com.ixrenix.apaas.engine.approval.ui.done;

import android.content.Context;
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
import com.ixrenix.apaas.engine.approval.ui.todo.PullToRefreshAdapter;
import com.ixrenix.apaas.servicese.exceptioninteraction.ExceptionAlertKt;
import com.ixrenix.apaas.utils.CompletionCallback;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.widget.activity.NavigationActivity;
import com.ixrenix.apaas.widget.progressdialog.ProgressDialog;

import java.util.ArrayList;

/**
 * 已办列表界面
 */

public class ApprovalDoneListActivity extends NavigationActivity implements BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
    private static String TAG = "ApprovalDoneListActivity";
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private PullToRefreshAdapter pullToRefreshAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Stays -1 until a first page arrives, then holds the total item count reported with page 1;
     * paging stops once mCurrentCounter reaches it.
     */
    private int TOTAL_COUNTER = -1;  //数量
    /**
     * Count of loaded items, used to compute the next page number: set to 20 after a refresh and
     * to the adapter size after each appended page.
     */
    private int mCurrentCounter = 0;
    /**
     * Nothing in this class changes it, so when all pages are loaded the end footer stays visible.
     */
    private boolean mLoadMoreEndGone = false;
    private EditText editText;
    private DateRangeView dateRangeView;
    /**
     * Empty strings until the user types or picks dates; every refresh and page request sends all
     * three as they stand.
     */
    private String queryStr = "";
    private String beginDate = "";
    private String endDate = "";

    private RelativeLayout emptyLayout;
    private TextView tvEmptyTips;
    private Button btnRefresh;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.approval_activity_donelist);


        btnRefresh = findViewById(R.id.btnRefresh);
        emptyLayout = findViewById(R.id.empty_layout);
        tvEmptyTips = findViewById(R.id.emptyTips);
        // Starts hidden; only refreshTheList shows it, when page 1 comes back empty.
        emptyLayout.setVisibility(View.GONE);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        mSwipeRefreshLayout.setVisibility(View.VISIBLE);

        // The retry button sits in the empty layout and reloads page 1 with the current filters.
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh(queryStr,beginDate,endDate);
            }
        });

        mRecyclerView = (RecyclerView) findViewById(R.id.approval_pull_to_refresh_rv_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        getNavigationBar().setTitle(MultiLanguageKt.translate("已办列表"));

        // Must run after the RecyclerView is found and given its layout manager, because the
        // load-more listener binds to mRecyclerView.
        initAdapter();

        configSearchEditText();

    }
    /**
     * One manager serves both page-1 and paging requests and is cancelled in onDestroy.
     */
    private ApprovalManager approvalManager=new ApprovalManager();


    @Override
    public void onDestroy() {
        super.onDestroy();
        approvalManager.cancel();
    }


    @Override
    public void onResumeLoadData(boolean isFirstLoad) {
        // Only the first resume loads data, so returning from DetailActivity keeps the list and
        // scroll position as they were.
        if(!isFirstLoad)return;
        refresh(queryStr,beginDate,endDate);
    }

    @Override
    public void onLoadMoreRequested() {
        Log.d(TAG, "on Load more requested!");
        // A list shorter than 20 means page 1 was not full and no further pages exist, so the
        // footer is ended and hidden.
        if (pullToRefreshAdapter.getData().size() < 20) {
            pullToRefreshAdapter.loadMoreEnd(true);
        } else {
            if (TOTAL_COUNTER != -1 && mCurrentCounter < TOTAL_COUNTER) {
                // Example: after a refresh mCurrentCounter is 20, giving page 2; with 40 items
                // loaded it asks for 40 / 20 + 1 = 3.
                final int page = mCurrentCounter / 20 + 1;
                ProgressDialog.Continue.INSTANCE.open(this, MultiLanguageKt.translate("正在加载数据"));
                approvalManager.getDoneList(page, queryStr,beginDate,endDate,new CompletionCallback<ProcessList>() {
                    @Override
                    public void successHandler(ProcessList processList) {
                        ProgressDialog.Continue.INSTANCE.close(500L);
                        ArrayList<ProcessItem> ts = processList.getProcessItems();
                        addMoreData(ts);
                        mSwipeRefreshLayout.setEnabled(true);

                    }

                    @Override
                    public void failHandler(Exception e) {
                        ProgressDialog.Continue.INSTANCE.close();
                        // Resets the footer to its idle state, so reaching the bottom again
                        // retries the same page.
                        pullToRefreshAdapter.loadMoreComplete();
                        ExceptionAlertKt.showExceptionAlert(ApprovalDoneListActivity.this, e);

                    }
                });

            } else {
                pullToRefreshAdapter.loadMoreEnd(mLoadMoreEndGone);
            }
        }
    }

    private void addMoreData(ArrayList<ProcessItem> ts) {
        // Only a non-null page updates the counter and finishes the footer.
        if (ts != null) {
            pullToRefreshAdapter.addData(ts);
            // Taken from the adapter's real size, so the next page number follows what was
            // actually appended.
            mCurrentCounter = pullToRefreshAdapter.getData().size();
            pullToRefreshAdapter.loadMoreComplete();
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh keeps the current keyword and dates rather than clearing them.
        refresh(queryStr,beginDate,endDate);
    }

    public void refresh(String keywords,String begin,String end) {
        if (emptyLayout != null) {
            emptyLayout.setVisibility(View.GONE);
        }

        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setVisibility(View.VISIBLE);
            // Stops the swipe spinner at once, because the progress dialog shows the loading state
            // instead.
            mSwipeRefreshLayout.setRefreshing(false);
        }

        if (pullToRefreshAdapter != null) {
            // Blocks paging while page 1 is reloading, so a page request cannot append to a list
            // that is about to be replaced.
            pullToRefreshAdapter.setEnableLoadMore(false);
        }

        ProgressDialog.Continue.INSTANCE.open(this, MultiLanguageKt.translate("正在加载数据"));

        approvalManager.getDoneList(1,keywords,begin,end,new CompletionCallback<ProcessList>() {
            @Override
            public void successHandler(ProcessList doneList) {
                ProgressDialog.Continue.INSTANCE.close(500L);
                ArrayList<ProcessItem> processItems = doneList.getProcessItems();
                //设置数量
                int itemCount = doneList.getItemCount();
                // Stored only on page 1, because onLoadMoreRequested compares each later page
                // against this total.
                TOTAL_COUNTER = itemCount;
                refreshTheList(processItems);
            }

            @Override
            public void failHandler(Exception e) {
                ProgressDialog.Continue.INSTANCE.close();
                ExceptionAlertKt.showExceptionAlert(ApprovalDoneListActivity.this, e);

            }
        });

    }

    private void refreshTheList(ArrayList<ProcessItem> processItems) {
        // Replaces rather than appends, so each new search or date range starts from an empty
        // list.
        pullToRefreshAdapter.setNewData(processItems);
        // Assumes a full first page; if fewer than 20 came back, the size check in
        // onLoadMoreRequested ends paging before this value is used.
        mCurrentCounter = 20;
        pullToRefreshAdapter.setEnableLoadMore(true);

        // An empty result swaps the list for the empty layout, whose retry button calls refresh
        // again.
        if (processItems == null || processItems.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            mSwipeRefreshLayout.setVisibility(View.GONE);
            tvEmptyTips.setText(MultiLanguageKt.translate(getResources().getString(R.string.no_approvaled_data)));
        }
    }






    private void initAdapter() {
        pullToRefreshAdapter = new PullToRefreshAdapter(true);
        pullToRefreshAdapter.setOnLoadMoreListener(this, mRecyclerView);
        mRecyclerView.setAdapter(pullToRefreshAdapter);
        mCurrentCounter = pullToRefreshAdapter.getData().size();
        pullToRefreshAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                handleOnItemClick(view, position);
            }
        });
    }

    /**
     * 配置搜索框
     */
    private void configSearchEditText() {
        editText = findViewById(R.id.formview_searchbar_edt);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Tracks the text on every edit without reloading, so a later pull-to-refresh or
                // page request uses the typed text even if Enter was never pressed.
                queryStr = s.toString();
            }
        });

        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half of Enter reloads, so one press sends one request.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // 当按下回车键时执行的操作
                    queryStr = editText.getText().toString();
                    refresh(queryStr,beginDate,endDate);
                    // Hides the soft keyboard after the search is sent, so the results are not
                    // covered.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    return true; // 消费事件
                }
                return false; // 允许事件继续传递
            }
        });

        dateRangeView = findViewById(R.id.date_range);

        dateRangeView.setCallback(new DateRangeView.Callback() {
            @Override
            public void onDateSelected(String begin, String end) {
                beginDate = begin;
                endDate = end;
                // Picking a range reloads at once with the stored keyword.
                refresh(queryStr,beginDate,endDate);
            }
        });
    }


    void handleOnItemClick(View view, int position) {
        // The position indexes the adapter's current data, so it matches the row as shown after
        // any refresh or append.
        ProcessItem item = pullToRefreshAdapter.getData().get(position);

        String taskKey = item.getTaskKey();
        String instanceId = item.getInstanceId();
        String taskId = item.getTaskId();
        String defineId = item.getDefineId();
        String statusName = item.getStatusName();
        String applyUserCode = item.getApplyUserCode();
        String instanceName = item.getInstanceName();
        Intent intent = new Intent(this, DetailActivity.class);
        intent.putExtra("af_applyusercode", applyUserCode);
        intent.putExtra("af_processinstanceid", instanceId);
        intent.putExtra("af_taskid", taskId);
        intent.putExtra("af_taskkey", taskKey);
        intent.putExtra("af_statusname", statusName);
        // Passes a fixed flow_type of "1" for every row opened from this list, along with the
        // tapped item's identifiers under af_ keys.
        intent.putExtra("flow_type", "1");
        intent.putExtra("af_processdefineid", defineId);
        intent.putExtra("af_processinstancename", instanceName);
        startActivity(intent);
    }
}
