/*
 * Shows visit records as a vertical list inside a swipe-to-refresh layout, with paged load-more,
 * as a form component. The host receives requests through OnRequireListener: a pull calls
 * onRefresh after resetting the page index to 0, and scrolling to the end calls onLoadMore with
 * the index increased by one. The host answers with refresh, which replaces the whole list, or
 * with append, which adds one page and decides from its size whether more pages remain. When
 * supportRefresh is false, both pulling and load-more are switched off and the list only shows
 * what refresh gives it.
 */
package com.ixrenix.quarora.grouplist.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.quarora.grouplist.bean.VisitRecord;
import com.ixrenix.quarora.widget_master.R;

import java.util.ArrayList;
import java.util.List;

public class GroupListView extends LinearLayout implements FormViewBehavior<List<VisitRecord>> {

    private boolean canRefresh;
    private GroupListAdapter groupListAdapter;
    private RecyclerView groupList;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Page number sent with onLoadMore: after a pull it is 0, and two load-more requests later it
     * is 2.
     */
    private int index = 0;

    public interface OnRequireListener{
        void onRefresh();
        void onLoadMore(int index);
    }

    private OnRequireListener onRequireListener;
    private VisitItemView.OnVisitItemClickListener itemClickListener;

    private List<VisitRecord> visitRecords ;

    public GroupListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Fields are assigned before init because init reads the listeners, the backing list and
     * canRefresh.
     */
    public GroupListView(Context context, OnRequireListener requireListener,
                         VisitItemView.OnVisitItemClickListener itemClickListener, boolean supportRefresh) {
        super(context);
        onRequireListener = requireListener;
        this.itemClickListener = itemClickListener;
        visitRecords = new ArrayList<>();
        canRefresh = supportRefresh;
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.group_list_view, this, true);
        swipeRefreshLayout = findViewById(R.id.swipeLayout);
        swipeRefreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        groupList = findViewById(R.id.visit_group_list);
        groupList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        groupListAdapter = new GroupListAdapter(visitRecords, itemClickListener);
        groupListAdapter.bindToRecyclerView(groupList);
        // Keeps load-more from firing while the first page does not fill the screen.
        groupListAdapter.disableLoadMoreIfNotFullPage();
        groupListAdapter.setEmptyView(R.layout.empty_view);

        if (canRefresh){
            // The spinner shows at once, on the assumption that the first load is already
            // underway; the host ends it with headerEndRefresh or setSwipeRefresh(false).
            swipeRefreshLayout.setRefreshing(true);
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    index = 0;
                    onRequireListener.onRefresh();
                }
            });
            groupListAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    // Increased before the call, so the first load-more asks for page 1 and page 0
                    // remains the one a refresh loads.
                    index++;
                    onRequireListener.onLoadMore(index);
                }
            }, groupList);
        }else{
            swipeRefreshLayout.setEnabled(false);
            swipeRefreshLayout.setRefreshing(false);
            groupListAdapter.setEnableLoadMore(false);
        }

    }

    /**
     * Stops the pull spinner; refresh does not stop it, so the host calls this once the new data
     * has arrived.
     */
    public void headerEndRefresh() {
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void refresh(FormViewData<List<VisitRecord>> formViewData) {
        // A null argument is ignored and the current rows stay as they are.
        if (formViewData != null){
            List<VisitRecord> visitRecords = formViewData.getValue();
            groupListAdapter.setNewData(visitRecords);
            if (canRefresh){
                // Clears the load-more footer's loading state so that a later scroll to the end
                // can request the next page.
                groupListAdapter.loadMoreComplete();
            }
        }
    }

    public void setEnableLoadMore(boolean enable){
        groupListAdapter.setEnableLoadMore(enable);
    }

    public void append(FormViewData<List<VisitRecord>> formViewData, int pageSize) {
        List<VisitRecord> visitRecords = formViewData.getValue();
        groupListAdapter.addData(visitRecords);
        // A short page marks the end: with pageSize 10, a page of 4 calls loadMoreEnd and no
        // further pages are requested, while a page of 10 calls loadMoreComplete and scrolling may
        // ask for the next one.
        if (visitRecords.size() < pageSize) {
            groupListAdapter.loadMoreEnd();
        } else {
            groupListAdapter.loadMoreComplete();
        }
    }

    @Override
    public View getView() {
        return this;
    }

    public void setSwipeRefresh(boolean refresh){
        swipeRefreshLayout.setRefreshing(refresh);
    }

    @Override
    public void setReadonly(boolean readonly) {

    }
}
