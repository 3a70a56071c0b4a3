/*
 * A pull-to-refresh, load-more vertical list that forwards everything to one SectionCallBack. The
 * constructor wires a SectionListAdapter, a linear layout manager and a divider decoration. It
 * also adds a loading listener that tracks a page counter and calls the callback.
 * setSectionCallBack hands that callback to both this view and the adapter, so list contents and
 * refresh or paging events share one source.
 */
package com.ixrenix.apaas.section.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.ixrenix.apaas.section.adapter.SectionListAdapter;
import com.ixrenix.apaas.section.listener.SectionCallBack;
import com.ixrenix.apaas.sectionlist.SectionItemDecoration;

/**
 * @Description 区块列表View
 */
public class SectionListView extends XRecyclerView {

    /**
     * Created in the constructor. It gets its callback only through setSectionCallBack.
     */
    private SectionListAdapter sectionAdapter;

    /**
     * ------------------------------------------
     * 成员变量
     */
    /**
     * 区块列表回调
     */
    private SectionCallBack sectionCallBack;

    /**
     * 页数索引
     */
    private int pageIndex = 0;


    /**
     * 1、Constructor
     *
     * @param context
     */
    public SectionListView(Context context, boolean pulldownEnable, boolean upfreshEnable) {
        // pulldownEnable turns pull-to-refresh on or off. upfreshEnable turns load-more on, and
        // also tells the divider decoration to leave the last attached child without a divider.
        super(context);
        this.setBackgroundColor(Color.WHITE);
        sectionAdapter = new SectionListAdapter(context);

        this.setPullRefreshEnabled(pulldownEnable);
        this.setLoadingMoreEnabled(upfreshEnable);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        this.setLayoutManager(layoutManager);
        SectionItemDecoration sectionItemDecoration = new SectionItemDecoration(context, SectionItemDecoration.VERTICAL_LIST,upfreshEnable);
        this.addItemDecoration(sectionItemDecoration);
        this.setRefreshProgressStyle(22);
        this.setAdapter(sectionAdapter);

        // Both handlers dereference sectionCallBack directly. setSectionCallBack must run before
        // the user can pull or reach the end of the list.
        this.setLoadingListener(new LoadingListener() {

            @Override
            public void onRefresh() {
                // Reset before calling back, so the next load-more asks for page 1 again.
                pageIndex = 0;
                sectionCallBack.onRefresh();
            }

            @Override
            public void onLoadMore() {
                // Incremented before the call, so pages start at 1. For example, a refresh
                // followed by two load-mores requests pages 1 then 2.
                pageIndex++;
                sectionCallBack.onLoadMore(pageIndex);
            }
        });
    }


    /**
     * 3、Methods
     */
    public void notifyDataSetChanged() {
        // The adapter re-reads count and types from the callback, so call this after the
        // callback's data changes.
        sectionAdapter.notifyDataSetChanged();
    }

    /**
     * 设置列表回调事件
     * @param sectionCallBack
     */
    public void setSectionCallBack(SectionCallBack sectionCallBack){
        // The same callback drives both the adapter's rows and this view's refresh and paging
        // events.
        this.sectionCallBack = sectionCallBack;
        sectionAdapter.setOnSectionCallBack(sectionCallBack);
    }

    public View getRecyclerView(){
        return this;
    }
}
