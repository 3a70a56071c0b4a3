/*
 * Vertical XRecyclerView that shows a TimeLineAdapter and turns pull-refresh and load-more
 * gestures into TimeLineCallBack calls carrying a page counter. Only the three-argument
 * constructor creates the adapter, and the other methods rely on it. setTimeLineCallBack must be
 * called before any gesture, because the loading listener calls the callback without a null check.
 * Data never flows through refresh; it only tells the adapter to redraw.
 */
package com.ixrenix.quarora.form.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.quarora.timeline.adapter.TimeLineAdapter;
import com.ixrenix.quarora.timeline.listener.TimeLineCallBack;

import java.util.List;

/**
 * 功能描述：TimeLineView
 */

public class TimeLineView<E> extends XRecyclerView implements FormViewBehavior<List<E>> {

    /**
     * Starts at 0, so the first load-more asks for page 1. onLoadMore advances it; refresh
     * resets it to 0.
     */
    private int pageIndex = 0;
    private TimeLineAdapter timeLineAdapter;
    private TimeLineCallBack timeLineCallBack;

    public TimeLineView(Context context) {
        super(context);
    }

    public TimeLineView(Context context, boolean loadMore, boolean pullRefresh) {
        super(context);
        setBackgroundColor(Color.WHITE);
        timeLineAdapter = new TimeLineAdapter(context);
        this.setPullRefreshEnabled(pullRefresh);//使用 刷新
        this.setLoadingMoreEnabled(loadMore);//使用LoadMore

        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        this.setLayoutManager(manager);
        this.setRefreshProgressStyle(22);//刷新样式
        this.setAdapter(timeLineAdapter);
        this.setLoadingListener(new LoadingListener() {
            @Override
            public void onRefresh() {
                pageIndex = 0;
                timeLineCallBack.onRefresh();
            }

            @Override
            public void onLoadMore() {
                pageIndex = pageIndex + 1;
                // Successive load-mores after a refresh pass 1, then 2, then 3; the counter is not
                // rolled back if a load fails.
                timeLineCallBack.onLoadMore(pageIndex);
            }
        });
    }

    public void notifyDataSetChanged() {
        timeLineAdapter.notifyDataSetChanged();
    }

    public void setTimeLineCallBack(TimeLineCallBack timeLineCallBack) {
        this.timeLineCallBack = timeLineCallBack;
        // The same callback also receives the adapter's section events.
        timeLineAdapter.setOnSectionCallBack(this.timeLineCallBack);
    }

    @Override
    public void refresh(FormViewData<List<E>> data) {
        // The data argument is ignored; only the adapter is notified.
        timeLineAdapter.notifyDataSetChanged();
    }

    @Override
    public void setReadonly(boolean isReadonly) {

    }

    @Override
    public View getView() {
        return this;
    }

}
