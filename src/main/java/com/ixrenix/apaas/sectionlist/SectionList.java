/*
 * A pull-to-refresh, load-more vertical list backed by a SectionAdapter that owns the group data.
 * Refresh, append, removal and lookup calls are forwarded to that adapter. One
 * OnRecyclerViewListener receives both item clicks and the refresh and paging events. The page
 * counter rises on each load-more and returns to zero only when new data arrives through
 * refresh(list). The same counter is not reset by a pull gesture alone.
 */
package com.ixrenix.apaas.sectionlist;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.ixrenix.apaas.sectionlist.adapter.SectionAdapter;
import com.ixrenix.apaas.sectionlist.bean.RecyclerViewData;
import com.ixrenix.apaas.sectionlist.listener.OnRecyclerViewListener;

import java.util.ArrayList;
import java.util.List;

public class SectionList extends XRecyclerView{
	
	/**
	 * ------------------------------------------
	 * 成员变量
	 */
	/**
	 * 列表数据适配器
	 */
	private SectionAdapter sectionAdapter;
	/**
	 * 列表点击回调事件
	 */
	private OnRecyclerViewListener onRecyclerViewListener;

	/**
	 * 页数索引
	 */

	private int pageIndex = 0;

	/**
	 * 1、Constructor
	 * 
	 * @param context
	 */
	public SectionList(Context context, boolean pulldownEnable, boolean upfreshEnable) {
		super(context);
		SectionList sl = this;
		sl.setBackgroundColor(Color.WHITE);
		// The adapter starts with an empty list, so the view shows no rows until refresh or
		// loadMore supplies data.
		List<RecyclerViewData> list = new ArrayList<RecyclerViewData>();
		sectionAdapter = new SectionAdapter(context, list);

		sl.setPullRefreshEnabled(pulldownEnable);
		sl.setLoadingMoreEnabled(upfreshEnable);

		LinearLayoutManager layoutManager = new LinearLayoutManager(context);
		layoutManager.setOrientation(OrientationHelper.VERTICAL);
		sl.setLayoutManager(layoutManager);
		SectionItemDecoration sectionItemDecoration = new SectionItemDecoration(context, SectionItemDecoration.VERTICAL_LIST,upfreshEnable);
		sl.addItemDecoration(sectionItemDecoration);
		// Same setup as SectionListView. upfreshEnable also makes the decoration skip the last
		// attached child.
		sl.setRefreshProgressStyle(22);
		sl.setAdapter(sectionAdapter);

		// The listener is dereferenced without a null check, so setRecyclerViewListener must run
		// before a pull or load-more can happen.
		sl.setLoadingListener(new LoadingListener() {

			@Override
			public void onRefresh() {
				// pageIndex is left alone here. It returns to 0 only when the caller delivers data
				// through refresh(list).
				onRecyclerViewListener.onRefresh();
			}

			@Override
			public void onLoadMore() {
				// Pre-incremented, so after refresh(list) the first load-more requests page 1,
				// then 2, and so on.
				pageIndex++;
				onRecyclerViewListener.onLoadMore(pageIndex);
			}
		});
	}
	
	
	/**
	 * 3、Methods
	 */
	/**
	 * 刷新数据
	 * @param list	刷新数据列表
	 */
	public void refresh(List<RecyclerViewData> list){
		// Replaces the whole data set and restarts paging. For example, after pages 1 and 2 were
		// loaded, the next load-more asks for page 1 again.
		this.sectionAdapter.setAllDatas(list);
		pageIndex = 0;
	}

	/**
	 * refresh recyclerview
	 */
	@Override
	public void refresh(){
		// Overrides the base class refresh() without calling super. It only tells the adapter to
		// redraw the current data.
		this.sectionAdapter.notifyDataSetChanged();
	}
	
	/**
	 * loadMore
	 * @param list	loadMore的数据列表
	 */
	public void loadMore(List<RecyclerViewData> list){
		// Appends to the shown data. The page counter was already advanced by the load-more event.
		this.sectionAdapter.addShowingDatas(list);
	}
	
	/**
	 * set onClick and LongClick listener
	 * @param listener
	 */
	public void setRecyclerViewListener(OnRecyclerViewListener listener){
		// The same listener serves item clicks through the adapter and refresh or paging through
		// this view.
		onRecyclerViewListener = listener;
		sectionAdapter.setOnItemClickListener(listener);
	}

	/**
	 * remove Group By groupPosition
	 * @param groupPosition
	 */
	public void removeGroupByPos(int groupPosition){
		this.sectionAdapter.removeGroupByPos(groupPosition);
	}

	/**
	 * 删除ChildItem
	 * @param groupPosition
	 * @param childPosition
	 */
	public void removeChildByPos(int groupPosition, int childPosition){
		// Delegates to the adapter's two-argument removeGroupByPos overload, which takes the group
		// and the child index.
		this.sectionAdapter.removeGroupByPos(groupPosition,childPosition);
	}

	/**
	 * 批量删除
	 * @param groupPosList
	 */
	public void removeGroups(List<Integer> groupPosList){
		this.sectionAdapter.removeGroups(groupPosList);
	}

	/**
	 * 批量删除
	 * @param postionList
	 */
	public void removeRows(List<int[]> postionList){
		this.sectionAdapter.removeRows(postionList);
	}

	/**
	 * 获取SectionData
	 *
	 * @param groupPosition
	 * @return
	 */
	public RecyclerViewData getGroupData(int groupPosition) {
		return this.sectionAdapter.getGroupData(groupPosition);
	}

	/**
	 * 获取全部数据
	 * @return
	 */
	public List<RecyclerViewData> getData(){
		return this.sectionAdapter.getAllData();
	}


	/**
	 * Returns this view itself, already typed as a View.
	 */
	public View getRecyclerView(){
		return this;
	}
}
