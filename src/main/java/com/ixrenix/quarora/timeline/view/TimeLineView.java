/*
 * Vertical XRecyclerView list of timeline rows that also acts as a form view. The three-argument
 * constructor creates its TimeLineAdapter, and setTimeLineCallBack hands the same callback to that
 * adapter, which drives counting and binding. Pull-to-refresh and load-more gestures are forwarded
 * to that callback, with a running page number for load-more. The adapter exists only after the
 * three-argument constructor, and the callback must be set before a refresh or load-more gesture
 * fires.
 */
package com.ixrenix.quarora.timeline.view;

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

public class TimeLineView<E> extends XRecyclerView implements FormViewBehavior<List<E>> {
    private TimeLineAdapter timeLineAdapter;
    private TimeLineCallBack timeLineCallBack;

    /**
     * Counts load-more requests; it starts at 0 and is only ever incremented.
     */
    private int pageIndex =0;

    public TimeLineView(Context context) {
        super(context);
    }

    public TimeLineView(Context context, boolean needLoadMore, boolean needRefresh){
        super(context);
        setBackgroundColor(Color.WHITE);
        timeLineAdapter = new TimeLineAdapter(context);
        setPullRefreshEnabled(needRefresh);
        setLoadingMoreEnabled(needLoadMore);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        setLayoutManager(linearLayoutManager);
        setRefreshProgressStyle(22);
        setAdapter(timeLineAdapter);
        setLoadingMoreEnabled(false);
        setLoadingListener(new LoadingListener() {
            @Override
            public void onRefresh() {
                timeLineCallBack.onRefresh();

            }

            @Override
            public void onLoadMore() {
                // Incremented before the call, so the first load-more sends 1 and the second sends
                // 2.
                pageIndex += 1;
                timeLineCallBack.onLoadMore(pageIndex);
            }
        });
    }

    public void notifyDataSetChanged(){
        timeLineAdapter.notifyDataSetChanged();
    }

    public void setTimeLineCallBack(TimeLineCallBack timeLineCallBack){
        this.timeLineCallBack = timeLineCallBack;
        // Passes the same callback to the adapter so rows and loading events share one data
        // source.
        timeLineAdapter.setOnSectionCallBack(this.timeLineCallBack);

    }

    @Override
    public void setReadonly(boolean readonly) {

    }

    @Override
    public void refresh(FormViewData<List<E>> data) {
        // The data argument is not read; rows are rebuilt from the callback's current state.
        timeLineAdapter.notifyDataSetChanged();
    }

    @Override
    public View getView() {
        // Returns this list itself as the view the form places on screen.
        return this;
    }
}
