// Stand-in for XRecyclerView com.jcodecraeer.xrecyclerview.XRecyclerView: a RecyclerView whose
// LoadingListener gets onLoadMore when the list is scrolled to its end and onRefresh from refresh();
// no pull-to-refresh header is drawn; views of addHeaderView stand above the adapter's items.
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.ViewGroup;
import java.util.ArrayList;
import java.util.List;

public class XRecyclerView extends RecyclerView {
    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    private LoadingListener listener;
    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    private boolean loadingData;
    private boolean noMore;
    private LoadingMoreFooter footView;
    private final List<View> headers = new ArrayList<>();
    private Adapter inner;

    public XRecyclerView(Context context) { this(context, null); }

    public XRecyclerView(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        footView = new LoadingMoreFooter(context);
    }

    public void setLoadingListener(LoadingListener l) { listener = l; }

    public void setPullRefreshEnabled(boolean enabled) { pullRefreshEnabled = enabled; }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
        if (!enabled) footView.setState(LoadingMoreFooter.STATE_COMPLETE);
    }

    public void setRefreshProgressStyle(int style) { }

    public void addHeaderView(View view) {
        headers.add(view);
        if (inner != null) setAdapter(inner);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        inner = adapter;
        super.setAdapter(headers.isEmpty() || adapter == null ? adapter : new WrapAdapter(adapter));
    }

    private class WrapAdapter extends Adapter<ViewHolder> {
        private final Adapter<ViewHolder> a;

        WrapAdapter(Adapter<ViewHolder> a) {
            this.a = a;
            a.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override public void onChanged() { notifyDataSetChanged(); }
                @Override public void onItemRangeChanged(int s, int n) { notifyDataSetChanged(); }
                @Override public void onItemRangeInserted(int s, int n) { notifyDataSetChanged(); }
                @Override public void onItemRangeRemoved(int s, int n) { notifyDataSetChanged(); }
            });
        }

        @Override public int getItemViewType(int p) { return p < headers.size() ? -1000 - p : a.getItemViewType(p - headers.size()); }

        @Override public ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            return type <= -1000 ? new ViewHolder(headers.get(-1000 - type)) { } : a.onCreateViewHolder(parent, type);
        }

        @Override public void onBindViewHolder(ViewHolder h, int p) { if (p >= headers.size()) a.onBindViewHolder(h, p - headers.size()); }

        @Override public int getItemCount() { return headers.size() + a.getItemCount(); }
    }

    public View getFootView() { return footView; }

    public LoadingMoreFooter getDefaultFootView() { return footView; }

    /** Starts a refresh as a pull would. */
    public void refresh() {
        if (pullRefreshEnabled && listener != null) listener.onRefresh();
    }

    public void refreshComplete() { setNoMore(false); }

    public void loadMoreComplete() {
        loadingData = false;
        footView.setState(LoadingMoreFooter.STATE_COMPLETE);
    }

    public void setNoMore(boolean noMore) {
        loadingData = false;
        this.noMore = noMore;
        footView.setState(noMore ? LoadingMoreFooter.STATE_NOMORE : LoadingMoreFooter.STATE_COMPLETE);
    }

    public boolean getNoMore() { return noMore; }

    public void reset() {
        setNoMore(false);
        loadMoreComplete();
        refreshComplete();
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || listener == null || !loadingMoreEnabled || loadingData || noMore) return;
        if (!(getLayoutManager() instanceof LinearLayoutManager) || getAdapter() == null) return;
        int last = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
        if (last >= getAdapter().getItemCount() - 1) {
            loadingData = true;
            footView.setState(LoadingMoreFooter.STATE_LOADING);
            listener.onLoadMore();
        }
    }
}
